/*
 * Lists business trips for the number in Setting.Sys_BenJiHao, optionally filtered by a typed
 * address, and returns the chosen trip to the calling activity. initInfo starts a glccRunable
 * worker that posts the query to travelServlet. Its reply comes back through handler, which then
 * calls getJsondata to parse the JSON array into list and bind a MyAdapter. Each load shows a
 * cancellable progress dialog whose cancel button clears runnable, so that load's reply is
 * dropped. Back and row selection both finish with result code 0, but they carry different extra
 * keys.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.pojo.Chuchai;
import com.belriria.gpsmanager.util.Setting;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class glccActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared by getJsondata, the adapter and the row-click listener; it is cleared before each
	 * load and filled on the main thread.
	 */
	final List<Chuchai> list = new ArrayList<Chuchai>();

	private TextView tv_locreturn;
	private ListView list_chuchai;
	private Button search_chuchai;
	private EditText chuchai_search;
	ProgressDialog progressdialog;
	/**
	 * Worker of the latest load; handler compares each reply with it, and CancelListener sets it
	 * to null.
	 */
	glccRunable runnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationBase.ActivityList.add(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 显示无标题
		setContentView(R.layout.activity_glcc);

		initparams();
		progressdialog = new ProgressDialog(glccActivity.this);
		progressdialog.setTitle("\u6e29\u99a8\u63d0\u793a");
		progressdialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u76f8\u5173\u6570\u636e\u4fe1\u606f...");
		// Pressing the cancel button runs CancelListener. Dismissing with back does not clear
		// runnable, so that load's result still fills the list.
		progressdialog.setCancelable(true);
		progressdialog
				.setButton("\u53d6\u6d88", new CancelListener());
		progressdialog.show();
		list.clear();
		initInfo(Setting.Sys_BenJiHao, "");
	}

	// 初始化参数
	private void initparams() {
		list_chuchai = (ListView) findViewById(R.id.list_chuchai);
		search_chuchai = (Button) findViewById(R.id.serach_chuchai);
		search_chuchai.setOnClickListener(this);
		chuchai_search = (EditText) findViewById(R.id.chuchai_search);
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		tv_locreturn.setOnClickListener(this);

		// Starts non-focusable, so a tap does not focus the field or place a cursor on its own;
		// the touch listener below enables focus on release.
		chuchai_search.setFocusableInTouchMode(false);
		// Returns true for every event, so the EditText's own touch handling never runs. Each
		// release toggles the soft keyboard, so a second tap can hide it again.
		chuchai_search.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					switch (v.getId()) {
					case R.id.chuchai_search:
						// 切换输入法键盘
						((InputMethodManager) getApplication()
								.getSystemService(Context.INPUT_METHOD_SERVICE))
								.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
						EditText edit = (EditText) v;
						edit.setFocusableInTouchMode(true);
						edit.requestFocus();
						edit.setHint("");
						break;
					}
				}
				return true;
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_locreturn:
			// Back label returns result code 0 with empty travelPlace and travelId, the same as
			// the back key in onKeyDown.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("travelPlace", "");
			bundle.putString("travelId", "");
			intent.putExtras(bundle);
			setResult(0, intent);
			this.finish();
			break;
		case R.id.serach_chuchai:
			String detail = chuchai_search.getText().toString();
			// A fresh dialog replaces the field, so later dismiss calls reach this one.
			progressdialog = new ProgressDialog(glccActivity.this);
			progressdialog.setTitle("\u6e29\u99a8\u63d0\u793a");
			progressdialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u76f8\u5173\u6570\u636e\u4fe1\u606f...");
			progressdialog.setCancelable(true);
			progressdialog
					.setButton("\u53d6\u6d88", new CancelListener());
			progressdialog.show();
			// The list is emptied and the adapter notified at once, so old rows disappear while
			// the new query runs. Empty search text sends an empty address, as the first load
			// does.
			list.clear();
			if (list_chuchai.getAdapter() != null) {
				((BaseAdapter) list_chuchai.getAdapter()).notifyDataSetChanged();
			}
			initInfo(Setting.Sys_BenJiHao, detail);
			break;
		default:
			break;
		}
	}

	// 返回键的触发条件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back is consumed here and ends the screen with the same empty result as the back label;
		// other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("travelPlace", "");
			bundle.putString("travelId", "");
			intent.putExtras(bundle);
			setResult(0, intent);
			this.finish();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Expects a JSON array of objects with startTime, backTime, travelPalce and travelId, each
	 * URL-decoded as UTF-8 and appended to list. A parse error stops the loop, but rows already
	 * added stay and the adapter below is still bound; an empty array shows the no-trip toast.
	 */
	public void getJsondata(String content) {

		try {
			JSONArray jsonArray = new JSONArray(content);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				Chuchai chuchai = new Chuchai();
				chuchai.setCfsj(URLDecoder.decode(
						obj.getString("startTime"), "utf-8"));
				chuchai.setFhsj(URLDecoder.decode(
						obj.getString("backTime"), "utf-8"));
				chuchai.setCcdd(URLDecoder.decode(
						obj.getString("travelPalce"), "utf-8"));
				chuchai.setCcid(URLDecoder.decode(
						obj.getString("travelId"), "utf-8"));
				list.add(chuchai);
			}
			if (list.size() == 0) {
				Toast.makeText(glccActivity.this, "\u672c\u673a\u53f7\u7801\u65e0\u51fa\u5dee\u76f8\u5173\u4fe1\u606f", Toast.LENGTH_LONG)
						.show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A new adapter and click listener are installed on every load; both read this same list
		// instance.
		MyAdapter adapter = new MyAdapter(this, list);
		list_chuchai.setAdapter(adapter);
		list_chuchai.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				// The click position indexes list directly, which is why getItemId's constant 0
				// has no effect here.
				String chuchai_ccdd = list.get(position).getCcdd();
				String chuchai_ccid = list.get(position).getCcid();
				// Reuses the intent that started this activity to carry ccdd and ccid back with
				// result code 0.
				Intent intent = glccActivity.this.getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("ccdd", chuchai_ccdd);
				bundle.putString("ccid", chuchai_ccid);
				intent.putExtras(bundle);
				setResult(0, intent);
				glccActivity.this.finish();
			}
		});
	}

	// 调用自定义线程
	public void initInfo(String number, String address) {
		// Replacing runnable makes any earlier worker's reply stale, because handler drops
		// messages whose obj is not this instance.
		runnable = new glccRunable(number, address);
		Thread thread = new Thread(runnable);
		thread.start();
	}

	public class glccRunable implements Runnable {
		private String number;
		private String address;
		private String result;

		public glccRunable(String number, String address) {
			// 设置初始化成员变量
			this.number = number;
			this.address = address;
		}

		public void run() {
			try {
				URL url = new URL(Setting.sys_ip + "/travelServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", "ispass"));
				params.add(new BasicNameValuePair("phone", number));
				// The address is URL-encoded here and the form entity encodes it again, so the
				// server receives it encoded twice; for example, a space becomes '+' and then
				// '%2B'.
				params.add(new BasicNameValuePair("address", URLEncoder.encode(
						address, "utf-8")));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(
						httpClient.getParams(), 10000);
				HttpConnectionParams
						.setSoTimeout(httpClient.getParams(), 10000);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Non-200 and an IOException post code 1.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 得到返回的数据
					result = EntityUtils
							.toString(httpResponse.getEntity());
					// The worker itself goes in obj, so handler can tell whose reply it is and
					// read result from it.
					Message message = new Message();
					message.obj = this;
					message.what = 0;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(1);
				}
			} catch (MalformedURLException e) {
				// These three subclasses of IOException must be caught before it; they only log
				// and post nothing, so the dialog stays up until it is cancelled.
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Code 0 carries the load that got a reply; only the latest load, if not cancelled, fills the
	 * list and dismisses the current dialog. Any other code shows the retry toast and dismisses it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (msg.obj != runnable) {
					break;
				}
				getJsondata(runnable.result);
				progressdialog.dismiss();
				break;
			default:
				Toast.makeText(glccActivity.this, "\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u91cd\u8bd5",
						Toast.LENGTH_LONG).show();
				progressdialog.dismiss();
				break;
			}
		};
	};

	// 自定义监听
	public class CancelListener implements
			android.content.DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {

			// Setting runnable to null is what makes handler ignore the reply that is still
			// pending.
			handler.removeCallbacks(runnable);
			runnable = null;

		}
	}

	/*
	 * ListView适配器
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private List<Chuchai> list_chuchai;
		private LayoutInflater inflater;

		public MyAdapter(Context context, List<Chuchai> list_chuchai) {
			this.context = context;
			this.list_chuchai = list_chuchai;
		}

		public int getCount() {
			return list_chuchai.size();
		}

		public Object getItem(int poition) {
			return list_chuchai.get(poition);
		}

		public long getItemId(int position) {
			// Every row reports id 0, so callers identify rows by position instead.
			return 0;
		}

		/**
		 * Rows are recycled through convertView, with a ViewHolder kept in its tag. The start time
		 * is cut to its first ten characters; for example, a value shaped yyyy-MM-dd HH:mm:ss
		 * shows only yyyy-MM-dd. Each startTime therefore needs at least ten characters, or
		 * substring throws.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.item_glcc, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.getchuchai_ccsj().setText(
					list_chuchai.get(position).getCfsj().substring(0, 10));// 时间
			holder.getchuchai_ccdd().setText(
					list_chuchai.get(position).getCcdd());// 地点
			holder.getchuchai_id().setText(
					list_chuchai.get(position).getCcid());// 编号
			return convertView;
		}

	}

	/**
	 * Holds only the row's root view; each getter looks its TextView up again with findViewById
	 * and overwrites the matching field.
	 */
	public class ViewHolder {
		private View baseView;
		private TextView chuchai_ccsj;
		private TextView chuchai_ccdd;
		private TextView chuchai_ccid;
		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public TextView getchuchai_ccsj() {
			chuchai_ccsj = (TextView) baseView.findViewById(R.id.chuchai_ccsj);
			return chuchai_ccsj;
		}

		public TextView getchuchai_ccdd() {
			chuchai_ccdd = (TextView) baseView.findViewById(R.id.chuchai_ccdd);
			return chuchai_ccdd;
		}
		public TextView getchuchai_id() {
			chuchai_ccid = (TextView) baseView.findViewById(R.id.chuchai_ccid);
			return chuchai_ccid;
		}
	}

}
