/*
 * Collects a travel request form (start place, destination, budget, note, departure and return
 * dates) and posts it to a server. Two clickable rows open date pickers that fill the date fields.
 * The submit button's touch listener changes its background on press and release, and on release
 * it checks the form and starts a worker thread. The worker posts the fields as a URL-encoded form
 * and sends a code to a main-thread Handler: 1 for success, 2 for a rejected request, 3 for a bad
 * HTTP status or an exception. The Handler then shows a toast and dismisses the progress dialog.
 */
package com.belriria.gpsmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CcActivity extends Activity implements OnTouchListener,OnClickListener {
	private TextView tv_locreturn, cc_cfrq, cc_fhrq;
	private EditText cc_cfdd, cc_ccdd, cc_ccys, cc_sm;
	private LinearLayout cc_one,cc_two;
	private Button cc_tj;
	private Calendar calendar;
	private DatePickerDialog dialog;
	 /**
	  * Set by the date pickers as year-month-day, with the month not padded and the day padded, so
	  * month index 2 and day 5 in year Y give "Y-3-05".
	  */
	 public String startDate;
	 public String backDate;
	 /**
	  * A new dialog is created for each valid submission in findygdtInfo and dismissed by the
	  * handler codes.
	  */
	 ProgressDialog progressdialog;
	 
		/**
		 * The Handler is built while the activity is constructed on the UI thread, so
		 * handleMessage runs there and can touch views and show toasts.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					ToastUtil.show(CcActivity.this, "申请成功!");
					// finish() only asks for the activity to close, so the dismiss on the next
					// line still runs.
					CcActivity.this.finish();
					progressdialog.dismiss();
					break;

				case 2:
					ToastUtil.show(CcActivity.this, "申请失败，请重试!");
					progressdialog.dismiss();
					break;

				case 3:
					ToastUtil.show(CcActivity.this, "网络不稳定，请重试!");
					progressdialog.dismiss();
					break;
				default:
					break;

				}
			}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cc);
		initView();
	}
	public void initView() {
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		cc_cfrq = (TextView) findViewById(R.id.cc_cfrq);
		cc_fhrq = (TextView) findViewById(R.id.cc_fhrq);
		cc_cfdd = (EditText) findViewById(R.id.cc_cfdd);
		cc_ccdd = (EditText) findViewById(R.id.cc_ccdd);
		cc_ccys = (EditText) findViewById(R.id.cc_ccys);
		cc_sm = (EditText) findViewById(R.id.cc_sm);
		cc_one = (LinearLayout) findViewById(R.id.cc_one);
		cc_two = (LinearLayout) findViewById(R.id.cc_two);
		cc_tj = (Button) findViewById(R.id.cc_tj);
		
		// 数据持久化
		SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config",
				Context.MODE_PRIVATE);
		sp.getString("benjihao", null);
		
		tv_locreturn.setOnClickListener(this);
		
		// The picker opens at today's date, and the chosen date goes into startDate and the
		// departure text view.
		cc_one.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 获取当前系统时间
				calendar = Calendar.getInstance();
				// 创建一个日期对话框
				dialog = new DatePickerDialog(CcActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								System.out.println("年-->" + year + "月-->"
										+ monthOfYear + "日-->" + dayOfMonth);
								String day = null;
								// Only the day gets a leading zero: 7 becomes "07" and 12 stays
								// "12".
								if (dayOfMonth < 10) {
									day = "0" + dayOfMonth;
								} else
									day = dayOfMonth + "";
								// DatePicker months run from 0, so one is added: index 0 is
								// written as 1.
								startDate = year + "-" + (monthOfYear + 1) + "-" + day;
								cc_cfrq.setText(startDate);
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		// Works like the departure row, but it fills backDate and the return text view.
		cc_two.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 获取当前系统时间
				calendar = Calendar.getInstance();
				// 创建一个日期对话框
				dialog = new DatePickerDialog(CcActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								System.out.println("年-->" + year + "月-->"
										+ monthOfYear + "日-->" + dayOfMonth);
								String day = null;
								if (dayOfMonth < 10) {
									day = "0" + dayOfMonth;
								} else
									day = dayOfMonth + "";
								backDate = year + "-" + (monthOfYear + 1) + "-" + day;
								cc_fhrq.setText(backDate);
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		
		// Submission is wired to touch events, not clicks, so the button can swap its background
		// while pressed.
		cc_tj.setOnTouchListener(this);
	}
	 @Override
	public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN shows the pressed background and ACTION_UP restores it and submits.
			// Returning true claims the whole gesture, so this view gets the ACTION_UP.
			switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case R.id.cc_tj:
					v.setBackgroundResource(R.drawable.long_btn1);
					break;
				default:
					break;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				switch (v.getId()) {
				case R.id.cc_tj:
					v.setBackgroundResource(R.drawable.long_btn);
					findygdtInfo();
					break;
				default:
					break;
				}
				break;
			}
			return true;
		}

		@SuppressLint("ShowToast")
		private void findygdtInfo() {
			// 获取数据
			String cfdd = cc_cfdd.getText().toString();
			String ccdd = cc_ccdd.getText().toString();
			String ccys = cc_ccys.getText().toString();
			String sm = cc_sm.getText().toString();
			String cfrq = cc_cfrq.getText().toString();
			String fhrq = cc_fhrq.getText().toString();
			// The checks run in order and only the first empty field shows a toast. The note field
			// is not checked, so it may be empty.
			if (cfdd == null || "".equals(cfdd)) {
				ToastUtil.show(this, "请输入出发地点！");
			} else if (ccdd == null || "".equals(ccdd)) {
				ToastUtil.show(this, "请输入出差地点！");
			} else if (ccys == null || "".equals(ccys)) {
				ToastUtil.show(this, "请输入出差预算！");
			} else if (cfrq == null || "".equals(cfrq)) {
				ToastUtil.show(this, "请选择出发日期！");
			} else if (fhrq == null || "".equals(fhrq)) {
				ToastUtil.show(this, "请选择返回日期！");
			} else {
				// The dialog can't be cancelled, so the user waits until the worker reports back.
				progressdialog = new ProgressDialog(this);
				progressdialog.setTitle("温馨提示");
				progressdialog.setMessage("正在提交相关数据信息...");
				progressdialog.setCancelable(false);
				progressdialog.show();
				SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config",
						Context.MODE_PRIVATE);
				// This is null if the key was never saved.
				String userid = sp.getString("benjihao", null);
				// 启动线程
				CctjRunnable runnable = new CctjRunnable(userid, cfdd, ccdd, ccys, sm, cfrq, fhrq);
				Thread thread = new Thread(runnable);
				thread.start();
			}

		}

		/*
		 * 提交出差申请填写信息
		 */
		class CctjRunnable implements Runnable {
			/**
			 * The values are copied out of the views on the UI thread so the worker never reads
			 * widgets.
			 */
			String userid;
			String cfdd;
			String ccdd;
			String ccys;
			String sm;
			String ccrq;
			String fhrq;

			public CctjRunnable(String userid,String cfdd, String ccdd, String ccys, String sm, String cfrq ,String fhrq) {
				this.userid = userid;
				this.cfdd = cfdd;
				this.ccdd = ccdd;
				this.ccys = ccys;
				// The cfrq argument is stored in the field ccrq, which is sent as startTime.
				this.ccrq = cfrq;
				this.fhrq = fhrq;
				this.sm = sm;
			}

			@Override
			public void run() {
				try {
					// A malformed base address throws here and ends up in the catch block as code
					// 3.
					URL path = new URL(Setting.sys_ip + "/travelServlet");

					HttpPost httpRequest = new HttpPost(path.toString());
					// 通过request属性来传递参数
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("type", "insert"));
					// The phone value comes from Setting.Sys_BenJiHao, not from the userid field.
					params.add(new BasicNameValuePair("phone", Setting.Sys_BenJiHao));
					params.add(new BasicNameValuePair("startTime", ccrq));
					params.add(new BasicNameValuePair("startPlace", cfdd));
					params.add(new BasicNameValuePair("travelPalce", ccdd));
					params.add(new BasicNameValuePair("backTime", fhrq));

					// An empty budget is sent as "0", though the checks in findygdtInfo already
					// require a budget.
					if (ccys == null || ccys.equals("")) {
						params.add(new BasicNameValuePair("money", "0"));
					} else {
						params.add(new BasicNameValuePair("money", ccys));
					}
					// This branch is reachable because the note is optional, so an empty note goes
					// out as "0".
					if (sm == null || sm.equals("")) {
						params.add(new BasicNameValuePair("explain", "0"));
					} else {
						params.add(new BasicNameValuePair("explain", sm));
					}
					// 发送请求
					httpRequest.setEntity(new UrlEncodedFormEntity(params,
							HTTP.UTF_8));
					// 取得默认的HttpClient
					HttpClient httpClient = new DefaultHttpClient();
					// 设置超时时间
					httpClient.getParams().setParameter(
							HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
					// Both the connection and the socket read are limited to 10000 ms, and a
					// timeout throws into the catch block.
					httpClient.getParams().setParameter(
							HttpConnectionParams.SO_TIMEOUT, 10000);
					// 以POST的方式请求该URI,并获取其响应
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					// Only status 200 has its body read; any other status is reported as a network
					// problem.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse
								.getEntity());
						// The body must equal this exact JSON text, so added whitespace or extra
						// fields count as a rejection.
						if (result.equals("{\"success\":\"1\"}")) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					// The worker thread waits three seconds before it reports the failure, which
					// keeps the progress dialog up that long.
					SystemClock.sleep(3000);
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				} finally {
					// This runs after every outcome, so the dialog is dismissed here as well as in
					// the handler.
					progressdialog.dismiss();
				}

			}

		}
		/*
		 * 返回
		 */
		@Override
		public void onClick(View v) {
			// Only the back view is registered with this listener; finishing closes the form
			// without sending anything.
			switch (v.getId()) {
			case R.id.tv_locreturn:
				finish();
				break;
			}
		}
}
