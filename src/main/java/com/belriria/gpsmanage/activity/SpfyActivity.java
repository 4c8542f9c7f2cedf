/*
 * Shows one expense approval request from the launching Intent's extras, formatting its details
 * either as a single daily expense or as a trip breakdown, and posts the pass or reject decision
 * with a trimmed note to the server. When a finger lifts off the confirm view, insertSpfyInfo
 * runs. It blocks a fixed account; for any other account it asks for confirmation, then queues an
 * SpfyRunnable on Spfy_handler with a one-second delay and shows a cancellable progress dialog.
 * The runnable performs the POST on its own thread and sends message 1, 2 or 3 back to
 * Spfy_handler. That handler shows the outcome and dismisses the progress dialog. approvalResult
 * and progress_alertDialog carry state between these steps.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SpfyActivity extends Activity implements OnTouchListener{
	RadioButton passRadio,rejectRadio;//通过/拒绝
	EditText  fy_spbz;//审批备注
	Button confirmButton;//确认
	RadioGroup radioGroup;//审批结果
	/**
	 * Null until the first confirmed submission; Spfy_handler dismisses it after any result
	 * message.
	 */
	AlertDialog progress_alertDialog;
	
	private TextView tv_fyreturn,spfy_sqr,spfy_fysj,spfy_fylx,spfy_fyxq,spfy_fybz;
	
	/**
	 * Becomes the ispass field of the POST: "1" means pass, "2" means reject. It stays "1" until
	 * the radio group reports a change.
	 */
	String approvalResult = "1"; //默认通过
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView; Android refuses window feature requests after content is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.spfy);
		init();
	}
	/**
	 * 初始化界面数据
	 */
	public void init() {
		confirmButton = (Button) findViewById(R.id.fy_qr);
		radioGroup = (RadioGroup) findViewById(R.id.fy_radioGroup1);
		passRadio = (RadioButton) findViewById(R.id.fy_radio0);
		rejectRadio = (RadioButton) findViewById(R.id.fy_radio1);
		this.fy_spbz=(EditText) this.findViewById(R.id.fy_spbz);
		spfy_sqr=(TextView) this.findViewById(R.id.spfy_sqr);
		spfy_fysj=(TextView) this.findViewById(R.id.spfy_fysj);
		spfy_fylx=(TextView) this.findViewById(R.id.spfy_fylx);
		spfy_fyxq=(TextView) this.findViewById(R.id.spfy_fyxq);
		spfy_fybz=(TextView) this.findViewById(R.id.spfy_fybz);
		// The return view is found under R.id.tv_jtreturn, the id onTouch switches on.
		tv_fyreturn=(TextView) this.findViewById(R.id.tv_jtreturn);
		tv_fyreturn.setOnTouchListener(this);
		
	    // sqr, sqsj and sqsm fill the applicant, time and remark fields, while sqlx selects how
	    // the detail text is built. The request id is read from "id" only at submit time.
	    Intent intnet=getIntent();
	    spfy_sqr.setText(intnet.getStringExtra("sqr"));
	    spfy_fysj.setText(intnet.getStringExtra("sqsj"));
	    String sqlx=intnet.getStringExtra("sqlx");
	    spfy_fybz.setText(intnet.getStringExtra("sqsm"));
	    
	    String Hotelmoney=intnet.getStringExtra("Hotelmoney");
	    String TrafficMoney=intnet.getStringExtra("TrafficMoney");
	    String TravelAllowance=intnet.getStringExtra("TravelAllowance");
	    String OtherMoney=intnet.getStringExtra("OtherMoney");
	    String Fylx=intnet.getStringExtra("Fylx");
	    String Money=intnet.getStringExtra("Money");
	    String Ccdd=intnet.getStringExtra("Ccdd");
	    // sqlx "0" gives a daily expense shown as type and amount, e.g. Fylx "Fuel" with Money
	    // "120" shows "Fuel:120". Any other sqlx value gives the trip layout.
	    if(sqlx.equals("0")){
	    spfy_fylx.setText("日常费用");
	    spfy_fyxq.setText(Fylx+":"+Money);
	    }else{
	    spfy_fylx.setText("出差费用");
	    // Starts with the trip location, then adds one line per amount whose string is not exactly
	    // "0". Example: Hotelmoney "300", TrafficMoney "0", TravelAllowance "50", OtherMoney "0"
	    // gives three lines: location, 住宿费用：300, 招待费用：50. A value such as "0.00" is not equal to
	    // "0" and is still listed.
	    String xq="";
	    xq="出差地点："+Ccdd;
	    if(!Hotelmoney.equals("0")){
	    xq=xq+"\n住宿费用："+Hotelmoney;
	    }
	    if( !TrafficMoney.equals("0")){
	    xq=xq+"\n交通费用："+TrafficMoney;
	    }
	    if(!TravelAllowance.equals("0")){
	    xq=xq+"\n招待费用："+TravelAllowance;
	    }
	    if(!OtherMoney.equals("0")){
	    xq=xq+"\n其他费用："+OtherMoney;
	    }
	    spfy_fyxq.setText(xq);
	    }
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checked separately, so an unrelated id or -1 from a cleared group leaves the
				// previous value in place.
				if(checkedId==passRadio.getId()){
					approvalResult = "1";
				}
				if(checkedId==rejectRadio.getId()){
					approvalResult="2";
				}
			}
		});
		// Confirm is handled in onTouch; returning true there means click handling never receives
		// the gesture.
		confirmButton.setOnTouchListener(this);
	}
	
	/**
	 * 审批提交结果消息
	 */
	private Handler Spfy_handler=new Handler(){
		// Executes on the thread that built the handler, the main thread since it is a field
		// initializer. Code 1 is server success, 2 is a server reply with any other body, and any
		// other value means the request failed.
		public void handleMessage(Message msg){
			AlertDialog.Builder mybuilder=new AlertDialog.Builder(SpfyActivity.this);
			mybuilder.setCancelable(false);
			switch (msg.what) {
			case 1:
				mybuilder.setTitle("温馨提示");
				mybuilder.setMessage("\t\t\t\t审批完成!");
				mybuilder.setPositiveButton("确定",new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent resultdata=new Intent();
						SpfyActivity.this.setResult(0, resultdata);
						SpfyActivity.this.finish();
					
					}
				}).create().show();
				
				// Setting code 0 here as well as on OK means the caller receives it even if the
				// activity ends before OK is tapped.
				Intent resultdata=new Intent();
				SpfyActivity.this.setResult(0, resultdata);
				
				break;
			case 2:
				mybuilder.setTitle("温馨提示");
                mybuilder.setMessage("审批失败，请重试!");
                mybuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
				break;

			default:
				mybuilder.setTitle("温馨提示");
                mybuilder.setMessage("网络无数据，请重试!");
                mybuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
				break;
			}
			// Reached after every case, so the progress dialog always closes once a result message
			// arrives.
			if (progress_alertDialog != null) {
				progress_alertDialog.dismiss();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 提交费用审批
	 */
	public void insertSpfyInfo() {
		AlertDialog.Builder mybuilder = new AlertDialog.Builder(SpfyActivity.this);
		mybuilder.setCancelable(false);
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"com.belriria.gpsmanage.config",
				Context.MODE_PRIVATE);
 		// The user id is read from the "benjihao" preference, while the POST sends
 		// Setting.Sys_BenJiHao.
 		String userId = sharedPreferences.getString("benjihao",
				null);
 		// This fixed account is only told it cannot approve, and no request is queued.
 		if(userId.equals("13800000000")){
			mybuilder.setTitle("温馨提示");
			mybuilder.setMessage("体验账号无权限审批");
			mybuilder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mybuilder.create().show();
 		}else{ 
			mybuilder.setTitle("提示");
				mybuilder.setMessage("是否提交费用审批");
				mybuilder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Unlike the trip screen, the note is trimmed before sending, so a
								// note of only spaces becomes empty.
								String fybz = fy_spbz.getText().toString().trim();
								String fyid=getIntent().getStringExtra("id");
								
								// The current approvalResult and note are captured here, so later
								// changes on screen do not reach this request.
								Runnable runnable = new Thread(new SpfyRunnable(
										Setting.Sys_BenJiHao,
										fyid,
										approvalResult,
										fybz))::start;
                                
								// This thread only queues the task on Spfy_handler, with a 1
								// second delay. It runs on the thread that owns the handler and
								// starts the request on a new one.
								Thread submitThread = new Thread() {  
									public void run() {
										Spfy_handler.postDelayed(runnable, 1000);
									};
								};
								submitThread.start();
								LayoutInflater inflater = getLayoutInflater();
								View layout = inflater.inflate(
										R.layout.progressbar, null);

								AlertDialog.Builder mybuilder = new AlertDialog.Builder(
										SpfyActivity.this);
								mybuilder.setTitle("提交中,请稍等...");
								mybuilder.setCancelable(false);
								// Stored in the field so Spfy_handler can dismiss it when the
								// outcome arrives.
								progress_alertDialog = mybuilder
										.setView(layout)
										.setPositiveButton("取消",new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Cancelling only works during the one-second delay.
														// Once the runnable has started the thread, the POST
														// proceeds, and its result dialog still shows.
														Spfy_handler.removeCallbacks(runnable);
													}
												}).create();
								progress_alertDialog.show();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining confirmation queues nothing and just shows a toast.
								Toast.makeText(SpfyActivity.this, "已取消!",
										Toast.LENGTH_SHORT).show();

							}
						}).create().show();
 		}
		}

	
	/**
	 * 物理键监听事件
	 */
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		boolean result = false;
		// The first back press finishes without setting a result; repeats and other keys return
		// false.
		if (pKeyCode == KeyEvent.KEYCODE_BACK
				&& pEvent.getRepeatCount() == 0) {
			Intent pIntent = new Intent(SpfyActivity.this, FydspActivity.class);
			finish();
			result = true;
		}
		return result;
	}
	/**
	 * 触屏监听事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press shows the pressed background, and lift restores it and performs the action.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			switch (v.getId()) {
			case R.id.tv_jtreturn:
				v.setBackgroundResource(R.drawable.return_background);
				break;
			case R.id.fy_qr:
				v.setBackgroundResource(R.drawable.long_btn1);
				break;

			default:
				break;
			}
		}else if(event.getAction()==MotionEvent.ACTION_UP){
		  switch (v.getId()){
		 case R.id.tv_jtreturn:
			v.setBackgroundResource(R.drawable.return_background);
			 this.finish();
			  break;
		 case R.id.fy_qr:
			v.setBackgroundResource(R.drawable.long_btn);
			insertSpfyInfo();
			  break;
		  default:
			break;
		}
		}
		// Consuming every event keeps ACTION_UP on this listener. The action also fires when the
		// finger lifts outside the view, since no bounds are checked.
		return true;
	}
	/**
	 * 上传费用审批结果
	 *
	 */
	class SpfyRunnable implements Runnable{
		String userid;
		String fyid;
		String spjg;
		String spbz;
		public SpfyRunnable(String userid,String fyid ,String spjg,String spbz) {
			this.userid = userid;
			this.fyid=fyid;
			this.spjg = spjg;
			this.spbz=spbz;
		}

		@Override
		public void run() {
			try{
				// A malformed address built from Setting.sys_ip throws here and ends in the catch,
				// which sends message 3.
				String httpurl=Setting.sys_ip+"/uMCostServlet";
				URL url=new URL(httpurl);
				HttpPost httpRequest=new HttpPost(url.toString());
				//发送的数据
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("type", "update"));
				pairs.add(new BasicNameValuePair("userid", this.userid));
				pairs.add(new BasicNameValuePair("ispass", this.spjg));
				pairs.add(new BasicNameValuePair("id", this.fyid));
				pairs.add(new BasicNameValuePair("spbz", this.spbz));
				// UTF-8 form encoding keeps a Chinese note intact in the request body.
				httpRequest.setEntity(new UrlEncodedFormEntity(pairs,"UTF-8"));
				HttpClient httpclient=new DefaultHttpClient();
				// Both timeouts are 10*1000 = 10000 ms; hitting either throws and becomes message
				// 3.
				httpclient.getParams().setParameter("http.connection.timeout", 10*1000);
				httpclient.getParams().setParameter("http.socket.timeout", 10*1000);
				HttpResponse httpResponse=httpclient.execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode()==200){
					String retSrc=EntityUtils.toString(httpResponse.getEntity());
					String jsonString="{\"success\":\"0\"}";
					// Only the exact body {"success":"0"} counts as success. Any variation, even
					// added whitespace, sends message 2.
					if(retSrc.equals(jsonString)){
						Spfy_handler.sendEmptyMessage(1);
					}else{
						Spfy_handler.sendEmptyMessage(2);
					}
				}else{//服务端连接错误 
					// A non-200 status is treated like an exception, so the handler's default
					// network-error dialog appears.
					Spfy_handler.sendEmptyMessage(3);  
				}
			}catch(Exception e){
				e.printStackTrace();
				Spfy_handler.sendEmptyMessage(3);
			}
		}
		  
	  }
}
