/*
 * Shows the current user's profile: the phone field is set at once from the "benjihao" preference,
 * and three other fields are filled from a /uMSelectvehicleServlet lookup. onCreate calls initView
 * and then infomessage, which shows a non-cancelable dialog and starts findygRunnable on a worker
 * thread. The runnable sends what=1 with the response body to ygdt_handler, or what=4 on failure,
 * and the handler fills the fields on the main thread through setDataListAdapter. The back button
 * is driven by onTouch rather than a click listener: pressing swaps its background, and releasing
 * restores it and finishes the activity.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.Setting;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GrxxActivity extends Activity implements View.OnTouchListener {

	private Button btn_return;
	private TextView tv_name, tv_phone, tv_job, tv_bumen;
	ProgressDialog progressdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去系统标题
		setContentView(R.layout.activity_grxx);
		initView();
		infomessage();
	}

	/**
	 * The dialog cannot be canceled, so it stays until ygdt_handler or the runnable's finally
	 * block dismisses it.
	 */
	private void infomessage() {
		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在获取相关数据信息...");
		progressdialog.setCancelable(false);
		progressdialog.show();
		findygRunnable runnable = new findygRunnable();// 员工信息
		Thread thread = new Thread(runnable);
		thread.start();
	}

	public void initView() {
		btn_return = (Button) findViewById(R.id.but_return);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_bumen = (TextView) findViewById(R.id.tv_bumen);
		tv_job = (TextView) findViewById(R.id.tv_job);
		// The phone field comes from the stored preference without a network request; getString
		// yields null if nothing was stored.
		SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
		String telephone = sp.getString("benjihao", null);

		btn_return.setOnTouchListener(this);
		tv_phone.setText(telephone);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.but_return:
				v.setBackgroundResource(R.drawable.btn_return1);
				break;
			default:
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.but_return:
				v.setBackgroundResource(R.drawable.btn_return);
				finish();
				break;
			default:
				break;
			}
		}
		return true;
	}

	// 解析json数据对象
	public void setDataListAdapter(String jsonStr) {
		try {
			JSONObject jsonobj1 = new JSONObject(jsonStr);
			String name = URLDecoder.decode(jsonobj1.getString("cph"));
			String job = URLDecoder.decode(jsonobj1.getString("pname"));
			String bumen = URLDecoder.decode(jsonobj1.getString("vehgroupname"));
			tv_bumen.setText(bumen);
			tv_job.setText(job);
			tv_name.setText(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread: what=1 fills the fields, what=2 is ignored, and any other code,
	 * including the 4 the runnable sends, shows the retry toast.
	 */
	private Handler ygdt_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String jsonStr = (String) msg.obj;
				setDataListAdapter(jsonStr);
				progressdialog.dismiss();
				break;
			case 2:
				break;
			default:
				Toast.makeText(GrxxActivity.this, "网络不稳定，请重试!", Toast.LENGTH_SHORT).show();
				progressdialog.dismiss(); // 消除加载动画
				break;
			}
		}
	};

	/**
	 * 查询员工个人信息
	 */
	class findygRunnable implements Runnable {
		public findygRunnable() {
		}

		public void run() {
			try {
				URL url = new URL(Setting.sys_ip + "/uMSelectvehicleServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
				String benjihao = sp.getString("benjihao", null);
				// One particular stored number sends a fixed userid parameter; every other value
				// sends Setting.Sys_BenJiHao as phone.
				if ("10000000018".equals(benjihao)) {
					params.add(new BasicNameValuePair("userid", "10000000019"));
				} else {
					params.add(new BasicNameValuePair("phone", Setting.Sys_BenJiHao));
				}
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				defaultHttpClient.getParams().setParameter("http.connection.timeout", 10000);
				defaultHttpClient.getParams().setParameter("http.socket.timeout", 10000);
				HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
				// Only status 200 forwards the body; any other status sends what=4.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					Message msg = new Message();
					msg.obj = strResult;
					msg.what = 1;
					ygdt_handler.sendMessage(msg);
				} else {
					ygdt_handler.sendEmptyMessage(4);
				}
			} catch (Exception ex) {
				// On any exception the thread waits two seconds before reporting failure, so the
				// dialog stays visible at least that long.
				SystemClock.sleep(2000);
				ygdt_handler.sendEmptyMessage(4);
				ex.printStackTrace();
			} finally {
				// Runs on every path, so the dialog closes even when the handler never reaches a
				// dismiss.
				progressdialog.dismiss();
			}
		}
	}

}
