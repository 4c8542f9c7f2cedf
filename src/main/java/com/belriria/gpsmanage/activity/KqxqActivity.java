/*
 * Shows one attendance record fetched from the server for the "tel" and "date" extras of the
 * launching intent. onCreate sets the layout and calls initView, which binds the TextViews and
 * then starts a KqxqRunnable thread. That thread POSTs the two values to /uMKqdetailServlet and
 * hands the result to the main-thread handler: message 1 carries the response body and message 2
 * means a network error. Message 1 goes to getJsonobj, which fills the views. The back text
 * finishes the screen.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤详情
 * 
 */
public class KqxqActivity extends Activity implements OnClickListener{
	
	/**
	 * Bound in initView before the worker thread starts, so they are never null when getJsonobj
	 * writes to them.
	 */
	public TextView tv_locreturn,kqxq_name,kqxq_sbtime,kqxq_sbzt,kqxq_sbadd,kqxq_xbtime,kqxq_xbzt,kqxq_xbadd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window feature requests once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去除标题栏
		setContentView(R.layout.activity_kqxq);
		// initView also starts the network thread, so it has to come after the layout is inflated.
		initView();
	}
	
	/** 获得界面上控件对象 */
	public void initView() {
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		kqxq_name = (TextView) findViewById(R.id.kqxq_name);
		kqxq_sbtime = (TextView) findViewById(R.id.kqxq_sbtime);
		kqxq_sbzt = (TextView) findViewById(R.id.kqxq_sbzt);
		kqxq_sbadd = (TextView) findViewById(R.id.kqxq_sbaddr);
		kqxq_xbtime = (TextView) findViewById(R.id.kqxq_xbtime);
		kqxq_xbzt = (TextView) findViewById(R.id.kqxq_xbzt);
		kqxq_xbadd = (TextView) findViewById(R.id.kqxq_xbadd);
		
		tv_locreturn.setOnClickListener(this);
		// Started only after every view is bound, so a fast reply can never reach getJsonobj with
		// unset fields.
		KqxqRunnable runnable = new KqxqRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Created on the main thread during construction, so handleMessage runs where views may be
	 * touched; the worker thread only posts to it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String jsonstr = (String) msg.obj;
				getJsonobj(jsonstr);
				break;
			case 2:
				ToastUtil.show(KqxqActivity.this, "网络连接错误！");
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Each of the six fields is handled the same way: an empty string becomes "未打卡", and anything
	 * else is URL-decoded, so "08%3A30" shows as "08:30". getString throws JSONException for a
	 * missing key, which is logged here.
	 */
	public void getJsonobj(String result) {

		try {
			JSONObject jsonobj = new JSONObject(result);
			// The name shown comes from the launching intent, not from the server reply.
			String name = getIntent().getStringExtra("cph");

			String sbtime = jsonobj.getString("create_time1");
			if ((sbtime != null) && (!"".equals(sbtime))) {
				sbtime = URLDecoder.decode(sbtime);
			} else {
				sbtime = "未打卡";
			}
			String sbzt = jsonobj.getString("qjtype1");
			if ((sbzt != null) && (!"".equals(sbzt))) {
				sbzt = URLDecoder.decode(sbzt);
			} else {
				sbzt = "未打卡";
			}
			String sbadd = jsonobj.getString("addr1");
			if ((sbadd != null) && (!"".equals(sbadd))) {
				sbadd = URLDecoder.decode(sbadd);
			} else {
				sbadd = "未打卡";
			}
			String xbtime = jsonobj.getString("create_time2");
			if ((xbtime != null) && (!"".equals(xbtime))) {
				xbtime = URLDecoder.decode(xbtime);
			} else {
				xbtime = "未打卡";
			}
			String xbzt = jsonobj.getString("qjtype2");
			if ((xbzt != null) && (!"".equals(xbzt))) {
				xbzt = URLDecoder.decode(xbzt);
			} else {
				xbzt = "未打卡";
			}
			String xbadd = jsonobj.getString("addr2");
			if ((xbadd != null) && (!"".equals(xbadd))) {
				xbadd = URLDecoder.decode(xbadd);
			} else {
				xbadd = "未打卡";
			}
			
			// All views are set only after every field has been read, so a JSONException leaves
			// the whole screen unchanged rather than half filled.
			kqxq_name.setText(name);
			kqxq_sbtime.setText(sbtime);
			kqxq_sbzt.setText(sbzt);
			kqxq_sbadd.setText(sbadd);
			kqxq_xbtime.setText(xbtime);
			kqxq_xbzt.setText(xbzt);
			kqxq_xbadd.setText(xbadd);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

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
	 * Runs off the main thread because the HTTP call blocks for up to the timeouts below.
	 */
	class KqxqRunnable implements Runnable {

		@Override
		public void run() {
			Intent intent = getIntent();
			String userid = intent.getStringExtra("tel");
			// The "date" extra is sent under the form name "time".
			String date = intent.getStringExtra("date");

			try {
				URL url = new URL(Setting.sys_ip + "/uMKqdetailServlet");
				// 1.创建httpPost对象
				HttpPost httpRequest = new HttpPost(url.toString());
				// 2.设置参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 添加用户名的请求参数
				params.add(new BasicNameValuePair("tel", userid));
				params.add(new BasicNameValuePair("time", date));
				// 3.添加请求参数到请求对象
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 4.发送请求并等待响应
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				// Connect and read timeouts of 10000 ms each. Exceeding either throws an
				// IOException subtype, which ends in message 2.
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse httpResponse = defaultHttpClient
						.execute(httpRequest);
				// 若状态码为200
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 5.获取响应的数据
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					// what = 1 with the raw body string in obj; the handler casts obj back to
					// String.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Shows the network-error toast on the main thread before logging.
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}

	}

}
