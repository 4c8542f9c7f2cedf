/*
 * Collects a leave request (type, start date, end date, remark) and posts it to the server on a
 * background thread. The date rows open pickers that write formatted dates into startDate/endDate
 * and the two text views, and the end picker rejects a date before the chosen start. Releasing the
 * submit button runs findygdtInfo, which checks both text views, shows a progress dialog and
 * starts a QjglRunnable. The runnable reports through qingjia_handler with code 1, 2 or 3, and
 * each code shows a toast and closes the screen.
 */
package com.belriria.gpsmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 请假管理界面
 */
public class QjglActivity extends Activity implements OnClickListener,OnTouchListener {
	private TextView tv_locreturn,qjgl_kssj, qjgl_jssj;
	private Spinner qjgl_qjlx;
	private EditText qjgl_bz;
	private LinearLayout qjgl_two, qjgl_three;
	private Button qjgl_tj;
	/**
	 * Spinner items; the selected entry itself, leading space included, is what gets sent as the
	 * leave type, so editing these strings changes the submitted values.
	 */
	private static final String[] leaveTypes = {" 事假"," 病假"," 年假"," 婚假"," 产假"," 丧假"};
	private ArrayAdapter<String> adapter;
	private Calendar calendar;
	private DatePickerDialog dialog;
	/**
	 * Set only by the date pickers; startDate is what the end-date picker compares against, while
	 * submission reads the text views instead.
	 */
	public String startDate, endDate;
	/**
	 * Empty until the spinner reports a selection; read later by the worker thread when the
	 * request is built.
	 */
	String leixing="";

	/**
	 * Created non-cancelable on submit and left showing until the activity finishes in the
	 * handler.
	 */
	ProgressDialog progressdialog;
	AlertDialog progress_alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qjgl);
		
		initView();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		tv_locreturn=(TextView)findViewById(R.id.tv_locreturn);
		qjgl_qjlx = (Spinner) findViewById(R.id.qjgl_qjlx);// 请假类型
		qjgl_kssj = (TextView) findViewById(R.id.qjgl_kssj);// 开始时间
		qjgl_jssj = (TextView) findViewById(R.id.qjgl_jssj);// 结束时间
		qjgl_bz = (EditText) findViewById(R.id.qjgl_bz);//备注
		qjgl_two = (LinearLayout)findViewById(R.id.qjgl_two);//开始时间
		qjgl_three = (LinearLayout)findViewById(R.id.qjgl_three);//结束时间
		qjgl_tj = (Button)findViewById(R.id.qjgl_tj);

		tv_locreturn.setOnClickListener(this);
		// A touch listener rather than a click listener, so onTouch can swap the pressed
		// background and submit on release.
		qjgl_tj.setOnTouchListener(this);

		// 请假类型
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, leaveTypes);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter添加到spinner单件
		qjgl_qjlx.setAdapter(adapter);
		// 设置spinner控件的监听事件
		qjgl_qjlx.setOnItemSelectedListener(new SpinnerSelectedListener1());
		// 显示spinner
		qjgl_qjlx.setVisibility(View.VISIBLE);

		// 开始时间监听事件
		qjgl_two.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh Calendar each time so the picker opens on today's date.
				calendar = Calendar.getInstance();
				dialog = new DatePickerDialog(QjglActivity.this,
						new OnDateSetListener() {
							
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
								System.out.println("年-->" + year + "月-->" + monthOfYear + "日-->"
										+ dayOfMonth);
								String day;
								// Pads only the day, e.g. day 7 becomes "07"; the month is not
								// padded.
								if (dayOfMonth < 10) {
									day = "0" + dayOfMonth;
								} else {
									day = dayOfMonth + "";
								}
								// monthOfYear is zero-based, so index 2 is written as 3.
								startDate = year + "-" + (monthOfYear + 1) + "-" + day;
								qjgl_kssj.setText(startDate);
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		
		//结束时间监听事件
				qjgl_three.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						calendar = Calendar.getInstance();
						dialog = new DatePickerDialog(QjglActivity.this,
								new OnDateSetListener() {
									@SuppressLint("SimpleDateFormat")
									@Override
									public void onDateSet(DatePicker view, int year, int monthOfYear,
											int dayOfMonth) {
										System.out.println("年-->" + year + "月-->" + monthOfYear + "日-->"
												+ dayOfMonth);
										String day;
										if (dayOfMonth < 10) {
											day = "0" + dayOfMonth;
										} else {
											day = dayOfMonth + "";
										}
										// Built like startDate, but shown in qjgl_jssj only after
										// it passes the check below.
										endDate = year + "-" + (monthOfYear + 1) + "-" + day;
										//判断结束时间是否小于开始时间
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
										try {
											// Without a start date the end date is not accepted;
											// the user gets a prompt instead.
											if(startDate != null && !startDate.equals("")){
												long time_start =sdf.parse(startDate).getTime();
												long time_end =sdf.parse(endDate).getTime();
												// Equal timestamps pass, so a leave starting and
												// ending on the same day, e.g. both on day 5, is
												// accepted.
												if(time_end >= time_start){
													qjgl_jssj.setText(endDate);
												}else{
													ToastUtil.show(QjglActivity.this, "请设置正确的日期！");
												}
											}else{
												ToastUtil.show(QjglActivity.this, "请设置开始日期！");
											}
										} catch (ParseException e) {
											e.printStackTrace();
										}
										
									}
								}, calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH));
						dialog.show();
					}
				});
	}

	//按下/抬起时切换提交按钮背景，抬起时提交
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the submit button is handled: press swaps to the pressed drawable, release restores
		// it and submits.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.qjgl_tj:
				v.setBackgroundResource(R.drawable.long_btn1);
				break;

			default:
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.qjgl_tj:
				v.setBackgroundResource(R.drawable.long_btn);
				findygdtInfo();
				break;

			default:
				break;
			}
		}
		// Consuming every touch event means the button's normal click handling does not run.
		return true;
	}
	//监听下拉列表
	class SpinnerSelectedListener1 implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes leaveTypes directly because the adapter was built from the same
			// array.
			leixing = leaveTypes[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	
	//校验日期并提交请假
	private void findygdtInfo() {
		// These views are filled only by the pickers, so an empty text means that date was never
		// chosen or, for the end, was rejected.
		String kssj =qjgl_kssj.getText().toString();
		String jssj =qjgl_jssj.getText().toString();
		String bz =qjgl_bz.getText().toString();
		if(kssj != null && !"".equals(kssj)){
			if(jssj != null && !"".equals(jssj)){
				// The dialog cannot be dismissed by the user, which blocks repeated submits until
				// the handler closes the screen.
				progressdialog = new ProgressDialog(this);
				progressdialog.setTitle("温馨提示");
				progressdialog.setMessage("正在提交相关数据信息...");
				progressdialog.setCancelable(false);
				progressdialog.show();
				// The id read here is passed to the runnable, though run() sends
				// Setting.Sys_BenJiHao as userid.
				SharedPreferences preferences=getSharedPreferences("com.belriria.gpsmanage.config", MODE_PRIVATE);
				String userid=preferences.getString("benjihao",null);
				QjglRunnable runnable = new QjglRunnable(userid,kssj,jssj,bz);
				Thread thread = new Thread(runnable);
				thread.start();
			}else{
				ToastUtil.show(QjglActivity.this, "请选择结束日期！");
			}
		}else{
			ToastUtil.show(QjglActivity.this, "请选择开始日期！");
		}
	}

	//请假数据信息
	private Handler qingjia_handler = new Handler(){
		// Created on the main thread as a field, so these messages are handled on the UI thread
		// where toasts and finish are allowed.
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				Toast.makeText(QjglActivity.this, "请假成功!", Toast.LENGTH_SHORT).show();
				// Success, server failure and network errors all end the screen; only the toast
				// text differs.
				QjglActivity.this.finish();
				break;
			case 2:
				Toast.makeText(QjglActivity.this, "请假失败，请重试!", Toast.LENGTH_SHORT).show();
				QjglActivity.this.finish();
				break;
			default:
				Toast.makeText(QjglActivity.this, "网络无数据，请重试!", Toast.LENGTH_SHORT).show();
				QjglActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	//请假请求
	class QjglRunnable implements Runnable {
		/**
		 * Snapshot of the form taken on the UI thread so the worker does not read views.
		 */
		String userid,kssj,jssj,bz;
		public QjglRunnable(String userid,
				String kssj, String jssj, String bz) {
			this.userid = userid;
			this.kssj=kssj;
			this.jssj=jssj;
			this.bz=bz;
		}
		@Override
		public void run() {
			try {
				// Endpoint is the configured server address plus the servlet path.
				URL url = new URL(Setting.sys_ip+"/qingJiaServlet");
				// 如果连接服务器采用的是POST方式
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid",Setting.Sys_BenJiHao));
				params.add(new BasicNameValuePair("startdate",kssj));
				// The fixed times make the leave cover whole days, from midnight of the start to
				// the last minute of the end date.
				params.add(new BasicNameValuePair("starttime", URLEncoder.encode("00:00","UTF-8")));
				params.add(new BasicNameValuePair("enddate",jssj));
				params.add(new BasicNameValuePair("endtime", URLEncoder.encode("23:59","UTF-8")));
				params.add(new BasicNameValuePair("type", URLEncoder.encode(leixing,"UTF-8")));
				
				// Values are URL-encoded again here as an UTF-8 form body.
				HttpEntity httpendity = new UrlEncodedFormEntity(params, "UTF-8");
				httpRequest.setEntity(httpendity);
				HttpClient httpclient = new DefaultHttpClient();
				// Both connect and read time out after 10000 ms; a timeout throws and is reported
				// as code 3.
				httpclient.getParams().setParameter("http.connection.timeout", 10000);
                httpclient.getParams().setParameter("http.socket.timeout", 10000);
				// 取得HttpResponse
				HttpResponse httpResponse = httpclient.execute(httpRequest);


				// HttpStatus.SC_OK表示连接成功
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取出回应字符串
					String data = EntityUtils.toString(httpResponse.getEntity());
					// Only a body of exactly "1" counts as success; any other text with status 200
					// gives code 2.
					if (data.equals("1")) { // 成功操作
						qingjia_handler.sendEmptyMessage(1);
					} else {
						qingjia_handler.sendEmptyMessage(2);
					}
				}else {
					// Any non-200 status reaches the handler's default branch.
					qingjia_handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 请求失败时也通知界面，避免进度框一直不消失
				qingjia_handler.sendEmptyMessage(3);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the return label is handled here; the submit button works through onTouch.
		switch (v.getId()) {
		case R.id.tv_locreturn:
			finish();
			break;

		default:
			break;
		}
	}
}
