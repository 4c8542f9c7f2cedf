/*
 * Edits a staff member's name, role and department and submits the change to a server. onCreate
 * fills the name and phone fields from the launching intent, sets up the role spinner, then starts
 * a background thread that fetches the department list; its JSON reply comes back through
 * message_handler, which builds the department spinner. Lifting a finger on the add button checks
 * the name and starts a second thread that posts the update, whose reply goes to that runnable's
 * own handler; a reply of "0" sets result code 0 and closes the screen. The spinners write
 * zhiweiid and selectedGroupId, which the submit step reads.
 */
package com.belriria.gpsmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

import java.io.IOException;
import java.net.MalformedURLException;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新人员信息Acitvity
 */
public class UpdateAcitivty extends Activity implements OnTouchListener {
	private Button bt_oaadd, bt_oareturn;
	private EditText et_oaname, et_oaphone;
	private Spinner spinner_ye, spinner_bm;
	/**
	 * Role labels in spinner order; each has a leading space, and the array index plus one becomes
	 * the role id sent to the server.
	 */
	String[] zhiwei = { " 业务员", " 促销员", " 经理", " 总监", " 大区经理", " 技术员", " 主管", " 理货员", " 区域经理", " 商管员" };
	String selectedZhiwei;
	/**
	 * Stays null until the department spinner exists and reports a selection, so a submit before
	 * the department list arrives passes null as the bmid value.
	 */
	String selectedGroupId;
	/**
	 * Written only by the role spinner listener; it holds 0 until that listener first runs.
	 */
	int zhiweiid;
	ProgressDialog progressdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updaterenyuan);
		init();
		findinfo();
	}

	/**
	 * The dialog cannot be cancelled, so the screen stays blocked until message_handler or the
	 * fetch thread's finally block dismisses it.
	 */
	private void findinfo() {
		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在获取相关数据信息...");
		progressdialog.setCancelable(false);
		progressdialog.show();

		findinfoRunnable runnable = new findinfoRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}

	private void init() {
		et_oaname = (EditText) this.findViewById(R.id.et_updatename);
		et_oaphone = (EditText) this.findViewById(R.id.et_updaphone);
		spinner_ye = (Spinner) this.findViewById(R.id.spinner_updatekao);
		adapter1 = new ArrayAdapter<String>(UpdateAcitivty.this,
				android.R.layout.simple_spinner_item, zhiwei);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_ye.setAdapter(adapter1);
		// 取传递进来的值
		Intent intent = getIntent();
		// These extras only prefill the fields; at submit time the phone field's current text is
		// what is sent as id.
		String phone = intent.getStringExtra("phone");
		String name = intent.getStringExtra("name");
		et_oaname.setText(name);
		et_oaphone.setText(phone);
		spinner_ye.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				selectedZhiwei = zhiwei[position];
				// Role ids are one-based: picking the third label (index 2) stores 3, later sent
				// as the string "3" in the pid field.
				zhiweiid = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		bt_oaadd = (Button) findViewById(R.id.bt_updateadd);
		bt_oareturn = (Button) findViewById(R.id.bt_updatereturn);
		bt_oaadd.setOnTouchListener(this);
		bt_oareturn.setOnTouchListener(this);

	}

	/**
	 * Parallel arrays filled by init(String): index i of groupNames is shown in the department
	 * spinner and index i of groupIds is the id stored when that entry is picked.
	 */
	String[] groupIds;
	String[] groupNames;
	ArrayAdapter<String> adapter;
	ArrayAdapter<String> adapter1;

	/**
	 * Runs on the UI thread from message_handler with the server's JSON array; each element must
	 * carry vehgroupname (URL-encoded) and vehgroupid. A reply that fails to parse is only logged,
	 * leaving the department spinner without an adapter.
	 */
	public void init(String jsonstr) {

		try {
			JSONArray jsonArray = new JSONArray(jsonstr);
			groupNames = new String[jsonArray.length()];
			groupIds = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobj = (JSONObject) jsonArray.get(i);
				// The one-argument URLDecoder.decode uses the platform default charset; a space is
				// prefixed here just as in the role labels.
				groupNames[i] = " "
						+ URLDecoder.decode(jsonobj.getString("vehgroupname"));
				groupIds[i] = jsonobj.getString("vehgroupid");
			}
			// The department spinner is looked up only once the list has arrived, so spinner_bm is
			// null before that.
			spinner_bm = (Spinner) this.findViewById(R.id.spinner_updatebm);
			adapter = new ArrayAdapter<String>(UpdateAcitivty.this,
					android.R.layout.simple_spinner_item, groupNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_bm.setAdapter(adapter);
			spinner_bm.setOnItemSelectedListener(new SpinnerSelectedListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	class SpinnerSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// groupIds is parallel to groupNames, so the same position gives the id of the
			// shown name.
			selectedGroupId = groupIds[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * Returning true keeps the UP event coming after DOWN; the UP branch checks the action alone,
	 * so lifting after sliding off a button still finishes or submits.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			// 触屏返回键中的触发
			case R.id.bt_updatereturn:
				// 更换背景
				v.setBackgroundResource(R.drawable.btn_return);
				break;
			// 触屏添加按钮，背景更换
			case R.id.bt_updateadd:
				// 更换背景
				v.setBackgroundResource(R.drawable.long_btn1);
				break;
			default:
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			// 触屏点击更新人员里面的返回键,背景更换按下后的效果
			case R.id.bt_updatereturn:
				// 更换背景
				v.setBackgroundResource(R.drawable.btn_return1);
				this.finish();
				break;
			// 触屏点击添加按钮并对其进行输入有效性判断
			case R.id.bt_updateadd:
				// 更换背景
				v.setBackgroundResource(R.drawable.long_btn);
				update();
				break;
			default:
				break;
			}
		}
		return true;

	}

	private void update() {
		// 获取输入信息
		String name = et_oaname.getText().toString().trim();
		// Because of trim(), a name made only of spaces is rejected as well.
		if (name == null || name.equals("")) {
			ToastUtil.show(UpdateAcitivty.this, "请填写姓名");
		} else {
			progressdialog = new ProgressDialog(this);
			progressdialog.setTitle("温馨提示");
			progressdialog.setMessage("正在提交...");
			progressdialog.setCancelable(false);
			progressdialog.show();

			// The role id becomes a string by concatenation, e.g. 3 becomes "3".
			AddygRunnable updateRunnable = new AddygRunnable(name,
					selectedGroupId, zhiweiid + "");
			Thread thread = new Thread(updateRunnable);
			thread.start();
		}
	}

	class AddygRunnable implements Runnable {
		/**
		 * Built when update() constructs this runnable on the UI thread, so handleMessage runs on
		 * the main looper and may touch the dialog and finish the activity.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressdialog.dismiss();
				try {
					// Only a body of exactly "0" counts as success; any other text shows the
					// failure toast, and the null sent for a non-200 status throws here and lands
					// in the catch, which dismisses the dialog without a toast.
					if (((String) msg.obj).equals("0")) {
						ToastUtil.show(UpdateAcitivty.this, "修改成功");
						progressdialog.dismiss();
						Intent intent = new Intent();
						// Result code 0 with an empty intent is handed back to the launching
						// screen before this one finishes.
						setResult(0, intent);
						finish();
					} else {
						ToastUtil.show(UpdateAcitivty.this, "修改失败");
						progressdialog.dismiss();
					}
				} catch (Exception ex) {
					progressdialog.dismiss();
					ex.printStackTrace();
				}

			}
		};

		String name, vehgroupid, zhiweiid;

		public AddygRunnable(String name, String vehgoupid, String zhiweiid) {
			this.name = name;
			this.vehgroupid = vehgoupid;
			this.zhiweiid = zhiweiid;
		}

		@Override
		public void run() {
			// Reads the stored device number from the private config preferences; the comparison
			// below stops the request for one fixed number.
			SharedPreferences mySharePreferences = UpdateAcitivty.this
					.getSharedPreferences("com.belriria.gpsmanage.config",
							Activity.MODE_PRIVATE);
			// 本机器编号
			String Sys_BenJiHao = mySharePreferences.getString("benjihao", null);
			// 体验账号无权限
			if (!Sys_BenJiHao.equals("13800000000")) {
				String url = Setting.sys_ip + "/uMUpdateyg";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The id is read from the phone field's current text at send time, not from the
				// intent extra.
				params.add(new BasicNameValuePair("id", et_oaphone.getText()
						.toString()));
				params.add(new BasicNameValuePair("ygname", et_oaname.getText()
						.toString()));

				params.add(new BasicNameValuePair("bmid", vehgroupid));
				params.add(new BasicNameValuePair("pid", zhiweiid));

				HttpPost httpRequest = new HttpPost(url.toString());
				try {
					httpRequest.setEntity(new UrlEncodedFormEntity(params,
							"UTF-8"));
					DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					// Connection and read timeouts are both 10 s, so a stalled request ends in the
					// catch block below.
					defaultHttpClient.getParams().setParameter(
							"http.connection.timeout", 10000);
					defaultHttpClient.getParams().setParameter(
							"http.socket.timeout", 10000);
					HttpResponse httpResponse = defaultHttpClient
							.execute(httpRequest);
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
					// On any exception the thread waits 2 s before the network toast, and no
					// message reaches the handler.
					SystemClock.sleep(2000);
					ToastUtil.show(UpdateAcitivty.this, "网络异常");
					e.printStackTrace();
				} finally {
					progressdialog.dismiss();
				}
			} else {
				ToastUtil.show(UpdateAcitivty.this, "体验账号无权限！");
				progressdialog.dismiss();
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so the fetch thread's messages are handled
	 * there; what 1 carries the JSON body, and any other what (4 is used) shows a retry toast.
	 */
	private Handler message_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String jsonStr = (String) msg.obj;
				init(jsonStr);
				progressdialog.dismiss();
				break;
			default:
				Toast.makeText(UpdateAcitivty.this, "网络不稳定，请重试!",
						Toast.LENGTH_SHORT).show();
				progressdialog.dismiss();
				break;
			}
		}
	};

	class findinfoRunnable implements Runnable {
		public findinfoRunnable() {
		}

		@Override
		public void run() {
			try {
				// 服务器的地址
				URL url = new URL(Setting.sys_ip + "/uMVehicleServlet");
				HttpPost httpRequest = new HttpPost(url.toString());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The user id comes from the shared Setting value, not from the preferences read
				// by the update thread.
				params.add(new BasicNameValuePair("userid",
						Setting.Sys_BenJiHao));
				params.add(new BasicNameValuePair("type", "selectVehicles"));
				httpRequest.setEntity(new UrlEncodedFormEntity(params,
						HTTP.UTF_8));
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				defaultHttpClient.getParams().setParameter(
						"http.connection.timeout", 10000);
				defaultHttpClient.getParams().setParameter(
						"http.socket.timeout", 10000);
				HttpResponse httpResponse = defaultHttpClient
						.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Message msg = new Message();
					msg.obj = strResult;
					msg.what = 1;
					message_handler.sendMessage(msg);
				} else {
					// Non-200 replies and I/O failures both send what 4; MalformedURLException is
					// caught before IOException and, like ParseException, is only logged, so the
					// dialog is then dismissed only by the finally block.
					message_handler.sendEmptyMessage(4);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// The 1.5 s pause delays the retry toast after an I/O failure.
				SystemClock.sleep(1500);
				message_handler.sendEmptyMessage(4);
				e.printStackTrace();
			} finally {
				progressdialog.dismiss();
			}
		}
	}

}
