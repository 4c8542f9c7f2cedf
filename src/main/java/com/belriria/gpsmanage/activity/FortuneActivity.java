/*
 * Shows the day's fortune text fetched from the server. onCreate binds the views and starts
 * FortuneRunnable on a new thread. That thread posts an empty form and sends the reply to the
 * main-thread handler as message 1, or a failure as message 2. initJson decodes eleven fields from
 * the JSON object and builds three sentences from them for the three text views.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className:FortuneActivity 
 * @Description: 运势页面
 */
public class FortuneActivity extends Activity implements View.OnClickListener{
	private TextView tx_gz;
	private TextView tx_zodiac;
	private TextView tx_fw;
	private TextView tv_locreturn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fortune);
		initView();
		
		FortuneRunnable fortuneRunnable=new FortuneRunnable();
		Thread thread=new Thread(fortuneRunnable);
		thread.start();
	}

	/** 
	 * 初始化界面
	 */
	private void initView() {
		tx_gz=(TextView) findViewById(R.id.text_one);
		tx_zodiac=(TextView) findViewById(R.id.text_two);
		tx_fw=(TextView) findViewById(R.id.text_three);
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		tv_locreturn.setOnClickListener(this);
	}
	/** 
	 * 对返回的json数据进行解析并显示到页面
	 * @param jsonstr
	 */
	public void initJson(String jsonstr){
        // Every key is required. A missing one throws JSONException before any view is set.
        try {
			JSONObject json=new JSONObject(jsonstr);
			// The one-argument decode uses the platform default charset.
			String gz=URLDecoder.decode(json.getString("gz"));
			String zodiac=URLDecoder.decode(json.getString("zodiac"));
			String xs=URLDecoder.decode(json.getString("xs"));
			String gs=URLDecoder.decode(json.getString("gs"));
			String cs=URLDecoder.decode(json.getString("cs"));
			String jm=URLDecoder.decode(json.getString("jm"));
			String shm=URLDecoder.decode(json.getString("shm"));
			String km=URLDecoder.decode(json.getString("km"));
			String es=URLDecoder.decode(json.getString("es"));
			String wg=URLDecoder.decode(json.getString("wg"));
			String sim=URLDecoder.decode(json.getString("sim"));

			String gz1="今日是"+gz+"日。";
			String zodiac1="今日冲"+zodiac+"。";
			// Nine decoded values fill one sentence in the fixed order xs, gs, cs, jm, shm, km,
			// es, wg, sim.
			String	fw="喜神在"+xs+"方，贵神在"+gs+"方，财神在"+cs+"方，吉门在"+jm+"方，生门在"+shm+"方，开门在"+km+"方，噩神在"+es+"方，五鬼在"+wg+"方，死门在"+sim+"方。";
			tx_gz.setText(gz1);
			tx_zodiac.setText(zodiac1);
			tx_fw.setText(fw);
			
		} catch (JSONException e) {
			// initJson runs on the main thread from the handler, so this queues the same toast as
			// a network failure.
			handler.sendEmptyMessage(2);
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
	// 创建一个Handler对象
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The handler is built during activity construction on the main thread, so
				// messages from the worker are handled there.
				switch (msg.what) {
				case 1:
					String jsonstr = (String) msg.obj;
					initJson(jsonstr);
					break;

				case 2:
					// Shown for a non-200 status, any exception or an unreadable reply. The three text
					// views keep their layout text.
					ToastUtil.show(FortuneActivity.this, "网络连接错误！");
					break;

				default:
					break;
				}
			}
		};
		/**
		 * Runs on its own thread and reports only through handler.
		 */
		class FortuneRunnable implements Runnable {
			
			
			@Override
			public void run() {						
				String url=Setting.sys_ip+"/uMFortuneServlet";
				// No form fields are added, so the request carries an empty form body.
				List<NameValuePair> params = new ArrayList<NameValuePair>();			
				
				HttpPost httpRequest = new HttpPost(url.toString());
				try {
					//设置字符集  
					 httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  			
					DefaultHttpClient defaultHttpClient=new DefaultHttpClient();
					
					// Connect and read each time out after 10000 ms.
					defaultHttpClient.getParams().setParameter("http.connection.timeout", 10000);  
					defaultHttpClient.getParams().setParameter("http.socket.timeout", 10000);
					HttpResponse httpResponse=defaultHttpClient.execute(httpRequest);
					
					if(httpResponse.getStatusLine().getStatusCode()==200){  
						 //获取响应内容  						 
			            String strResult=EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);	   
					
			            Message msg = new Message();
					    msg.what = 1;
					    msg.obj = strResult;
					    handler.sendMessage(msg);
					}else {				
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {			
					// Any exception, including a timeout, becomes message 2.
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		}
}
