/*
 * Shows one leave request passed in through the launching Intent and lets the user approve or
 * reject it with a remark. The radio group keeps the choice in jg. A finger-up on the confirm
 * button opens a confirmation dialog, which schedules SpjtRunnable on Spjt_handler and shows a
 * cancellable progress dialog. The runnable sends the decision on its own thread and reports back
 * to Spjt_handler with a message code. The handler shows the outcome, dismisses the progress
 * dialog and, on success, sets result 0 for the caller.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.Setting;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SpjtActivity extends Activity implements OnTouchListener  {
	private TextView jt_ruturn;
	RadioGroup radioGroup;
	RadioButton radioPass,radioReject;
	/**
	 * Decision code sent as "ispass": "1" for the pass button, "2" for the reject button. It
	 * starts at "1", so "1" is sent if the selection is never changed.
	 */
	String jg="1";
	Button confirmButton;
	/**
	 * Set each time a submission is confirmed in insertSpjtInfo, and dismissed by Spjt_handler
	 * once a reply message arrives.
	 */
	AlertDialog progress_alertDialog;
	EditText jt_spbz;
	private TextView spjt_sqr,spjt_lx,spjt_sj,spjt_sd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.spjt);
		init();
	}

	/**
	 * Fills the four read-only fields from the Intent extras "sqr", "qjlx", "qjrq" and "qjsd".
	 * Touches on the return text and the confirm button are routed to onTouch, where the action
	 * happens on finger-up.
	 */
	public void init(){
		confirmButton=(Button)findViewById(R.id.jt_qr);
		radioGroup=(RadioGroup)findViewById(R.id.jt_radioGroup1);
		radioPass=(RadioButton)findViewById(R.id.jt_radio0);
		radioReject=(RadioButton)findViewById(R.id.jt_radio1);
		jt_spbz=(EditText)findViewById(R.id.jt_spbz);
		spjt_sqr=(TextView)findViewById(R.id.spjt_sqr);
		spjt_sj=(TextView)findViewById(R.id.spjt_qjsj);
		spjt_sd=(TextView)findViewById(R.id.spjt_qjsd);
		spjt_lx=(TextView)findViewById(R.id.spjt_qjlx);
		jt_ruturn=(TextView)findViewById(R.id.tv_jtreturn);
		jt_ruturn.setOnTouchListener(this);
		Intent intent=this.getIntent();
		spjt_sqr.setText(intent.getStringExtra("sqr"));	
		spjt_lx.setText(intent.getStringExtra("qjlx"));	
		spjt_sj.setText(intent.getStringExtra("qjrq"));	
		spjt_sd.setText(intent.getStringExtra("qjsd"));
		
		// Only the two known button ids change jg; any other checked id leaves the last value in
		// place.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==radioPass.getId()){
					jg="1";
				}
				if(checkedId==radioReject.getId()){
					jg="2";
				}
			}
		});
		
		confirmButton.setOnTouchListener(this);
	}
	
	
	
	/**
	 * Created with the activity, so it is bound to the main thread. Message 1 means the server
	 * accepted the decision, 2 means another reply body, and anything else means a non-200 status
	 * or a failed request.
	 */
	private Handler Spjt_handler = new Handler(){
		public void handleMessage(Message msg) {
			AlertDialog.Builder dialog=new AlertDialog.Builder(SpjtActivity.this);

			dialog.setCancelable(false);
			switch (msg.what) {
			

			// The result is set below before the user taps OK, so the caller gets result 0 even if
			// the screen is closed another way. Tapping OK sets it again and finishes the screen.
			case 1:
				dialog.setTitle("温馨提示");
				dialog.setMessage("\t\t\t\t审批完成!");
				dialog.setCancelable(false);
				dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog2, int which) {
						Intent in2=new Intent();
						SpjtActivity.this.setResult(0,in2);
			       SpjtActivity.this.finish();
					}
				}).create().show();
				Intent in=new Intent();
	    	      SpjtActivity.this.setResult(0,in);
				break;
		
			// The dialog closes with no other action, so the user can edit the remark and confirm
			// again.
			case 2:
				dialog.setTitle("温馨提示");
				dialog.setMessage("审批失败，请重试!");
				dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
				break;
			default:
				dialog.setTitle("温馨提示");
				dialog.setMessage("网络无数据，请重试!");
				dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
				break;
			}
			// Runs for every code, so the progress dialog closes whatever the outcome.
			if (progress_alertDialog != null) {
				progress_alertDialog.dismiss();
			}
			super.handleMessage(msg);
		};
	};
	
	
	/**
	 * Nothing is sent until the user confirms. The id stored under "benjihao" in the private
	 * preferences decides the path: one fixed number gets a refusal dialog and no request.
	 */
	public void insertSpjtInfo(){
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);

		dialog.setCancelable(false);
		SharedPreferences pref = getSharedPreferences(
				"com.belriria.gpsmanage.config", MODE_PRIVATE);
		String userid = pref.getString("benjihao", null);
if(userid.equals("13800000000")){
	dialog.setTitle("温馨提示");	
	dialog.setMessage("体验账号无权限审批");
	dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();		
		}
	});
	
	dialog.create().show();
}else{
		dialog.setTitle("提示");
		dialog.setMessage("是否提交出假条审批");
		//创建监听器对象
		DialogInterface.OnClickListener listener1=new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The remark and request id are read when the user confirms, so edits made up to
				// that moment are sent. The user id sent is Setting.Sys_BenJiHao, not the
				// preference read above.
				String jtbz=jt_spbz.getText().toString();
				String jtid=SpjtActivity.this.getIntent().getStringExtra("id");
				// The same Runnable object is both posted and later passed to removeCallbacks,
				// which only matches that instance. When it runs, it starts a new thread wrapping
				// SpjtRunnable.
				final Runnable runnable = new Thread(new SpjtRunnable(Setting.Sys_BenJiHao,jtid,jg,jtbz))::start;
				Thread t1 =new Thread(){
					@Override
					public void run() {
						// The runnable is posted to the main-thread handler with a one-second
						// delay and then starts the request on its own thread. "Cancel" removes it
						// only if that second has not yet passed.
						SpjtActivity.this.Spjt_handler.postDelayed(runnable, 1000);
					}
						
				};
				t1.start();
				View layout=getLayoutInflater().inflate(R.layout.progressbar, null);
				//|-进度对话框
				  Builder builder = new Builder(SpjtActivity.this);
			       builder.setTitle("提交中,请稍等...");
			       builder.setCancelable(false);
			       // Cancel only removes the pending post. Once the request thread has started it
			       // keeps running, and its reply still reaches Spjt_handler.
			       progress_alertDialog=builder.setView(layout).setPositiveButton("取消", new OnClickListener() {

			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			             	Spjt_handler.removeCallbacks(runnable);
			          
			          }
			       }).create();
				progress_alertDialog.show();
			}
		};
		//添加按钮
		dialog.setPositiveButton("确认",listener1).setNegativeButton("取消",
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(SpjtActivity.this, "已取消!", Toast.LENGTH_SHORT)
						.show();
			}
		}).create().show();
}
	}
	
	
	
	class SpjtRunnable implements Runnable{
		String userid=null;
		String jtid=null;
		String spjg=null;
		String spbz=null;
	
			public SpjtRunnable(String userid, String jtid, String spjg,
				String spbz) {
			super();
			this.userid = userid;
			this.jtid = jtid;
			this.spjg = spjg;
			this.spbz = spbz;
		}

			@Override
			public void run() {
				//创建HttpClient对象
				try {
					// Sent as a UTF-8 form: type "update", userid, ispass from jg, the request id,
					// and spbz as the remark.
					URL url = new URL(Setting.sys_ip+"/uMQingJiaServlet");
					HttpPost httpRequest = new HttpPost(url.toString());
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("type", "update"));
					params.add(new BasicNameValuePair("userid", userid));
					params.add(new BasicNameValuePair("ispass", spjg));
					params.add(new BasicNameValuePair("id", jtid));
					params.add(new BasicNameValuePair("spbz", spbz));
					httpRequest.setEntity(new UrlEncodedFormEntity(params,
							"UTF-8"));
					DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					// Connect and read waits are each capped at 10 seconds; a timeout throws and
					// ends up as message 3.
					defaultHttpClient.getParams().setParameter("http.connection.timeout", 10*1000 );//设置请求超时10秒   
					defaultHttpClient.getParams().setParameter("http.socket.timeout", 10*1000 );       //设置等待数据超时10秒  
					HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
		
			
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {// 服务器返回的响应码:200代表成功
				
				// 获取响应的内容
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				// Success needs status 200 and a body exactly equal to this JSON text. Any other
				// body, even the same fields with different spacing, gives message 2.
				if(strResult.equals("{\"success\":\"0\"}")){
					Spjt_handler.sendEmptyMessage(1);
				}else{
					Spjt_handler.sendEmptyMessage(2);
				}
				
			} else {// 返回失败
				Spjt_handler.sendEmptyMessage(3);
			}
				}catch(Exception ex){
					// Any exception, such as a timeout or a failure reading the body, gives
					// message 3, the same code as a non-200 status.
					Spjt_handler.sendEmptyMessage(3);
					ex.printStackTrace();
				}
				
	}
	}
	


	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen without calling setResult here. Any other key returns false,
		// marking it not handled.
		boolean flag = false;
		// A repeat count of 0 keeps a held key from finishing the screen more than once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent in = new Intent(this, QjdspActivity.class);
			this.finish();
			flag = true;
		}

		return flag;
	}
	/**
	 * Both views change background on finger-down and act on finger-up. Returning true consumes
	 * every event, so these views get no click callbacks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//根据Id判断哪个按钮被按下
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			switch(v.getId()){
				
			case R.id.tv_jtreturn:
				v.setBackgroundResource(R.drawable.return_background);
				break;
			case R.id.jt_qr:
				v.setBackgroundResource(R.drawable.long_btn1);
				break;
				default:
					break;
			}
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			switch(v.getId()){


			case R.id.tv_jtreturn:
				v.setBackgroundResource(R.drawable.return_background);
				SpjtActivity.this.finish();
				break;
			case R.id.jt_qr:
				v.setBackgroundResource(R.drawable.long_btn);
				SpjtActivity.this.insertSpjtInfo();
				break;
			default:
				break;
			}
		
		}
		return true;
	}

	
	
	
	
	
	
	
	
}
