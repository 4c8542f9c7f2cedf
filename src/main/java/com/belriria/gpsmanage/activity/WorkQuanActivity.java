/*
 * Shows the company feed in a pull-to-refresh list, one server page at a time. load posts curpage
 * and the user's phone number on a background thread. The handler parses the returned JSON through
 * getJsonobj into listre and refreshes the adapter. onLoadingMore asks for the next page while
 * curpage is below allpages, so later pages are appended after earlier ones.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.adapter.Adapter;
import com.belriria.gpsmanage.pojo.Workspace;
import com.belriria.gpsmanager.util.HttpRequestUtil;
import com.belriria.gpsmanager.util.OnRefreshListener;
import com.belriria.gpsmanager.util.RefreshListView;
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
 * 功能：员工的工作圈，分页显示公司的动态
 */
public class WorkQuanActivity extends Activity implements View.OnClickListener, OnRefreshListener {
	public Button btn_return;
	public RefreshListView list_yhht;
	public List<Workspace> listre = new ArrayList<Workspace>();
	Adapter adapter;
	/**
	 * Total page count from the server. It stays 0 until the first reply, so asking for more
	 * before then only shows the no-more-data toast.
	 */
	int allpages = 0;
	/**
	 * 1-based page number, overwritten by the curPage value of each reply.
	 */
	int curpage = 1;

	// msg.obj 为返回的json字符串，null 表示网络失败
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				ToastUtil.show(WorkQuanActivity.this, "网络不稳定，请重试！");
			} else {
				getJsonobj((String) msg.obj);
			}
			// Runs on failure too, so the load-more footer always closes once a reply or a failure
			// arrives.
			adapter.notifyDataSetChanged();
			list_yhht.hideFooterView();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_workquan);
		btn_return = (Button) findViewById(R.id.btn_return);
		list_yhht = (RefreshListView) findViewById(R.id.list_yhht);
		btn_return.setOnClickListener(this);
		list_yhht.setOnRefreshListener(this);
		adapter = new Adapter(list_yhht, listre, this);
		list_yhht.setAdapter(adapter);
		load();
	}

	/** 加载 curpage 页 */
	void load() {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("curPage", curpage + ""));
		params.add(new BasicNameValuePair("phone", Setting.Sys_BenJiHao));
		new Thread() {
			public void run() {
				handler.obtainMessage(1, HttpRequestUtil.httpRequestPost(
						Setting.sys_ip + "/uMselecttalkServlet", params)).sendToTarget();
			}
		}.start();
	}

	/** 解析一页动态，追加到列表 */
	public void getJsonobj(String result) {
		try {
			JSONArray jsonarr = new JSONArray(result);
			for (int i = 0; i < jsonarr.length(); i++) {
				JSONObject jsonobj = jsonarr.getJSONObject(i);
				Workspace ws = new Workspace();
				String content = URLDecoder.decode(jsonobj.getString("content"), "utf-8");
				// The server sends "no" for an empty text, which is shown as blank.
				ws.setContent(content.equals("no") ? "" : content);
				// yyyy-MM-dd HH:mm:ss 显示为 yyyy年MM月dd日
				String[] stimes = jsonobj.getString("time").split("-");
				// Splitting on "-" gives year, month and "dd HH:mm:ss", whose first two characters
				// are the day.
				ws.setTime(stimes[0] + "年" + stimes[1] + "月" + stimes[2].substring(0, 2) + "日");
				ws.setImg(jsonobj.getString("img"));
				ws.setCph(URLDecoder.decode(jsonobj.getString("cph"), "utf-8"));
				ws.setId(jsonobj.getString("id"));
				ws.setZan(jsonobj.getString("zan"));
				ws.setPin(jsonobj.getString("pin"));
				listre.add(ws);
				// Every item carries the paging values, so the last item's values are kept; an
				// empty array leaves curpage and allpages unchanged.
				curpage = jsonobj.getInt("curPage");
				allpages = jsonobj.getInt("allPages");
			}
			// Counts all items loaded so far, so the toast appears only when nothing has been
			// loaded at all.
			if (listre.size() == 0) {
				ToastUtil.show(this, "本用户没有相关数据信息！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_return) {
			finish();
		}
	}

	public void onDownPullRefresh() {
		// Only closes the header; pulling down does not reload.
		list_yhht.hideHeaderView();
	}

	public void onLoadingMore() {
		// For example, curpage 2 with allpages 3 loads page 3; at 3 of 3 nothing is requested.
		if (curpage < allpages) {
			curpage++;
			load();
		} else {
			ToastUtil.show(this, "无更多数据");
			list_yhht.hideFooterView();
		}
	}
}
