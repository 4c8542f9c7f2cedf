/*
 * Lists the messages pushed to this user, fetched once in onCreate from getPushMsgServlet on a
 * background thread. The handler decodes the JSON array into Message1 objects in list, which
 * MyAdapter reads directly, and then refreshes the view. Tapping a row opens MessageitActivity
 * with that message's id and closes this screen.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.pojo.Message1;
import com.belriria.gpsmanager.util.HttpRequestUtil;
import com.belriria.gpsmanager.util.RowAdapter;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：消息记录，公司推送的消息列表，点击查看详情
 */
public class XxjlActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public Button btn_return;
	public ListView list_xxjl;
	/**
	 * Shared with MyAdapter, which binds from this same list, so new items appear after
	 * notifyDataSetChanged.
	 */
	public List<Message1> list = new ArrayList<Message1>();
	MyAdapter adapter = new MyAdapter();

	// msg.obj 为返回的json字符串，null 表示网络失败
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				ToastUtil.show(XxjlActivity.this, "网络无数据，请重试!");
				// On a network failure the list stays empty and the no-messages toast is skipped.
				return;
			}
			try {
				JSONArray jsonarr = new JSONArray((String) msg.obj);
				for (int i = 0; i < jsonarr.length(); i++) {
					JSONObject jsonobj = jsonarr.getJSONObject(i);
					Message1 message = new Message1();
					message.setMessage_id(jsonobj.getString("id"));
					// Title and content arrive URL-encoded as UTF-8 and are decoded; id and
					// push_time are used as sent.
					message.setMessage_title(URLDecoder.decode(jsonobj.getString("title"), "utf-8"));
					message.setMessage_fssj(jsonobj.getString("push_time"));
					message.setMessage_nr(URLDecoder.decode(jsonobj.getString("content"), "utf-8"));
					list.add(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (list.size() == 0) {
				ToastUtil.show(XxjlActivity.this, "暂无消息记录");
			}
			adapter.notifyDataSetChanged();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xxjl);
		btn_return = (Button) findViewById(R.id.btn_return);
		list_xxjl = (ListView) findViewById(R.id.list_xxjl);
		btn_return.setOnClickListener(this);
		list_xxjl.setAdapter(adapter);
		list_xxjl.setOnItemClickListener(this);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "list"));
		// The user's own phone number is sent as userid.
		params.add(new BasicNameValuePair("userid", Setting.Sys_BenJiHao));
		new Thread() {
			public void run() {
				handler.obtainMessage(1, HttpRequestUtil.httpRequestPost(
						Setting.sys_ip + "/getPushMsgServlet", params)).sendToTarget();
			}
		}.start();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_return) {
			finish();
		}
	}

	// 详情页返回时会重新打开消息记录，所以这里关闭自己
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MessageitActivity.class);
		intent.putExtra("id", list.get(position).getMessage_id());
		startActivity(intent);
		finish();
	}

	/**
	 * Fills an item_xxjl row with the title, push time and content of the message at the same
	 * position in list.
	 */
	class MyAdapter extends RowAdapter<Message1> {
		MyAdapter() {
			super(XxjlActivity.this, XxjlActivity.this.list, R.layout.item_xxjl);
		}

		protected void bind(View view, int position) {
			Message1 message = list.get(position);
			((TextView) view.findViewById(R.id.tv_xxjl_title)).setText(message.getMessage_title());
			((TextView) view.findViewById(R.id.tv_xxjl_data)).setText(message.getMessage_fssj());
			((TextView) view.findViewById(R.id.tv_xxjl_content)).setText(message.getMessage_nr());
		}
	}
}
