/*
 * Collects a business-trip expense claim: the user picks a trip record in glccActivity, enters
 * lodging, transport, allowance and other amounts plus a required explanation, and submits.
 * Releasing the submit button checks that a trip id and an explanation are present, shows a
 * non-cancelable progress dialog and starts FeiYongRunnable on a new thread. That thread posts the
 * fields as a UTF-8 form to the cost-report servlet and reports the outcome as code 1, 2 or 3 to
 * feiyong_handler. The handler dismisses the dialog, shows a toast and finishes the activity for
 * every code. ccid is the state shared between the trip picker result, the check and the worker
 * thread.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.Setting;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 出差费用申报界面 
 */
public class Fysb1Activity extends Activity implements OnClickListener,OnTouchListener{

	
	private TextView tv_locreturn;//返回
	private TextView fysb_ccjl;//出差记录
	private EditText fysb_zsfy;//住宿费用
	private EditText fysb_jtfy;//交通费用
	private EditText fysb_zdfy;//出差补助
	private EditText fysb_qtfy;//其他费用
	private EditText fysb_sm;//说明
	private Button fysb_tj;//提交
	
	/**
	 * Id of the chosen trip record; it stays empty until onActivityResult fills it, and
	 * findygdtInfo refuses to submit while it is empty. The worker thread reads this field
	 * directly when it builds the request.
	 */
	String ccid="";
	
	/**
	 * Created anew on each submission and dismissed by feiyong_handler, so it has to be assigned
	 * before the worker thread is started.
	 */
	ProgressDialog progressdialog;//进度条
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView; Android throws if a window feature is requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fysb1);//引入页面布局
		initView();
	}
	
	/**
	 * 初始化组件
	 */
	public void initView(){
		
		tv_locreturn=(TextView)findViewById(R.id.tv_locreturn);//返回	
		fysb_ccjl=(TextView)findViewById(R.id.ccjl);//出差记录
		fysb_ccjl.setOnClickListener(this);
		
		fysb_zsfy=(EditText)findViewById(R.id.fysb_zsfy);//住宿费用
		fysb_jtfy=(EditText)findViewById(R.id.fysb_jtfy);//交通费用
		fysb_zdfy=(EditText)findViewById(R.id.fysb_zdfy);//出差补助
		fysb_qtfy=(EditText)findViewById(R.id.fysb_qtfy);//其他费用
		fysb_sm=(EditText)findViewById(R.id.fysb_sm);//说明
		
		fysb_tj=(Button)findViewById(R.id.fysb_tj);//提交
		
		tv_locreturn.setOnClickListener(this);
		// The submit button has a touch listener instead of a click listener, so onTouch both
		// swaps its pressed background and triggers submission.
		fysb_tj.setOnTouchListener(this);
		
	}
	
	
	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
	      if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下后事件
	    	  
	            switch(v.getId()){
	            case R.id.fysb_tj://提交
	            	v.setBackgroundResource(R.drawable.long_btn1);
	                break;
	            }
	        }else if (event.getAction() == MotionEvent.ACTION_UP) {//放开后事件
	            switch(v.getId()){
	            case R.id.fysb_tj://提交
	            	v.setBackgroundResource(R.drawable.long_btn);
	            	findygdtInfo();
	            	break;
	            }
	        }
		// Returning true consumes every touch on the button, so no click is generated; submission
		// happens on ACTION_UP even if the finger moved off the button.
		return true;
	}
	
	//校验并提交费用信息
	private void findygdtInfo(){
		SharedPreferences preferences = getSharedPreferences("com.belriria.gpsmanage.config",  MODE_PRIVATE);
		// Passed on to FeiYongRunnable; the request itself takes its phone value from
		// Setting.Sys_BenJiHao.
		String userid=preferences.getString("benjihao", null);//登录名
		
		// Amounts are taken as typed, with no numeric check; an empty field is posted as an empty
		// string.
		String zsfy=fysb_zsfy.getText().toString();//住宿费用
		String jtfy=fysb_jtfy.getText().toString();//交通费用
		String zdfy=fysb_zdfy.getText().toString();//出差补助
		String qtfy=fysb_qtfy.getText().toString();//其他费用
		String fysm=fysb_sm.getText().toString();// 说明
		
		
		// The trip is checked before the explanation, so with both missing only the trip prompt
		// appears.
		if(ccid!=null && !"".equals(ccid)){
			if(fysm!=null && !"".equals(fysm)){		
				// The dialog is shown before the thread starts, so feiyong_handler always finds a
				// dialog to dismiss.
				progressdialog=new ProgressDialog(this);
				progressdialog.setTitle("温馨提示");//设置标题
				progressdialog.setMessage("正在提交相关数据信息...");
				progressdialog.setCancelable(false);//不可取消
				progressdialog.show();
				FeiYongRunnable fry=new FeiYongRunnable(userid, fysm,zsfy,jtfy,zdfy,qtfy);
				Thread t=new Thread(fry);
				t.start();
			}else{
				Toast.makeText(this,"说明内容不能为空！",Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this,"请选择出差记录！",Toast.LENGTH_LONG).show();
		}
		
	}
	
	
	/**
	 * 事件响应函数
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_locreturn:// 返回
			Fysb1Activity.this.finish();
			break;
		case R.id.ccjl:// 跳转页面到出差记录面
			Intent intent = new Intent(Fysb1Activity.this, glccActivity.class);// 跳转到出差记录界面
			startActivityForResult(intent, 0); // 返回值
			break;
		default:
			break;

		}
	}
	
	/**
	 * 用于页面返回更新
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the startActivityForResult call in onClick; result code 0 with
		// data carries the chosen trip's place under "ccdd" and its id under "ccid".
		if (requestCode == 0 && resultCode == 0 && data != null) {
			Bundle bd_end = data.getExtras();
			fysb_ccjl.setText(bd_end.getString("ccdd"));// 出差地点
			ccid = bd_end.getString("ccid");
		}
		// Result code 1 clears the shown trip and sets ccid to "0", a non-empty value that passes
		// the check in findygdtInfo.
		if (requestCode == 0 && resultCode == 1) {
			fysb_ccjl.setText("");
			ccid = "0";
		}
		
	}
	
	
	
	/**
	 * 用于提交费用
	 */
	class FeiYongRunnable implements Runnable{

		String userid;//登录名
		String fysm;//说明
		String zsfy;//住宿费用
		String jtfy;//交通费用
		String zdfy;//出差补助
		String qtfy;//其他费用

		/**
		 * Takes a snapshot of the form text at submit time, so the worker thread does not read the
		 * EditText views; ccid is not passed and is read from the outer field instead.
		 */
		public FeiYongRunnable(String userid,String fysm,String zsfy,String jtfy,String zdfy,String qtfy){
			super();
			this.userid = userid;		
			this.fysm = fysm;
			this.zsfy=zsfy;
			this.jtfy=jtfy;
			this.zdfy=zdfy;
			this.qtfy=qtfy;
		}
		
		@Override
		public void run() {
			try{
				URL url=new URL(Setting.sys_ip+"/costReportServlet");//获取url
				HttpPost request=new HttpPost(url.toString());//得到请求对象
				List<NameValuePair> parms=new ArrayList<NameValuePair>();//添加待传输数据
				parms.add(new BasicNameValuePair("type", "insert"));//申报类型
				parms.add(new BasicNameValuePair("phone", Setting.Sys_BenJiHao));//本机号
				// This screen sends lx "1" with the trip id and four amounts and a fixed money of
				// "0"; FysbActivity sends lx "0" with these zeroed and its amount in money.
				parms.add(new BasicNameValuePair("lx", "1"));//费用类型
				parms.add(new BasicNameValuePair("travelId", ccid));//出差行程id
				parms.add(new BasicNameValuePair("hotelMoney", zsfy));//住宿费用
				parms.add(new BasicNameValuePair("trafficMoney", jtfy));//交通费用
				parms.add(new BasicNameValuePair("travelAllowance", zdfy));//出差补助
				parms.add(new BasicNameValuePair("otherMoney", qtfy));//其他费用
				parms.add(new BasicNameValuePair("leixing", "出差费用"));//类型
				parms.add(new BasicNameValuePair("money", "0"));//钱
				// explain is left out instead of being sent empty; findygdtInfo already requires
				// it, so on this path it is present.
				if(fysm!=null && !fysm.equals("")){//填写说明
					parms.add(new BasicNameValuePair("explain", fysm));//说明
				}
				//对把要传回去的数据进行编码
				request.setEntity(new UrlEncodedFormEntity(parms,HTTP.UTF_8));
				HttpClient httpclient=new DefaultHttpClient();//请求连接对象
				// Connect and read timeouts are both 10000 ms, so a silent server fails after
				// about 10 s in either phase and lands in the catch as code 3.
				httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);//设置连接时长
				httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response=httpclient.execute(request);//得到响应信息
				if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){//如果成功处理
					String json = EntityUtils.toString(response.getEntity());
					// Success needs exactly this body; for example {"success":"0"}, or the same
					// JSON with a space after the colon, gives code 2.
					if(json.equals("{\"success\":\"1\"}")){
						feiyong_handler.sendEmptyMessage(1);
					}else{
						feiyong_handler.sendEmptyMessage(2);
					}
				}else{
					feiyong_handler.sendEmptyMessage(3); //如果连接失败
				}

			}catch(Exception e){
				e.printStackTrace();
				// Any exception, including a malformed URL built from Setting.sys_ip, maps to the
				// same code 3 as a non-200 status.
				feiyong_handler.sendEmptyMessage(3); //网络异常
			}
			
		}
		
	}
	
	/**
	 * Created on the main thread along with the activity, so messages sent from the worker thread
	 * are handled on the UI thread, where toasts and dismiss are allowed.
	 */
	private Handler feiyong_handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch so that every outcome, unknown codes included, closes
			// the dialog; each branch then finishes the activity, so the form is not kept for a
			// retry.
			progressdialog.dismiss();
			switch(msg.what){
			case 1:
				Toast.makeText(Fysb1Activity.this,"申请成功!", Toast.LENGTH_SHORT).show();
				Fysb1Activity.this.finish();
				break;
			case 2:
				Toast.makeText(Fysb1Activity.this,"申请失败，请重试!", Toast.LENGTH_SHORT).show();
				Fysb1Activity.this.finish();
				break;
			case 3:
			default:
				Toast.makeText(Fysb1Activity.this,"网络不稳定，请重试!", Toast.LENGTH_SHORT).show();
				Fysb1Activity.this.finish();
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	
	
}
