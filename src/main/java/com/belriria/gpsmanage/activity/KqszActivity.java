/*
 * Loads a user's attendance and location-upload settings from a server, lets the user edit them,
 * and posts them back. onCreate wires three spinners, a multi-choice workday dialog and six
 * time-picker fields in initView, then initMessage shows a blocking progress dialog and runs
 * KqxxRunnable on a background thread. Both background runnables report to the main-thread handler
 * by message code: 4 carries the fetched JSON to getJsonobj, 1 and 0 report save success or
 * failure, and 3 and 5 report network errors. Spinner listeners and the workday dialog keep
 * choices in the text* fields, which the save button's touch-up handler reads along with the six
 * time fields before starting KqszRunnable.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class KqszActivity extends Activity implements OnClickListener,
		OnTouchListener {

	public TextView tv_locreturn;
	public Spinner spinne_kqms;
	public Button btn_gzr;
	public Spinner spinne_sbms;
	public Spinner spinne_sbjg;
	public TextView spinne_sbsj;
	public TextView spinne_sbdksj;
	public TextView spinne_sbdksj1;
	public TextView spinne_xbsj;
	public TextView spinne_xbdksj;
	public TextView spinne_xbdksj1;
	public Button btn_bc;

	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapter1;
	private ArrayAdapter<String> adapter2;

	private Calendar calendar;
	private TimePickerDialog dialog;


	/**
	 * Spinner positions double as the codes sent to the server: attmodel is the index into this
	 * array, so 0, 1 or 2.
	 */
	public String[] tx_attmodel = { "全天模式", "工作模式", "自由模式" };
	/**
	 * upmodel is likewise the index, 0 or 1, and getJsonobj selects the server's value straight as
	 * a position.
	 */
	public String[] tx_upmodel = { "全天模式", "工作模式" };
	/**
	 * Each label is an interval in seconds on the wire; listener2 maps position to seconds (for
	 * example 0 to "300") and getJsonobj maps seconds back to position.
	 */
	public String[] tx_uptime = { "5分钟", "10分钟", "15分钟", "30分钟", "60分钟" };
	/**
	 * Index 0 is Sunday; the index of each checked day is what goes into textgzr, so this order
	 * must match the table in getWeek.
	 */
	private String[] workdays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	ProgressDialog progressDialog;

	/**
	 * Holds the attendance-mode position as a string, set by listener and sent as attmodel on
	 * save.
	 */
	String textkqms = "";
	String textsbms = "";
	String textsbjg = "";
	/**
	 * Comma-terminated list of day indices such as "1,3,", written by the workday dialog or loaded
	 * from the server; an empty value blocks saving.
	 */
	String textgzr = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kqsz);
		// initView must run before initMessage because the load result is written into the views
		// and spinners looked up there.
		initView();
		initMessage();
	}

	/**
	 *获取考勤设置信息
	 */
	private void initMessage() {
		//正在加载提示框
		progressDialog=new ProgressDialog(this);
		progressDialog.setTitle("温馨提示");
		progressDialog.setMessage("正在获取相关数据信息...");
		// The dialog cannot be dismissed by the user, so the screen stays blocked until
		// KqxxRunnable's finally block or handler case 4 dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		//服务器连接请求
		KqxxRunnable runnable = new KqxxRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}

	public void initView() {
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		spinne_kqms = (Spinner) findViewById(R.id.spinne_kqms);
		btn_gzr = (Button) findViewById(R.id.btn_gzr);

		btn_gzr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showWorkDayDialog();

			}
		});
		spinne_sbms = (Spinner) findViewById(R.id.spinne_sbms);
		spinne_sbjg = (Spinner) findViewById(R.id.spinne_sbjg);
		spinne_sbsj = (TextView) findViewById(R.id.spinne_sbsj);
		spinne_sbdksj = (TextView) findViewById(R.id.spinne_sbdksj);
		spinne_sbdksj1 = (TextView) findViewById(R.id.spinne_sbdksj1);
		spinne_xbsj = (TextView) findViewById(R.id.spinne_xbsj);
		spinne_xbdksj = (TextView) findViewById(R.id.spinne_xbdksj);
		spinne_xbdksj1 = (TextView) findViewById(R.id.spinne_xbdksj1);
		btn_bc = (Button) findViewById(R.id.zhsz_bc);
		// The save button is driven by onTouch rather than a click listener, so pressed-state
		// drawing and the save itself both happen in onTouch.
		btn_bc.setOnTouchListener(this);
		tv_locreturn.setOnClickListener(this);

		// 第一个Spinner的listener处理
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tx_attmodel);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinne_kqms.setAdapter(adapter);
		// Set before getJsonobj calls setSelection, so loaded selections also pass through the
		// listeners into the text* fields.
		spinne_kqms.setOnItemSelectedListener(new listener());

		// 第二个
		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tx_upmodel);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinne_sbms.setAdapter(adapter1);
		spinne_sbms.setOnItemSelectedListener(new listener1());
		// 第三个
		adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tx_uptime);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinne_sbjg.setAdapter(adapter2);
		spinne_sbjg.setOnItemSelectedListener(new listener2());
		// 上下班时间选择
		sbsj();
		sbdksj();
		sbdasj1();
		xbsj();
		xbdksj();
		xbdksj1();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_locreturn:
			finish();
			break;
		}
	}

	/**
	 * 周期选择对话框
	 */
	private void showWorkDayDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择工作日");
		// A fresh all-false array is made each time, so the dialog never shows earlier choices
		// checked and confirming rebuilds textgzr from scratch.
		final boolean[] checkedWorkdays = new boolean[workdays.length];

		builder.setMultiChoiceItems(workdays, checkedWorkdays,
				new OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						checkedWorkdays[which] = isChecked;
					}
				});

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String text = "";
						textgzr = "";
						// Checking Monday and Wednesday gives text "周一 周三 " and textgzr "1,3,";
						// the trailing space is cut below, the trailing comma is kept.
						for (int i = 0; i < workdays.length; i++) {
							if (checkedWorkdays[i]) {
								text = text + workdays[i] + " ";
								textgzr = textgzr + i + ",";
							}
						}

						// With nothing checked the button shows a prompt and textgzr stays "",
						// which the save check rejects.
						if (text.length() > 0) {
							text = text.substring(0, text.length() - 1);
						} else {
							text = "你还没有选!";
						}

						btn_gzr.setText(text);
					}
				});
		// Cancel has no listener, so it only closes the dialog and leaves textgzr and the button
		// text unchanged.
		builder.setNeutralButton("取消", null);

		// 显示对话框
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 *服务器请求接口
	 * 考勤信息读取线程
	 */
	class  KqxxRunnable implements Runnable{
		String userid;
		public KqxxRunnable() {

		}
		public KqxxRunnable(String userid){
			this.userid=userid;
		}
		@Override
		public void run() {
			// The id is read from preferences on every run; the parameter key here is "id", while
			// saving uses "userid".
			SharedPreferences share = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			String userid = share.getString("benjihao", null);
			URL url;
			try {
				url = new URL(Setting.sys_ip+"/KqszselectServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id",userid));
				httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				// Both the connect and the read timeout are 10000 ms, so a stalled server fails
				// the request after about 10 seconds.
				defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				defaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				//4.1：请求成功，并读取返回数据
				HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
				// Only status 200 forwards the body, as a String in msg.obj with code 4; any other
				// status sends code 5 with no data.
				if(httpResponse.getStatusLine().getStatusCode() == 200){
					String result = EntityUtils.toString(httpResponse.getEntity());
					Message msg = new Message();
					msg.what = 4;
					msg.obj = result;
					handler.sendMessage(msg);
				}else{
					//4.2：非200视为错误
					handler.sendEmptyMessage(5);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			}catch (IOException e) {
				// On an I/O failure the thread waits 5 seconds before reporting code 5, so the
				// progress dialog stays up for at least that long.
				SystemClock.sleep(5000);
				handler.sendEmptyMessage(5);
				e.printStackTrace();
			} finally{
				// Runs on every path, including the three exception branches that only print a
				// stack trace and send no message.
				progressDialog.dismiss();
			}


		}
	}
	//解析json
	public void getJsonobj(String jsonstr) {
		try {
			// Every field is read before any view changes, so a missing key or a non-number makes
			// getInt throw and the screen keeps its defaults.
			JSONObject json = new JSONObject(jsonstr);
			//第一步 获取前面字段的值
			int kqms = json.getInt("attmodel");
			// The single-argument URLDecoder.decode turns %XX sequences and '+' into characters,
			// so "08%3A30" becomes "08:30".
			String gzr = URLDecoder.decode(json.getString("workday"));
			int sbms = json.getInt("upmodel");
			int sbjg = json.getInt("uptime");
			String sbsj = URLDecoder.decode(json.getString("startworktime"));
			String sbdksj = URLDecoder.decode(json.getString("mstartwork"));
			String sbdksj1 = URLDecoder.decode(json.getString("mendwork"));
			String xbsj = URLDecoder.decode(json.getString("endworktime"));
			String xbdksj= URLDecoder.decode(json.getString("nstartwork"));
			String xbdksj1= URLDecoder.decode(json.getString("nendwork"));

			// Keeps the raw server list, so saving without reopening the workday dialog resends it
			// unchanged.
			textgzr = gzr;
			// 第二步显示值
			btn_gzr.setText(getWeek(gzr));
			// The server value is used directly as the position, so it must lie within the array
			// bounds of tx_attmodel and tx_upmodel.
			spinne_kqms.setSelection(kqms);
			spinne_sbms.setSelection(sbms);

			// Inverse of listener2: 900 seconds gives position 2, and any value not in the list
			// falls back to position 0 (5 minutes).
			int scjg = 0;
			if(sbjg == 300 ){
				scjg = 0;
			}else if(sbjg == 600){
				scjg = 1;
			}else if(sbjg == 900){
				scjg = 2;
			}else if(sbjg == 1800){
				scjg = 3;
			}
			else if(sbjg == 3600){
				scjg = 4;
			}

			spinne_sbjg.setSelection(scjg);
			spinne_sbsj.setText(sbsj);
			spinne_sbdksj.setText(sbdksj);
			spinne_sbdksj1.setText(sbdksj1);
			spinne_xbsj.setText(xbsj);
			spinne_xbdksj.setText(xbdksj);
			spinne_xbdksj1.setText(xbdksj1);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 工作日转换为中文
	 * @param workDay 以逗号分隔的星期序号
	 * @return 以空格分隔的中文星期
	 */
	private String getWeek(String workDay) {
		StringBuffer week = new StringBuffer();
		String weekDay[] = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		// String.split drops trailing empty strings, so "1,3," yields ["1","3"]. Each entry is
		// matched against indices 0 to 6, and anything else (such as the "" of an empty list)
		// adds nothing.
		String[] workDays = workDay.split(",");
		for (int i = 0; i < workDays.length; i++) {
			for(int j = 0;j <weekDay.length;j++ ){
				// Each entry must equal "0" to "6" exactly, so " 1" or "01" adds no day.
				if(workDays[i].equals(String.valueOf(j))){
					week.append(weekDay[j]+" ");
				}
			}
		}
		// Removes the space after the last day, so "1,3," returns "周一 周三" (and "" stays "").
		return week.toString().trim();
	}



	/**
	 * 下班打卡时间2
	 */
	private void  xbdksj1() {

		// The picker starts at the current time rather than the time shown in the field, and uses
		// a 24-hour clock.
		spinne_xbdksj1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar = Calendar.getInstance();
				dialog = new TimePickerDialog(KqszActivity.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Zero-padding keeps a fixed HH:mm form, so 7 hours 5 minutes becomes
						// "07:05".
						String time = String.format("%02d:%02d", hourOfDay,minute);
						spinne_xbdksj1.setText(time);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
				dialog.show();
			}
		});
	}

	/**
	 * 下班时间
	 */
	private void xbsj() {
		spinne_xbsj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// calendar and dialog are shared fields that every time-picker click overwrites;
				// each picker writes only to its own TextView.
				calendar = Calendar.getInstance();
				dialog = new TimePickerDialog(KqszActivity.this,new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						String time = String.format("%02d:%02d", hourOfDay,minute);
						spinne_xbsj.setText(time);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
				dialog.show();
			}
		});
	}

	/**
	 * 上班打卡时间
	 */
	private void sbdksj() {

		spinne_sbdksj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen time replaces the text only when the user confirms; cancelling leaves
				// the previous value, which may be empty and block saving.
				calendar = Calendar.getInstance();
				dialog = new TimePickerDialog(KqszActivity.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						String time = String.format("%02d:%02d", hourOfDay,minute);
						spinne_sbdksj.setText(time);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
				dialog.show();
			}
		});
	}

	class listener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			// Stores the position as text, for example "2" for the third mode, ready to send as
			// attmodel.
			textkqms = ""+position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	class listener1 implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 or 1 is stored as "0" or "1" and sent as upmodel.
			textsbms = ""+position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	class listener2 implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 3 becomes "1800" (30 minutes); the plain position string survives only for
			// a position above 4, which the five-item adapter cannot produce.
			textsbjg = ""+position;
			if (position == 0) {
				textsbjg = "300";
			} else if (position == 1) {
				textsbjg = "600";
			} else if (position == 2) {
				textsbjg = "900";
			} else if (position == 3) {
				textsbjg = "1800";
			} else if (position == 4) {
				textsbjg = "3600";
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * 上班时间
	 */
	private void sbsj() {
		spinne_sbsj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same picker pattern as the other five fields; the formatted result is what
				// onTouch reads as the start time.
				calendar = Calendar.getInstance();
				dialog = new TimePickerDialog(KqszActivity.this,new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// 设置TextView的显示内容为时间选择器选中的时间。
						String time = String.format("%02d:%02d", hourOfDay,minute);
						spinne_sbsj.setText(time);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
				dialog.show();
			}
		});
	}

	/**
	 * 上班打卡时间1
	 */
	private void sbdasj1() {
		spinne_sbdksj1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The second start punch time is checked together with the first one, so either
				// being empty blocks saving.
				calendar = Calendar.getInstance();
				dialog = new TimePickerDialog(KqszActivity.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// 设置TextView的显示内容为时间选择器选中的时间。
						String time = String.format("%02d:%02d", hourOfDay,minute);
						spinne_sbdksj1.setText(time);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
				dialog.show();
			}
		});
	}

	/**
	 * 下班打卡时间1
	 */
	private void xbdksj() {
		spinne_xbdksj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first end punch time pairs with the field set by xbdksj1; both must be
				// non-empty to save.
				calendar = Calendar.getInstance();
				dialog = new TimePickerDialog(KqszActivity.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						String time = String.format("%02d:%02d", hourOfDay,minute);
						spinne_xbdksj.setText(time);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
				dialog.show();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press swaps in the pressed drawable; release restores it and then validates and saves.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.zhsz_bc:
				v.setBackgroundResource(R.drawable.long_btn1);
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.zhsz_bc:
				v.setBackgroundResource(R.drawable.long_btn);
				String kqms = textkqms;
				String gzr = textgzr;
				String sbms = textsbms;
				String sbjg = textsbjg;
				String sbsj = spinne_sbsj.getText().toString();
				String sbdksj = spinne_sbdksj.getText().toString();
				String sbdksj1 = spinne_sbdksj1.getText().toString();
				String xbsj = spinne_xbsj.getText().toString();
				String xbdksj = spinne_xbdksj.getText().toString();
				String xbdksj1 = spinne_xbdksj1.getText().toString();

				// Checks run in order and stop at the first failure, so only one message is shown
				// per attempt; spinner values are not checked here.
				if (gzr.equals("") || gzr.equals("请选择")) {
					Toast.makeText(this, "工作日不能为空！",
							Toast.LENGTH_LONG).show();
				} else if (sbsj == null || sbsj.equals("")) {
					Toast.makeText(this, "上班时间不能为空！",
							Toast.LENGTH_LONG).show();
				} else if (sbdksj == null || sbdksj.equals("") || sbdksj1==null || sbdksj1.equals("")) {
					Toast.makeText(this, "上班打卡时间不能为空！",
							Toast.LENGTH_LONG).show();
				} else if (xbsj == null || xbsj.equals("")) {
					Toast.makeText(this, "下班时间不能为空！",
							Toast.LENGTH_LONG).show();
				} else if (xbdksj == null || xbdksj.equals("") || xbdksj1 == null || xbdksj1.equals("")) {
					Toast.makeText(this, "下班打卡时间不能为空！",
							Toast.LENGTH_LONG).show();
				} else {
					// The user id comes from the same preference key the load used; a missing key
					// yields null.
					SharedPreferences share = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
					String userid = share.getString("benjihao", null);
					//保存服务器提交
					KqszRunnable runnable = new KqszRunnable(userid,kqms,gzr, sbms, sbjg, sbsj, sbdksj, sbdksj1, xbsj, xbdksj, xbdksj1);
					Thread thread=new Thread(runnable);
					// No progress dialog is shown for saving, and the result arrives later through
					// handler codes 1, 0 or 3.
					thread.start();


				}
			}

		}
		// Returning true consumes every touch event on the button, so no click handling happens
		// for it.
		return true;
	}
	/**
	 * 考勤设置线程
	 */
	class KqszRunnable implements Runnable {
		/**
		 * Fields capture a snapshot of the form taken at the moment of release, so later edits do
		 * not change this request.
		 */
		String userid;
		String kqms;
		String gzr;
		String sbms;
		String sbjg;
		String sbsj;
		String sbdksj;
		String sbdksj1;
		String xbsj;
		String xbdksj;
		String xbdksj1;
		public KqszRunnable( String userid, String kqms,
				String gzr, String sbms, String sbjg, String sbsj,
				String sbdksj, String sbdksj1, String xbsj, String xbdksj,
				String xbdksj1) {
			this.userid = userid;
			this.kqms = kqms;
			this.gzr = gzr;
			this.sbms = sbms;
			this.sbjg = sbjg;
			this.sbsj = sbsj;
			this.sbdksj = sbdksj;
			this.sbdksj1 = sbdksj1;
			this.xbsj = xbsj;
			this.xbdksj = xbdksj;
			this.xbdksj1 = xbdksj1;
		}
		@Override
		public void run() {
			URL url;
			try {
				url = new URL(Setting.sys_ip+"/KqszupdateServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Form keys match the JSON keys getJsonobj reads back, except the user key, which
				// is "userid" here and "id" on load.
				params.add(new BasicNameValuePair("userid", userid));
				params.add(new BasicNameValuePair("attmodel", kqms));
				params.add(new BasicNameValuePair("workday", gzr));
				params.add(new BasicNameValuePair("upmodel", sbms));
				params.add(new BasicNameValuePair("uptime", sbjg));
				params.add(new BasicNameValuePair("startworktime", sbsj));
				params.add(new BasicNameValuePair("mstartwork", sbdksj));
				params.add(new BasicNameValuePair("mendwork", sbdksj1));
				params.add(new BasicNameValuePair("endworktime", xbsj));
				params.add(new BasicNameValuePair("nstartwork", xbdksj));
				params.add(new BasicNameValuePair("nendwork", xbdksj1));
				httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				defaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);

				// A body of exactly "1" counts as success and sends code 1; any other body sends
				// 0, and a non-200 status sends 3.
				if(httpResponse.getStatusLine().getStatusCode() == 200){
					String result = EntityUtils.toString(httpResponse.getEntity());
					Message msg = new Message();
					if(result.equals("1")){
						msg.what=1;
						handler.sendEmptyMessage(1);
					}else{
						msg.what = 0;
						handler.sendEmptyMessage(0);
					}

				}else{
					handler.sendEmptyMessage(3);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Unlike loading, a save failure reports code 3 at once with no delay.
				handler.sendEmptyMessage(3);
				e.printStackTrace();
			}

		}

	}
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may update views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.show(KqszActivity.this, "保存失败");
				break;
			case 1:
				ToastUtil.show(KqszActivity.this, "保存成功");
				// A successful save closes the screen; failures leave the form open so the user
				// can retry.
				finish();
				break;

			case 3:
				ToastUtil.show(KqszActivity.this, "网络异常，请重新加载！");
				break;
			case 4:
				String jsonstr = (String)msg.obj;
				// The JSON is parsed and shown before the progress dialog is dismissed, so the
				// user never sees the unfilled form unblocked.
				getJsonobj(jsonstr);
				progressDialog.dismiss();
				break;
			// Code 5 comes only from the load path and shows the same network message as the save
			// path's code 3.
			case 5:
				ToastUtil.show(KqszActivity.this, "网络异常，请重新加载！");
				break;
			default:
				break;
			}
		}

	};
}
