/*
 * Adds a staff member. On creation it fills a fixed position spinner, then fetches the
 * vehicle-group list on a worker thread and builds the group spinner from the reply. Submitting
 * checks the name and phone, then posts them with the selected group id and position number from a
 * second worker thread. Each worker passes its response body to a Handler created with the
 * activity, which updates the views. The selection fields written by the spinner listeners are the
 * shared state read at submit time, and a picker screen started for result can pre-fill the name
 * and phone fields.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddrenyuanActivity extends Activity implements OnTouchListener {
	private Spinner spinner_bm;
	private Spinner spinner_ye;
	private Button bt_oaadd;
	private Button bt_oareturn;
	private Button bt_listadd;
	private EditText et_oaphone;
	private EditText et_oaname;
	/**
	 * One dialog field is reused: findinfo and infolode each replace it, and the Handlers and
	 * worker threads dismiss whichever dialog is current.
	 */
	ProgressDialog progressdialog;
	ArrayAdapter<String> adapter;
	String[] groupNames;
	String[] groupIds;
	/**
	 * Null until the group spinner reports a selection; it is sent as the group id as it stands,
	 * so a submit before any selection sends null.
	 */
	String selectedGroupId;
	String selectedPosition;
	/**
	 * One-based position number sent as pid: spinner position 0 gives 1 and position 9 gives 10.
	 * It stays 0 if the listener never fires.
	 */
	int zhiweiid;
	ArrayAdapter<String> adapter1;
	/**
	 * Position labels shown in spinner_ye; the index picked here, plus one, becomes zhiweiid.
	 */
	String zhiwei[] = { " 业务员", " 促销员", " 经理", " 总监", " 大区经理", " 技术员",
			" 主管", " 理货员", " 区域经理", " 商管员" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addrenyuan);
		init();
		findinfo();
	}

	/**
	 * Receives the group-list fetch result. A what of 1 carries the raw JSON body to parse into
	 * the group spinner; the worker sends 4 for a non-200 reply or an IOException, which lands in
	 * default and shows the network toast.
	 */
	private Handler message_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String jsonStr = (String) msg.obj;
				// 解析数据
				init(jsonStr);
				progressdialog.dismiss();
				break;
			default:
				Toast.makeText(AddrenyuanActivity.this, "网络不稳定，请重试!",
						Toast.LENGTH_SHORT).show();
				progressdialog.dismiss();
				break;
			}

		}
	};

	/**
	 * The dialog is shown before the thread starts so it is up while the request runs; it is
	 * non-cancelable, so only a dismiss from the Handler or the worker removes it.
	 */
	private void findinfo() {
		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在获取相关数据信息...");
		progressdialog.setCancelable(false);// 屏蔽返回键
		progressdialog.show();
		findinfoRunnable runnable = new findinfoRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}

	// 从service获取信息
	class findinfoRunnable implements Runnable {

		public findinfoRunnable() {

		}

		@Override
		public void run() {
			URL url;
			try {
				// Posts userid and type=selectVehicles as a UTF-8 form, with 10-second connect and
				// read timeouts.
				url = new URL(Setting.sys_ip + "/uMVehicleServlet");

				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid",
						Setting.Sys_BenJiHao));
				params.add(new BasicNameValuePair("type", "selectVehicles"));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
				HttpResponse httpResponse = defaultHttpClient
						.execute(httpRequest);
				// Only status 200 forwards the body, with what=1; any other status sends what=4,
				// so the Handler shows the retry toast.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Message msg = new Message();
					msg.obj = strResult;
					msg.what = 1;
					message_handler.sendMessage(msg);
				} else {
					message_handler.sendEmptyMessage(4);
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// The 1.5-second pause on this worker thread keeps the dialog up briefly before
				// the failure message is sent.
				SystemClock.sleep(1500);
				message_handler.sendEmptyMessage(4);
				e.printStackTrace();
			} finally {
				progressdialog.dismiss();
			}
		}

	}

	// 初始化控件
	private void init() {
		// Binds the form views and the position spinner. The group spinner is not built here; it
		// waits for the JSON reply and is built in init(String).
		et_oaname = (EditText) findViewById(R.id.et_oaname);
		et_oaphone = (EditText) findViewById(R.id.et_oaphone);
		spinner_ye = (Spinner) findViewById(R.id.spinner_kao);
		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, zhiwei);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_ye.setAdapter(adapter1);
		spinner_ye
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long rowid) {
						selectedPosition = zhiwei[position];
						// Stores both the label and its one-based number; only zhiweiid is read by
						// infolode.
						zhiweiid = position + 1;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		bt_oaadd = (Button) findViewById(R.id.bt_oaadd);
		bt_oareturn = (Button) findViewById(R.id.bt_oareturn);
		// All three buttons use this activity's onTouch instead of click listeners.
		bt_oaadd.setOnTouchListener(this);
		bt_oareturn.setOnTouchListener(this);
		bt_listadd = (Button) findViewById(R.id.bt_listadd);
		bt_listadd.setOnTouchListener(this);
	}

	/**
	 * Expects a JSON array of objects with vehgroupname and vehgroupid. groupNames and
	 * groupIds are parallel, so spinner position i maps to groupIds[i]. An empty array gives an
	 * empty spinner and leaves selectedGroupId null. On JSONException, spinner_bm gets no adapter.
	 */
	public void init(String jsonstr) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonstr);
			groupNames = new String[jsonArray.length()];
			groupIds = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobj = (JSONObject) jsonArray.get(i);
				// Each name is prefixed with a space, like the labels in zhiwei, and URL-decoded
				// before display; the id is kept as received.
				groupNames[i] = " "
						+ URLDecoder.decode(jsonobj.getString("vehgroupname"));
				groupIds[i] = jsonobj.getString("vehgroupid");
			}
			spinner_bm = (Spinner) findViewById(R.id.spinner_bm);
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, groupNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_bm.setAdapter(adapter);
			spinner_bm.setOnItemSelectedListener(new SpinnerSelectedListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 使用数组形式操作
	class SpinnerSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 indexes groupIds directly, which relies on the adapter being built from
			// groupNames in the same order.
			selectedGroupId = groupIds[arg2];
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touch-down only swaps in the pressed background; the action runs on ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			// Return opens ReYanGuanLiActivity and finishes this screen, instead of popping back
			// to whatever screen was before.
			case R.id.bt_oareturn:
				v.setBackgroundResource(R.drawable.btn_return);
				break;
			case R.id.bt_oaadd:
				v.setBackgroundResource(R.drawable.long_btn1);
				break;
			case R.id.bt_listadd:
				v.setBackgroundResource(R.drawable.long_btn1);
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.bt_oareturn:
				v.setBackgroundResource(R.drawable.btn_return1);
				Intent intentback = new Intent(AddrenyuanActivity.this,
						ReYanGuanLiActivity.class);
				startActivity(intentback);
				finish();
				break;
			case R.id.bt_oaadd:
				v.setBackgroundResource(R.drawable.long_btn);
				infolode();
				break;
			case R.id.bt_listadd:
				v.setBackgroundResource(R.drawable.long_btn);
				Intent intent = new Intent(AddrenyuanActivity.this,
						AddlistActivity.class);
				// Request code 1 is the one onActivityResult checks to copy the picked name and
				// phone into the form.
				startActivityForResult(intent, 1);
				break;
			}
		}
		// Returning true consumes every touch on these views, so they get no click handling
		// elsewhere.
		return true;
	}

	// 添加员工提交
	private void infolode() {
		// Both fields are trimmed first, so input that is only spaces counts as empty.
		String name = et_oaname.getText().toString().trim();
		String tel = et_oaphone.getText().toString().trim();
		if (name == null || name.equals("")) {
			showToast("请填写姓名");
			return;
		}
		// Rejects fewer than 11 characters after trimming; the content and any extra length are
		// not checked.
		if (tel == null || tel.length() < 11) {
			showToast("请填写11位手机号码");
			return;
		}
		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在提交...");
		progressdialog.setCancelable(false);// 屏蔽返回键
		progressdialog.show();
		// The group id and position are read at this moment and copied into the runnable, so later
		// spinner changes do not affect a request in flight.
		AddygRunnable updateRunnable = new AddygRunnable(name, tel,
				selectedGroupId, zhiweiid + "");
		Thread thread = new Thread(updateRunnable);
		thread.start();
	}

	class AddygRunnable implements Runnable {
		String name, tel, vehgroupid, zhiweiid;

		public AddygRunnable(String name, String tel, String vehgoupid,
				String zhiweiid) {
			this.name = name;
			this.tel = tel;
			this.vehgroupid = vehgoupid;
			this.zhiweiid = zhiweiid;
		}

		@Override
		public void run() {
			String url = Setting.sys_ip + "/uMaddygServlet";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			SharedPreferences sharedPreferences = getSharedPreferences(
					"com.belriria.gpsmanage.config", Activity.MODE_PRIVATE);
			// The tel parameter normally comes from Setting.Sys_BenJiHao, but one specific number
			// stored in the config preferences is replaced by another fixed number.
			String benjihao = sharedPreferences.getString("benjihao", null);
			// 特定本机号以另一号码提交
			if (benjihao.equals("13800000001")) {
				params.add(new BasicNameValuePair("tel", "13800000002"));
			} else {
				params.add(new BasicNameValuePair("tel", Setting.Sys_BenJiHao));
			}
			params.add(new BasicNameValuePair("phonename", name));
			params.add(new BasicNameValuePair("ygtel", tel));
			params.add(new BasicNameValuePair("id", vehgroupid));
			params.add(new BasicNameValuePair("pid", zhiweiid));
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
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Message message = new Message();
					message.obj = strResult;
					// The message has no what code; the Handler tells outcomes apart only by the
					// body string, or by a null obj for a non-200 reply.
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.obj = null;
					handler.sendMessage(message);
				}

			} catch (Exception e) {
				// Any failure waits 2 seconds, then shows the toast through runOnUiThread, because
				// a Toast must be shown on the UI thread and this code runs on the worker.
				SystemClock.sleep(2000);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("网络异常");
					}
				});
				e.printStackTrace();
			} finally {
				progressdialog.dismiss();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reply codes: "0" sets result code 0 and closes the screen, "1" is a failure, "2"
			// means the phone already exists, and any other string shows the staff limit reached
			// message.
			progressdialog.dismiss();
			try {
				String json = (String) msg.obj;
				if (json.equals("0")) {
					showToast("添加成功");
					Intent intent = new Intent();
					AddrenyuanActivity.this.setResult(0, intent);
					progressdialog.dismiss();
					AddrenyuanActivity.this.finish();
				} else if (json.equals("1")) {
					showToast("添加失败");
					progressdialog.dismiss();
				} else if (json.equals("2")) {
					showToast("该手机号码已经存在");
					progressdialog.dismiss();
				} else {
					showToast("购买人数已经达到上限");
					progressdialog.dismiss();
				}
			} catch (Exception ex) {
				progressdialog.dismiss();
				ex.printStackTrace();
			}
		}
	};

	private void showToast(String string) {
		Toast.makeText(AddrenyuanActivity.this, string, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only the picker's reply (request 1, result 0) and reads the extras "name" and
		// "phone" from it into the two fields.
		if (requestCode == 1 && resultCode == 0) {
			String name = data.getStringExtra("name");
			String tel = data.getStringExtra("phone");
			et_oaname.setText(name);
			et_oaphone.setText(tel);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on key-down the same way as the return button. Other key events and back
		// key-up go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent intentback = new Intent(AddrenyuanActivity.this,
						ReYanGuanLiActivity.class);
				startActivity(intentback);
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
