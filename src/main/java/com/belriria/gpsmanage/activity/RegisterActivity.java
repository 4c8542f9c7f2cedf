/*
 * Collects registration details, checks them on the device, and posts them to the server on a
 * worker thread. Releasing the register button calls getZhuceMessage. When every check passes, a
 * RegisterRunable carries the values plus the phone extra from the launching Intent. The server's
 * reply is read as an integer. A reply of 1 opens RegistersuccessActivity with account, phone and
 * password and finishes this screen, while 2 and 3 reach the handler as toasts.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.Setting;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class RegisterActivity extends Activity implements View.OnTouchListener {


	private TextView tv_zureturn;
	private Button bt_zuce;
	private EditText ed_zhanhao;
	private EditText ed_qyzhanhao;
	private EditText ed_lianxiren;
	private EditText ed_password;
	private EditText ed_zcpassword;
	private RegisterRunable runnable;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
		setContentView(R.layout.activity_register);
		init();
	}

	/**
	 * 初始化变量，获取控件
	 */
	private void init() {
		ed_zhanhao=(EditText)findViewById(R.id.ed_zhanhao);//账号
		ed_qyzhanhao=(EditText)findViewById(R.id.ed_qyzhanhao);//企业名称
		
		ed_lianxiren=(EditText)findViewById(R.id.ed_lianxiren);//联系人
		ed_password=(EditText)findViewById(R.id.ed_password);//密码
		ed_zcpassword=(EditText)findViewById(R.id.ed_zcpassword);//再次密码
		
		
		tv_zureturn=(TextView)findViewById(R.id.tv_zureturn);//返回
		
		bt_zuce=(Button)findViewById(R.id.bt_zuce);//确认注册
	
		
		
		tv_zureturn.setOnTouchListener(this);
		bt_zuce.setOnTouchListener(this);
	
	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			switch (v.getId()) {
			case R.id.tv_zureturn:
				v.setBackgroundResource(R.drawable.return_background);
				break;
			case R.id.bt_zuce:
				v.setBackgroundResource(R.drawable.long_btn1);
				break;
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			switch (v.getId()) {
			case R.id.tv_zureturn:
				v.setBackgroundResource(R.drawable.return_background);
				finish();
			
				break;
			case R.id.bt_zuce:
				v.setBackgroundResource(R.drawable.long_btn);
					
				getZhuceMessage();
				
				break;
			}
		}
		return true;
	}

	private void getZhuceMessage() {//获取注册信息
		
		String zhanhao=ed_zhanhao.getText().toString().trim();
		String qizh=ed_qyzhanhao.getText().toString().trim();
		
		String lianxiren=ed_lianxiren.getText().toString().trim();
		String password=ed_password.getText().toString().trim();
		String zcpassword=ed_zcpassword.getText().toString().trim();
		
		// Checks run in this order, and the first one that fails shows its toast and stops.
		// Example: password "12345" fails the length check before the confirmation is looked at.
		// Password "123456" with confirmation "1234567" passes every check until the equality test
		// and shows the mismatch toast.
		if(zhanhao==null||zhanhao.length()==0){
			showToast("请输入企业账号!");
		}else if(qizh==null||qizh.length()==0){
			showToast("请输入企业名称!");
		}else if(lianxiren==null||lianxiren.length()==0){
			showToast("请输入联系人名字!");
		}else if(password==null||password.length()<6){ 
			showToast("你输入的密码长度不够！");
		}else if(zcpassword==null||zcpassword.length()==0){
			showToast("请再次确认密码!");
		}else if(!password.equals(zcpassword)){
			showToast("两次密码不一致!");
		}else{
			
			// getStringExtra returns null when the launching Intent has no phone extra; the value
			// is sent as telphone.
			String phong=getIntent().getStringExtra("phone");
			runnable = new RegisterRunable(zhanhao,qizh,lianxiren,phong,password);
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}
	private void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 注册判断
	 * 
	 *
	 */
	public class RegisterRunable implements Runnable {
		
		/**
		 * Values read from the views on the main thread, so the worker never touches the views.
		 */
		String zhanhao,qizh,lianxiren,phong,password;
		public RegisterRunable(String zhanhao,String qizh,String lianxiren,String phong,String password){
			
			this.zhanhao = zhanhao;
			this.qizh = qizh;
			this.lianxiren = lianxiren;
			this.phong = phong;
			this.password = password;
		}
		@Override
		public void run() {
			try {
				URL zc_url = new URL(Setting.sys_ip+"/RegisterServlet");
				HttpPost httpRequest = new HttpPost(zc_url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", zhanhao));
				params.add(new BasicNameValuePair("username", qizh));
				params.add(new BasicNameValuePair("linkman", lianxiren));
				params.add(new BasicNameValuePair("telphone", phong));
				params.add(new BasicNameValuePair("password", password));
				HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				httpRequest.setEntity(entity);
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				defaultHttpClient.getParams().setParameter( HttpConnectionParams.CONNECTION_TIMEOUT, 10000 );
				defaultHttpClient.getParams().setParameter( HttpConnectionParams.SO_TIMEOUT, 10000 );
				HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
				// A non-200 status sends what=4. The handler has no case for 4, so no toast
				// appears.
				if(httpResponse.getStatusLine().getStatusCode()==200){
					String result = EntityUtils.toString(httpResponse.getEntity());
					// The whole body must parse as an integer. Any other text, including a
					// trailing newline, throws NumberFormatException and leads to what=4. Integers
					// outside 1 to 4 match no case and send nothing.
					switch(Integer.parseInt(result)){
					case 1:
						// what=1 has no handler case; the user sees the switch to the success
						// screen below.
						handler.sendEmptyMessage(1);
						Intent intent = new Intent();
						intent.putExtra("phone", phong);
						intent.putExtra("qizh", zhanhao);
						intent.putExtra("password", password);
						intent.setClass(RegisterActivity.this,RegistersuccessActivity.class);
						startActivity(intent);
						finish();
						break;
					case 2:
						handler.sendEmptyMessage(2);
						break;
					case 3:
						handler.sendEmptyMessage(3);
						break;
					case 4:
						handler.sendEmptyMessage(4);
						break;
					}
				}else{
					handler.sendEmptyMessage(4);
				}
			} catch (NumberFormatException e) {
				handler.sendEmptyMessage(4);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Network failures are only printed, and no message reaches the handler.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Bound to the main thread's Looper, because it is created during field initialization. Only
	 * codes 2 and 3 produce toasts.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){

			case 2:
				showToast("该用户名已注册！");
				break;
			case 3:
				showToast("网络不稳定，请重试！");
				break;
			}
		}
	};
}
