/*
 * Phone-number login screen. initParams pre-fills the number saved under "benjihao". Releasing the
 * login button reads the device id and starts a LoginRunnable thread, which POSTs the number and
 * spotcode to /loginServlet and posts the raw reply to the handler. On "success" == "true" the
 * handler stores the account through Setting, initialises JMessageClient, broadcasts, opens
 * Main1Activity and closes this screen. The demo link sends a fixed number and spotcode through
 * the same path. Two back presses within 2 s end the process.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.HttpRequestUtil;
import com.belriria.gpsmanager.util.MainApplication;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 *
 * 登入
 */
public class Login1Activity extends Activity implements OnTouchListener, OnClickListener {

	private Button login_btn;// 登入按钮
	private TextView textview_zhuce, tv_tiyan, tv_gldl;
	/**
	 * Used only on successful login, to write "result" = "false" into the "exit" preferences file.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	SharedPreferences workday_preferences;
	SharedPreferences.Editor workday_editor;
	private boolean istyzh; // 判断是否是体验账号

	private EditText userid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去除标题栏
		setContentView(R.layout.activity_yglogin);
		initParams();
	}

	public void initParams() {
		SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config", MODE_PRIVATE);
		String telephone = sp.getString("benjihao", null);// 获取手机号码
		userid = (EditText) findViewById(R.id.zhanghao_edit);// 账号
		login_btn = (Button) findViewById(R.id.login_btn);// 登入

		// A missing saved number becomes "" so the equals check below cannot throw.
		if (telephone == null){
			telephone = "";
		}
		// When the saved number is the one the demo link logs in with, the field is left blank
		// instead of pre-filled.
		if (telephone.equals("13900000000")) {
			userid.setText("");
		} else {
			userid.setText(telephone);
		}

		// The button uses a touch listener, so login starts on finger release rather than through
		// onClick.
		login_btn.setOnTouchListener(this);

		tv_tiyan = (TextView) findViewById(R.id.tv_tiyan);// 体验账号
		tv_tiyan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_tiyan.getPaint().setAntiAlias(true);// 抗锯齿
		tv_tiyan.setOnClickListener(this);

		textview_zhuce = (TextView) findViewById(R.id.tv_zhuce);// 注册
		textview_zhuce.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		textview_zhuce.getPaint().setAntiAlias(true);// 抗锯齿
		textview_zhuce.setOnClickListener(this);

		tv_gldl = (TextView) findViewById(R.id.tv_gldl);// 管理登入
		tv_gldl.setOnClickListener(this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.login_btn:
				v.setBackgroundResource(R.drawable.long_btn1);
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.login_btn:
				v.setBackgroundResource(R.drawable.long_btn);
				TelephonyManager mTm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
				// getDeviceId can throw SecurityException when phone-state permission is missing;
				// the catch keeps the empty string, which is then sent as spotcode.
				String deviceid = ""; // 获得设备序列号（没有或无权读取时为空）
				try {
					if (mTm.getDeviceId() != null)
						deviceid = mTm.getDeviceId().trim();
				} catch (SecurityException e) {
				}
				String shoujihao = userid.getText().toString().trim();

				LoginRunnable loginRunnable = new LoginRunnable(shoujihao, deviceid);
				Thread thread = new Thread(loginRunnable);
				thread.start();
				break;
			}
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_zhuce:// 注册
			startActivity(new Intent(Login1Activity.this, SendsmsActivity.class));
			MainApplication.getInstance().deleteActivity(Login1Activity.this);
			break;
		case R.id.tv_tiyan:// 进入体验账号
			// The demo entry replaces the typed number and the device id with fixed values; the
			// reply is handled exactly like a normal login.
			LoginRunnable loginRunnable = new LoginRunnable("13900000000", "DEMO_SPOTCODE");
			Thread thread = new Thread(loginRunnable);
			thread.start();
			break;
		case R.id.tv_gldl:
			startActivity(new Intent(Login1Activity.this, LoginActivity.class));
			finish();
			break;
		}
	}

	/**
	 * 监听Back键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false stops default back handling, so a single press only shows the toast and
		// does not close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Time of the last back press that showed the toast. Starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	/**
	 * 双击退出程序
	 */
	public void exit() {
		// Example: a press at t=10000 shows the toast and stores 10000. A press at 11500 gives a
		// gap of 1500, which is at most 2000, so the app exits. A press at 12500 instead gives
		// 2500, which shows the toast again and resets the time.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtil.show(getApplicationContext(), "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			// Ends the whole process, not just this activity.
			System.exit(0);
		}
	}

	/**
	 * 处理登录请求的返回结果
	 */
	private Handler handler = new Handler() {

		// msg.what is never set or checked; every message carries the reply string (possibly null)
		// in obj.
		@Override
		public void handleMessage(Message msg) {
			// 接收消息
			String jsonstr = (String) msg.obj;

			JSONObject jsonObj = null;
			try {
				// A null or empty reply is reported as a connection failure, without parsing.
				if (jsonstr != null && !jsonstr.equals("")) {
					jsonObj = new JSONObject(jsonstr);

					String success = jsonObj.getString("success");

					// "success" is compared as text: "true" logs in, "0" reports the device/number
					// mismatch, and any other value says the number is not registered.
					if (success.equals("true")) {
						String zhanghao = jsonObj.getString("id");
						int uptime = jsonObj.getInt("uptime");
						String compid = jsonObj.getString("compid");
						String cph = jsonObj.getString("cph");
						// cph arrives URL-encoded and is decoded as UTF-8 before being stored.
						cph = URLDecoder.decode(cph, "utf-8");
						
						Setting.SetSystemHaveSettingZHorBJH(zhanghao,
								uptime, cph, compid, 1);
						
						JMessageClient.init(getApplicationContext());

						Intent intent = new Intent(Login1Activity.this, Main1Activity.class);
						// The broadcast carrying event_tag "2" goes out through
						// Setting.applicationmain before Main1Activity starts, and RunCount is
						// bumped alongside it.
						Intent i = new Intent("com.gpsremote.public.action");
						i.putExtra("event_tag", "2");
						Setting.applicationmain.sendBroadcast(i);
						Setting.applicationmain.RunCount++;
						startActivity(intent);

						finish();

						// finish() only schedules destruction, so this preferences write still
						// runs afterwards.
						preferences = getSharedPreferences("exit", MODE_PRIVATE);
						editor = preferences.edit();
						editor.putString("result", "false");
						editor.commit();

					} else if (success.equals("0")) {
						Toast.makeText(Login1Activity.this, "机卡绑定不一致，请联系平台管理员...",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(Login1Activity.this, "该号码在平台未添加...",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(Login1Activity.this, "服务器连接失败，请打开网络...",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception ex) {
				// Any failure, including a missing key, a bad number for uptime or a decode error,
				// shows the same connection-failure toast.
				Toast.makeText(Login1Activity.this, "服务器连接失败，请打开网络...",
						Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
			}

		}
	};

	/**
	 * Holds the number and spotcode captured on the main thread, so run() never reads the views
	 * from the background thread.
	 */
	class LoginRunnable implements Runnable {
		String userid, spotcode;

		public LoginRunnable(String shoujihao, String deviceid) {
			userid = shoujihao;
			spotcode = deviceid;
		}

		@Override
		public void run() {
			String url = Setting.sys_ip + "/loginServlet";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 添加请求参数
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("spotcode", spotcode));
			// Blocking call, which is why it runs in this thread; its result goes to the handler
			// even when it is null.
			String json = HttpRequestUtil.httpRequestPost(url, params);
			// 用message通知handler去处理数据
			Message message = new Message();
			message.obj = json;// 将获取的服务器返回的数据赋给message的obj
			handler.sendMessage(message);// 将message发送到消息队列按顺序执行，handler中的handleMessage()方法被调用
		}
	}

}
