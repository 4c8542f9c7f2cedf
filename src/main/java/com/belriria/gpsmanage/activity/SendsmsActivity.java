/*
 * Runs the phone-verification step before registration. The user enters a phone number and taps
 * the get-code button. That starts a 120-second countdown that locks the button, and a worker
 * thread posts the number to the server's /sendsms path. Tapping register checks the inputs and
 * starts a second thread that posts the phone and code to /CodecheckServlet. On success it opens
 * RegisterActivity with the phone number and closes this screen. Both threads report failures as
 * numeric codes through the shared handler, which shows the matching toast on the UI thread.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.MainApplication;
import com.belriria.gpsmanager.util.Setting;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class SendsmsActivity extends Activity implements View.OnClickListener {
	/**
	 * Most recent code-check thread; both register() and setRegisterButtonState() replace it with
	 * a new one each time they start a check.
	 */
	private RequestJsonThread mRequestJsonThread;	
	private TextView mActionbarReturnView;

	private EditText mAccountView;
	private EditText mCodeView;
	private Button btnGetcode;
	private CheckBox mAgreeView;
	private TextView mAgreementView;
	private Button mRegisterView;

	private AccountRunable runnable;
	/**
	 * Created in onCreate, so getSms() relies on onCreate having run before any click.
	 */
	private TimeCount time ;//设置倒计时
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the title feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sendsms);
		init();
		// 120000 ms total with a tick every 1000 ms, so the button counts down from about 120 to 1
		// before onFinish restores it.
		time= new TimeCount(1000*120, 1000);//时间设定为120秒
	}

	private void init() {

		mActionbarReturnView = ((TextView) findViewById(R.id.tv_registerfh));
		mAccountView = (EditText) findViewById(R.id.register_activity_et_account);	
		mCodeView = (EditText) findViewById(R.id.register_activity_et_code);
		btnGetcode=(Button) findViewById(R.id.register_activity_b_get_code);
		mAgreeView = (CheckBox) findViewById(R.id.register_activity_cb_agree);
		mAgreementView = (TextView) findViewById(R.id.register_activity_tv_agreement);	
		mRegisterView = (Button) findViewById(R.id.register_activity_b_register);		
		mRegisterView.setOnClickListener(this);
		mActionbarReturnView.setOnClickListener(this);
		btnGetcode.setOnClickListener(this);
		mAgreementView.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_registerfh:
			// Finishing here takes this screen off the back stack, so Back from the login screen
			// does not return to it.
			startActivity(new Intent(this, LoginActivity.class));
			finish();			
			break;
		case R.id.register_activity_b_get_code:
			getSms();	
			break;
		case R.id.register_activity_tv_agreement:
			Intent intent = new Intent(SendsmsActivity.this,
					AgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.register_activity_b_register:
			register();
			break;

		default:
			break;
		}

	}

	/**
	 * 获取验证码
	 */
	private void getSms() {
		// Trimming makes input of only spaces count as empty, so it gets the same prompt as a
		// blank field.
		String account = mAccountView.getText().toString().trim();
		if (account == null || account.equals("")) {
			showToast("请输入您的手机号码");
		} else {
			// The countdown starts before the request is made, so the button stays locked for 120
			// s even if sending fails.
			time.start();//开始计时
			runnable = new AccountRunable(account);
			// The HTTP call blocks until the server replies or a timeout fires, so it runs on its
			// own thread.
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}

	/**
	 * EditText 内容变化监听的方法
	 */
	public class EditTextChangeListent implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {		
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {		
		}

		@Override
		public void afterTextChanged(Editable s) {		
			// Re-evaluates the register button after every edit to the field this watcher is
			// attached to.
			setRegisterButtonState();
		}
	}
	
	/**
	 * 设置注册按钮状态
	 */
	private void setRegisterButtonState() {
		String phone = mAccountView.getText().toString().trim();
		String code=mCodeView.getText().toString().trim();
		boolean agree = mAgreeView.isChecked();
		// Any one of these disables the button and greys its text: an empty phone, an empty code,
		// or an unchecked agreement box.
		if (phone == null || phone.length() == 0||code==null||code.length()==0||agree!=true) {
			mRegisterView.setEnabled(false);
			mRegisterView.setTextColor(getResources().getColor(R.color.font_gray));
		} else {
			// 注册按钮可以点击
			mRegisterView.setEnabled(true);
			// 注册按钮字体白色
			mRegisterView.setTextColor(getResources().getColor(R.color.font_white));
			// 注册按钮背景
			mRegisterView.setBackgroundResource(R.drawable.button_background);	
			
			// Once all three inputs are valid, this starts the same server check that register()
			// starts, without waiting for a click.
			mRequestJsonThread = new RequestJsonThread(phone,code);			
			mRequestJsonThread.start();
		}
	}
	
	/**
	 *验证码验证与注册
	 */
	private void register() {
		String phone = mAccountView.getText().toString().trim();
		String code=mCodeView.getText().toString().trim();
		boolean agree = mAgreeView.isChecked();	
		
		// Checks run in order: phone, then code, then agreement. Only the first failure is shown,
		// and no request is sent until all pass.
		if (phone == null || phone.length() == 0) {
			showToast("请输入手机号码!");			
		} else {
			if(code == null||code.length()==0)
			{
				showToast("请输入验证码!");	
			}
			else if(!agree)
			{
				showToast("请先阅读并同意《用户协议》!");
			}
			else{
				mRequestJsonThread = new RequestJsonThread(phone,code);			
				mRequestJsonThread.start();				
			}
		}
	}
	
	
	/**
	 * 显示提示信息
	 * 
	 * @param string
	 *            提示信息内容
	 */
	protected void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Sends one form field, telphone, to /sendsms and turns the plain-text reply into handler
	 * codes.
	 */
	public class AccountRunable implements Runnable{
		private String account;
		public AccountRunable(String account)
		{
			this.account = account;
		}
		@Override
		public void run() {
			HttpResponse     httpResponse    = null;
			try{
			// HttpPost连接对象
			URL url =new URL(Setting.sys_ip + "/sendsms");
			HttpPost httpRequest = new HttpPost(url.toString());
			// 使用NameValuePair来保存要传递的Post参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 添加要传递的参数
			params.add(new BasicNameValuePair("telphone", this.account));
			// 设置字符集
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			// 请求httpRequest
			httpRequest.setEntity(httpentity);
			// 取得默认的HttpClient
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// Connection and read timeouts are 10000 ms each, so a silent server ends the request
			// with an IOException.
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			// 取得HttpResponse
			httpResponse = httpclient.execute(httpRequest);
			// HttpStatus.SC_OK表示连接成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取出返回字符串
				String xmlValue = EntityUtils.toString(httpResponse
						.getEntity());
				// The reply body goes into obj, but the handler reads only what.
				Message msg = new Message();
				msg.obj = xmlValue;
				// Reply "1" sends no message, so the countdown just continues. "2" becomes code 5
				// (phone already registered) and "3" becomes code 6. An empty reply or any other
				// body is ignored.
				if (xmlValue!= null&&!xmlValue.equals("")) {
					if(xmlValue.equals("1"))		
						{	
								
						}
						else if(xmlValue.equals("2"))
						{
							//该用户已存在
							msg.what = 5;
							handler.sendMessage(msg);			
						}
						else if(xmlValue.equals("3"))
						{
							//短验证码发送不成功
							msg.what = 6;
							handler.sendMessage(msg);						
						}				
				}
			} else {
				// Any status other than 200 is reported as code 6, the same as a failed send.
				handler.sendEmptyMessage(6);
			}}catch (MalformedURLException e) {
				// Exceptions are only printed and no message is sent, so the user sees no toast
				// while the countdown keeps running.
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
}}
	
	
	/**
	 * Posts telphone and code to /CodecheckServlet and acts on the numeric reply.
	 */
	public class RequestJsonThread extends Thread {
		
		String phone;	
		String code;
		public  RequestJsonThread(String phone,String code){
			this.phone = phone;
			this.code=code;		 
		}
		@Override
		public void run() {
			super.run();
			
			HttpResponse httpResponse = null;
			try {
				// HttpPost连接对象
				URL url =new URL(Setting.sys_ip + "/CodecheckServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				// 使用NameValuePair来保存要传递的Post参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 添加要传递的参数
				params.add(new BasicNameValuePair("telphone", this.phone));
				params.add(new BasicNameValuePair("code", this.code));
				// 设置字符集
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
				// 请求httpRequest
				httpRequest.setEntity(httpentity);
				// 取得默认的HttpClient
				DefaultHttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				// 取得HttpResponse
				httpResponse = httpclient.execute(httpRequest);

				// HttpStatus.SC_OK表示连接成功
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取出返回字符串
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					// The body must be an integer. A non-numeric body throws
					// NumberFormatException, which the outer catch only prints. Numbers outside
					// 1–4 do nothing.
					switch (Integer.parseInt(strResult)) {
					case 1:
						// Code 1 has no case in the handler, so it shows no toast; success is
						// shown by moving to RegisterActivity with the phone as the "phone" extra.
						handler.sendEmptyMessage(1);						
						Intent intent_register=new Intent();
						intent_register.putExtra("phone", phone);
						intent_register.setClass(SendsmsActivity.this, RegisterActivity.class);
						startActivity(intent_register);	
						MainApplication.getInstance().deleteActivity(SendsmsActivity.this);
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
				} else {
					// A status other than 200 maps to code 4, shown as an unstable-network toast.
					handler.sendEmptyMessage(4);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	/**
	 * Built during field initialisation on the thread that creates the activity, so handleMessage
	 * runs there and can show toasts. Codes 2–4 come from the code check and 5–6 from sending; 1
	 * and any other value show nothing.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {		
			case 2:
				showToast("验证码超时！");
				break;
			case 3:
				showToast("验证码错误！");
				break;
			case 4:
				showToast("网络不稳定，请重试！");
				break;
			case 5:
				showToast("该手机已存在!");
				break;
			case 6:
				showToast("验证码发送失败，请联系客服!");
				break;
			default:
				break;
			}
		}
		
	};

	
	/**
	 * Drives the lockout of the get-code button during the countdown.
	 */
	class TimeCount extends CountDownTimer {     
		public TimeCount(long millisInFuture, long countDownInterval) {      
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔   
		}     
		@Override    
		public void onFinish() {//计时完毕时触发    
			// Restores the label, clickability and background, so the user can request another
			// code.
			btnGetcode.setText("获取验证码");       
			btnGetcode.setClickable(true);  
			btnGetcode.setBackgroundResource(R.drawable.button_background) ;
		}    
		@Override    
		public void onTick(long millisUntilFinished){//计时过程显示    
			// Each tick re-applies the grey colour and the lock, and shows whole seconds by
			// integer division; for example, 59400 ms left displays "59 秒 ".
			btnGetcode.setBackgroundColor(Color.parseColor("#B6B6D8"));
			btnGetcode.setClickable(false);
			btnGetcode.setText(millisUntilFinished /1000 + " 秒 ");    
		}
	}
	
}
