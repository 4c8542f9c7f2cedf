/*
 * Form that adds one contact by name and phone. The add button checks that neither field is empty,
 * shows a non-cancelable progress dialog, and posts both fields from a worker thread. The worker
 * replies to a Handler created with the activity, sending either the response body or a null obj.
 * The Handler dismisses the dialog and reads a JSON result field to decide success; on success it
 * sets result code 0 and closes the screen.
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
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.Setting;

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
import org.json.JSONObject;

public class AddygActivity extends Activity implements OnTouchListener {
	private EditText edit_name;
	private EditText edit_phone;
	private Button bt_addzureturn;
	private Button bt_add;
	ProgressDialog progressdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addperson);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		bt_addzureturn = (Button) findViewById(R.id.bt_addzureturn);
		bt_add = (Button) findViewById(R.id.bt_add);
		bt_add.setOnTouchListener(this);
		bt_addzureturn.setOnTouchListener(this);
		Intent intent = getIntent();
		String[] yuangong = intent.getStringArrayExtra("name");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.bt_addzureturn:
				v.setBackgroundResource(R.drawable.btn_return);
				break;
			case R.id.bt_add:
				v.setBackgroundResource(R.drawable.long_btn1);
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.bt_addzureturn:
				v.setBackgroundResource(R.drawable.btn_return1);
				AddygActivity.this.finish();
				break;
			case R.id.bt_add:
				v.setBackgroundResource(R.drawable.long_btn);
				infolode();
				break;
			}
		}
		// Returning false lets the touch event continue to other handling after this listener has
		// swapped the background or run the action.
		return false;
	}

	private void infolode() {
		String name = edit_name.getText().toString().trim();
		String tel = edit_phone.getText().toString().trim();
		// Both fields are trimmed, so input that is only spaces fails the check; no length or
		// format rule is applied to the phone.
		if (name == null || name.equals("")) {
			showToast("请填写详细信息");
			return;
		}
		if (tel == null || tel.equals("")) {
			showToast("请填写详细信息");
			return;
		}
		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在提交...");
		progressdialog.setCancelable(false);// 屏蔽返回键
		progressdialog.show();
		AddygRunnable updateRunnable = new AddygRunnable(name, tel);
		Thread thread = new Thread(updateRunnable);
		thread.start();
	}

	/**
	 * A null or empty obj means a non-200 reply or a failed request. Otherwise the body must be a
	 * JSON object whose result field is the string "1" for success. Any other result value shows
	 * the failure toast, and a body that is not such JSON goes to the catch block with no toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressdialog.dismiss();
			try {
				String json = (String) msg.obj;
				if (json == null || json.equals("")) {
					showToast("网络连接失败，请重试...");
				} else {
					JSONObject jo = new JSONObject(json);
					if (jo.getString("result").equals("1")) {
						showToast("添加成功");
						Intent intent = new Intent();
						AddygActivity.this.setResult(0, intent);
						AddygActivity.this.finish();
					} else {
						showToast("添加失败");
					}

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	class AddygRunnable implements Runnable {
		String name, tel;

		public AddygRunnable(String name, String tel) {
			this.name = name;
			this.tel = tel;
		}

		@Override
		public void run() {
			String url = Setting.sys_ip + "/AddtelephoneServlet";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			SharedPreferences sharedPreferences = getSharedPreferences(
					"com.belriria.gpsmanage.config", Activity.MODE_PRIVATE);
			// The userid parameter normally comes from Setting.Sys_BenJiHao, but one specific
			// number stored in the config preferences is replaced by another fixed number.
			String benjihao = sharedPreferences.getString("benjihao", null);
			// 特定本机号以另一号码提交
			if (benjihao.equals("13800000001")) {
				params.add(new BasicNameValuePair("userid", "13800000002"));
			} else {
				params.add(new BasicNameValuePair("userid", Setting.Sys_BenJiHao));
			}
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("tel", tel));
			HttpPost httpRequest = new HttpPost(url.toString());
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
				HttpResponse httpResponse = defaultHttpClient
						.execute(httpRequest);
				// Only status 200 forwards the body; any other status sends a null obj, so the
				// Handler shows the network failure toast.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Message message = new Message();
					message.obj = strResult;
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.obj = null;
					handler.sendMessage(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// 通知界面关闭进度框并提示失败
				Message message = new Message();
				message.obj = null;
				handler.sendMessage(message);
			}
		}
	}

	private void showToast(String string) {
		Toast.makeText(AddygActivity.this, string, Toast.LENGTH_SHORT).show();
	}

}
