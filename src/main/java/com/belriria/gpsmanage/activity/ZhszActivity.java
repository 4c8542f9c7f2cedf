/*
 * Loads the contact, company and administrator phone for the user id stored under the benjihao
 * preference, shows them in a form, and sends edits back to the server. initView starts
 * ZhxxRunnable on a worker thread behind a progress dialog that cannot be cancelled. The reply
 * reaches handler as code 4, and getJsonobj writes it into the three fields. Releasing the save
 * button validates the fields and starts UpdatenameRunnable, whose outcome arrives as code 1, 0 or
 * 3. The workers reach the UI only through handler, apart from the dialog dismissal in
 * ZhxxRunnable's finally block.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhszActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	public TextView tv_locreturn;
	public TextView tv_ygname;
	public EditText ed_lxr;
	public EditText ed_gsmc;
	public EditText ed_glydh;
	public Button zhsz_bc;
	ProgressDialog progressdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//显示无标题
		setContentView(R.layout.activity_zhsz);
		initView();
		
	}
	public void initView(){
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
	    tv_ygname = (TextView) findViewById(R.id.tv_ygname);
	    ed_lxr = (EditText) findViewById(R.id.ed_lxr);
	    ed_gsmc = (EditText) findViewById(R.id.ed_gsmc);
	    ed_glydh = (EditText) findViewById(R.id.ed_glydh);
	    zhsz_bc = (Button) findViewById(R.id.zhsz_bc);
	    
	    tv_locreturn.setOnClickListener(this);
	    zhsz_bc.setOnTouchListener(this);
	    
	    // Same preference file the worker threads read; cph supplies the header text.
	    SharedPreferences prefs = getSharedPreferences("com.belriria.gpsmanage.config",Context.MODE_PRIVATE);
	    prefs.getString("benjihao", null);
	    String cph = prefs.getString("cph",null);
	    tv_ygname.setText(cph);
	    
	    // The dialog cannot be cancelled, so the screen stays blocked until the initial load ends;
	    // handler codes 4 and 5 also dismiss it.
	    progressdialog = new ProgressDialog(ZhszActivity.this);
	    progressdialog.setTitle("\u6e29\u99a8\u63d0\u793a");
		progressdialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u76f8\u5173\u6570\u636e\u4fe1\u606f...");
		progressdialog.setCancelable(false);
		progressdialog.show();
		ZhxxRunnable runnable = new ZhxxRunnable();
		Thread thread  = new Thread(runnable);
		thread.start();
	}

	/**
	 * Returns true for every event, so this method alone gives the save button its pressed look
	 * and its action: down sets long_btn1, and up restores long_btn and runs the save.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.zhsz_bc:
				v.setBackgroundResource(R.drawable.long_btn1);
				break;

			default:
				break;
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
				switch (v.getId()) {
				case R.id.zhsz_bc:
					v.setBackgroundResource(R.drawable.long_btn);
					String lxr = ed_lxr.getText().toString();
					String gsmc = ed_gsmc.getText().toString();
					String glydh = ed_glydh.getText().toString();
					// Fields are checked in form order: contact, company, then admin phone. Only
					// the first empty one is reported; for example, a filled contact with an empty
					// company shows the company toast even if the phone is also empty.
					if (lxr != null && !"".equals(lxr)) {
						if (gsmc != null && !"".equals(gsmc)) {
							if (glydh != null && !"".equals(glydh)) {
								SharedPreferences prefs = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
								// Read again on each save rather than kept from initView.
								String  userid = prefs.getString("benjihao", null);
								UpdatenameRunnable runnable = new UpdatenameRunnable(userid,lxr,gsmc,glydh);
								Thread thread = new Thread(runnable);
								thread.start();
							} else {
								ToastUtil.show(this, "\u8bf7\u8f93\u5165\u7ba1\u7406\u5458\u7535\u8bdd\uff01");
							}
						} else {
							ToastUtil.show(this, "\u8bf7\u8f93\u5165\u516c\u53f8\u540d\u79f0\uff01");
						}
					} else {
						ToastUtil.show(this, "\u8bf7\u8f93\u5165\u8054\u7cfb\u4eba\uff01");
					}
					break;
				default:
					break;
				}
			
		}
		return true;
	}

	/**
	 * Only the back label is wired to this listener; it closes the screen without saving.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_locreturn:
			 this.finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 更改联系人当前的所有信息
	 */
	class UpdatenameRunnable implements Runnable {
		String userid;
		String lxr;
		String gsmc;
		String glydh;
		public UpdatenameRunnable(String userid,String lxr,String gsmc,String glydh) {
			this.userid=userid;
			this.lxr=lxr;
			this.gsmc=gsmc;
			this.glydh=glydh;
		}

		/**
		 * Posts the four values as a UTF-8 form to sys_ip plus /ZhszupdateServlet, with 10-second
		 * connect and read timeouts. Only a 200 reply whose body is exactly "1" counts as saved
		 * (code 1); any other 200 body gives code 0, and a non-200 status or an IOException gives
		 * code 3.
		 */
		public void run() {
			try {
				URL url = new URL(Setting.sys_ip+"/ZhszupdateServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userid));
				params.add(new BasicNameValuePair("lxr", lxr));
				params.add(new BasicNameValuePair("gsmc", gsmc));
				params.add(new BasicNameValuePair("glydh", glydh));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(
						httpClient.getParams(), 10000);
				HttpConnectionParams
						.setSoTimeout(httpClient.getParams(), 10000);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {// 通信成功
					String result = EntityUtils
							.toString(httpResponse.getEntity());
					Message msg = new Message();
					if (result.equals("1")) {//保存成功
						msg.what = 1;
						handler.sendEmptyMessage(1);
					} else {
						msg.what = 0;
						handler.sendEmptyMessage(0);
					}
				} else {// 通信失败 status!=200
					handler.sendEmptyMessage(3);
				}
			} catch (MalformedURLException e) {
				// These three exceptions are subclasses of IOException, so they must be caught
				// before it; they only log and post no message, so the user sees no toast.
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				handler.sendEmptyMessage(3);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Built during activity construction on the main thread, so messages from the worker threads
	 * are handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 保存失败！
				ToastUtil.show(ZhszActivity.this, "\u4fdd\u5b58\u5931\u8d25");
				break;
			case 1:// 保存成功
				// Values are read from the fields when the reply is handled, not taken from the
				// request, so edits made while the request was in flight are the ones passed to
				// Setting.
				String lxr =ed_lxr.getText().toString();
			    String gsmc=ed_gsmc.getText().toString();
			    String glydh= ed_glydh.getText().toString();
				Setting.SetSystemzhsz(lxr, gsmc, glydh);
				ToastUtil.show(ZhszActivity.this, "\u4fdd\u5b58\u6210\u529f");
				ZhszActivity.this.finish();
				break;
			case 3:// 网络异常
				ToastUtil.show(ZhszActivity.this, "\u7f51\u7edc\u5f02\u5e38\uff01");
				progressdialog.dismiss();
				break;
			case 4:
				// obj is the raw response body from ZhxxRunnable.
				String jsonstr = (String) msg.obj;
				getJsonobj(jsonstr);
				progressdialog.dismiss();
				break;
			case 5:
				ToastUtil.show(ZhszActivity.this, "\u7f51\u7edc\u5f02\u5e38\uff01");
				progressdialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 解析出json串
	 */
	public void getJsonobj(String jsonstr) {
		// All three keys are read and decoded before any field is set, so a missing key throws
		// JSONException and leaves every field unchanged. Each value is URL-decoded, so a '+' in
		// the reply becomes a space.
		try {
			JSONObject json = new JSONObject(jsonstr);
			String lxr = json.getString("ownername");
			lxr = URLDecoder.decode(lxr);
			String gsmc = json.getString("compaly");
			gsmc= URLDecoder.decode(gsmc);
			String glydh = json.getString("stel");
			glydh = URLDecoder.decode(glydh);
			
			ed_lxr.setText(lxr);
			ed_gsmc.setText(gsmc);
			ed_glydh.setText(glydh);
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 查询终端设置联系人相关信息
	 */
	class ZhxxRunnable implements Runnable {
		String userid;

		public ZhxxRunnable() {
			userid = userid;
		}

		/**
		 * Reads benjihao on the worker thread and posts it alone to sys_ip plus
		 * /ZhszselectServlet. A 200 reply goes to handler as code 4 with the body in obj; a
		 * non-200 status or an IOException posts code 5.
		 */
		public void run() {
			// 获取联系人本机号
			SharedPreferences prefs = getSharedPreferences(
					"com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			String userid = prefs.getString("benjihao", null);
			try {
				URL url = new URL(Setting.sys_ip+"/ZhszselectServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userid));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 得到返回的数据
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					Message msg = new Message();
					msg.what = 4;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {// 通信失败
					handler.sendEmptyMessage(5);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				handler.sendEmptyMessage(5);
				e.printStackTrace();
			}finally{
				// Runs on every path, including the three exceptions that post nothing, so the
				// blocking dialog is released; this call is made from the worker thread.
				progressdialog.dismiss();
			}
		}
	}
}
