/*
 * Shows this device's work-time settings: start and end times, two punch windows and the work
 * days. initView shows a progress dialog and calls infomessage, which runs
 * findKaoQinParamsRunnable on a new thread. The reply reaches kaoqing_handler on the main thread,
 * where message 2 is parsed by setDataListAdapter into five text views and codes other than 1 and
 * 2 show a retry toast. The return view handles raw touches itself, swapping its background on
 * press and closing the activity on release.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class KqsjActivity extends Activity implements OnTouchListener {
	/**
	 * tv_sbdksj shows the mstartwork~mendwork range and tv_xbdksj the nstartwork~nendwork range,
	 * while tv_sbsj and tv_xbsj show single times.
	 */
	private TextView tv_sbdksj,tv_sbsj,tv_xbsj,tv_xbdksj,tv_work_day;
	private TextView tv_locreturn;
	ProgressDialog progressdialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kqsj);
		initView();
	}

	public void initView(){
		tv_sbdksj = (TextView) findViewById(R.id.tv_sbdksj);
		tv_sbsj = (TextView) findViewById(R.id.tv_sbsj);
		tv_xbsj = (TextView) findViewById(R.id.tv_xbsj);
		tv_xbdksj = (TextView) findViewById(R.id.tv_xbdksj);
		tv_work_day = (TextView) findViewById(R.id.tv_work_day);
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		tv_locreturn.setOnTouchListener(this);

		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在加载相关数据信息...");
		progressdialog.setCancelable(false);
		// Shown before the request starts; it is closed by the request's finally block, and again
		// by the handler for message 2.
		progressdialog.show();
		
		infomessage();
	}
	
	private void infomessage(){
		// The HTTP call runs off the main thread, and its results come back only through
		// kaoqing_handler.
		Thread thread = new Thread(findKaoQinParamsRunnable);
		thread.start();
	}
	
	/**
	 * Posts Setting.Sys_BenJiHao as "phone". A 200 reply becomes message 2 and any other status
	 * becomes message 4, as does an exception (the fields stay empty, with the retry toast).
	 */
	private Runnable findKaoQinParamsRunnable =  new Runnable(){
		@Override
		public void run(){
			try{
			    System.out.println("HandlerThread Thread:" + Thread.currentThread().getId());
				URL url = new URL(Setting.sys_ip + "/uMSelecttimeServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				 params.add(new BasicNameValuePair("phone", Setting.Sys_BenJiHao));
				 
				 httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				 DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				 defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
   		                  10*1000);
   		          defaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
   		                  10*1000);
				 HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
				 
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
				    Message msg = new Message();
				    msg.obj = strResult;
				    msg.what = 2;
				    kaoqing_handler.sendMessage(msg);
				}
				else
				{
					kaoqing_handler.sendEmptyMessage(4);
				}
			}catch(Exception ex){
				kaoqing_handler.sendEmptyMessage(4);
				ex.printStackTrace();		
			}finally{
				progressdialog.dismiss();
			}
		}
	};
   
	/**
	 * Bound to the main thread when the activity is constructed. Message 4 and any other unlisted
	 * code fall to default, which only toasts; the dialog is closed by the runnable's finally
	 * block.
	 */
	private Handler kaoqing_handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			switch(msg.what)
			{
			case 1:
				progressdialog.dismiss();
				break;
            case 2:
            	String jsonStr  = (String) msg.obj;
           	 	setDataListAdapter(jsonStr);
           	 	progressdialog.dismiss();
				break;
			default:
				Toast.makeText(KqsjActivity.this, "网络不稳定，请重试!", Toast.LENGTH_SHORT).show();			
			}		
		}
	};
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// ACTION_DOWN shows the pressed image, and ACTION_UP restores it and finishes. Returning
		// true consumes every event, so no click listener on this view would fire.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			switch (v.getId()) {
			case R.id.tv_locreturn:
				v.setBackgroundResource(R.drawable.btn_return1);
				break;	
			default:
				break;
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			switch (v.getId()) {
			case R.id.tv_locreturn:
				v.setBackgroundResource(R.drawable.btn_return);
				finish();
				break;
		    default:
		        break;
			}
		}
		return true;
	}

	/**
	 * All seven keys are read before any view changes, so one missing key throws before setText
	 * and leaves every field unchanged. For example, mstartwork "08:00" and mendwork "09:00"
	 * display as "08:00~09:00"; workday is URL-decoded with the platform default charset.
	 */
	private void setDataListAdapter(String jsonStr){
		try {
		    System.out.println("Activity Thread:" + Thread.currentThread().getId());
            JSONObject jsonObj = new JSONObject(jsonStr);
            String Startworktime = jsonObj.getString("startworktime");
            String Mstartwork = jsonObj.getString("mstartwork");
            String Mendwork = jsonObj.getString("mendwork");
            String Nstartwork = jsonObj.getString("nstartwork");
            String Nendwork = jsonObj.getString("nendwork");
            String Endworktime = jsonObj.getString("endworktime");
            String Workday = URLDecoder.decode(jsonObj.getString("workday"));
            tv_sbsj.setText(Startworktime);
            tv_xbsj.setText(Endworktime);
            tv_sbdksj.setText(Mstartwork+"~"+Mendwork);
            tv_xbdksj.setText(Nstartwork+"~"+Nendwork);
            tv_work_day.setText(Workday);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
