/*
 * Shows one page after another of expense records fetched from the servlet at Setting.sys_ip, and
 * lets the user pull in later pages at the list's footer. onCreate builds the adapter, then
 * initView shows a blocking dialog and starts QjdspRunnable on a worker thread; that thread posts
 * the form and hands the response body to handler, which parses it in getJsonobj into listfy and
 * attaches the adapter. onLoadingMore fetches later pages with an AsyncTask that appends to the
 * same listfy. curpage and allpages are shared paging state, rewritten from every parsed record.
 * MyAdapter renders each Spfy as either a daily expense or a travel expense, depending on its sqlx
 * value.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.pojo.Spfy;
import com.belriria.gpsmanager.util.OnRefreshListener;
import com.belriria.gpsmanager.util.RefreshListView;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FywpzActivity extends Activity implements OnClickListener,
		OnRefreshListener {

	/**
	 * Non-cancelable, so it blocks the screen until the first request ends; QjdspRunnable
	 * dismisses it in its finally block on every path.
	 */
	ProgressDialog progressdialog;
	/**
	 * Backing list read directly by MyAdapter; it is only ever appended to here, so each loaded
	 * page lands after the previous ones.
	 */
	public List<Spfy> listfy = new ArrayList<Spfy>();
	public TextView tv_locreturn;
	public RefreshListView list_wpz;
	MyAdapter adapter;
	/**
	 * Starting at 0 makes onLoadingMore report no more data until a response has set it, because
	 * the check 1 < 0 fails.
	 */
	int allpages = 0;
	/**
	 * Page number sent with each request; 1 for the first load.
	 */
	int curpage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wpz);
		// Built before the request starts so that getJsonobj, run later on the main thread, has an
		// adapter to attach.
		adapter = new MyAdapter(this);
		initView();
	}

	public void initView() {
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		list_wpz = (RefreshListView) findViewById(R.id.list_wpz);
		tv_locreturn.setOnClickListener(this);
		list_wpz.setOnRefreshListener(this);
		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在加载相关数据信息...");
		progressdialog.setCancelable(false);
		progressdialog.show();

		QjdspRunnable runnable = new QjdspRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}

	// 1: response received, 2: network error
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String jsonstr = (String) msg.obj;
				getJsonobj(jsonstr);
				break;
			case 2:
				ToastUtil.show(FywpzActivity.this, "网络连接错误！");
				break;
			}
		}
	};

	/**
	 * Expects a JSON array of objects, one per record. For example, vehgroupname "Team%201" and
	 * cph "AB123" give sqr "Team 1-AB123". Any missing key or bad value stops the loop in a catch,
	 * keeping the records added before it; an empty array only shows a toast.
	 */
	public void getJsonobj(String jsonstr) {
		try {
			JSONArray jsonobj = new JSONArray(jsonstr);
			if (jsonobj.length() > 0) {
				for (int i = 0; i < jsonobj.length(); i++) {
					JSONObject json = jsonobj.getJSONObject(i);
					Spfy spfy = new Spfy();
					spfy.setId(json.getString("id"));
					spfy.setSqr(URLDecoder.decode(json
							.getString("vehgroupname"), "utf-8")
							+ "-"
							+ URLDecoder
									.decode(json.getString("cph"), "utf-8"));
					// Keeps the first ten characters of reportTime; a shorter string throws, and
					// the generic catch ends the loop.
					spfy.setSqsj(URLDecoder.decode(json.getString("reportTime")
							.substring(0, 10)));
					spfy.setSqlx(json.getString("lx"));
					spfy.setSqsm(URLDecoder.decode(json.getString("explain")));
					spfy.setHotelmoney(json.getString("hotelmoney"));
					spfy.setTrafficMoney(json.getString("trafficMoney"));
					spfy.setTravelAllowance(json.getString("travelAllowance"));
					spfy.setOtherMoney(json.getString("otherMoney"));
					spfy.setFylx(URLDecoder.decode(json.getString("leixing")));
					spfy.setMoney(json.getString("money"));
					spfy.setCcdd(URLDecoder.decode(json.getString("travelPalce")));
					spfy.setSpjg(json.getString("ispass"));
					// Overwritten by every record, so the last record's curPage and allPages are
					// the ones kept.
					curpage = json.getInt("curPage");
					allpages = json.getInt("allPages");
					listfy.add(spfy);
				}
			} else {
				ToastUtil.show(FywpzActivity.this, "该账号无对应数据！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		// Runs even after a parse failure, so the list shows whatever records were added.
		list_wpz.setAdapter(adapter);
		list_wpz.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	/**
	 * Runs off the main thread, so it reaches the UI only through handler, apart from the dialog
	 * dismissal in finally.
	 */
	class QjdspRunnable implements Runnable {
		public QjdspRunnable() {
		}

		public void run() {
			SharedPreferences sharedPreferences = getSharedPreferences(
					"com.belriria.gpsmanage.config", Activity.MODE_PRIVATE);
			// Null when no value has been stored under this key; it is still sent as the userid
			// field.
			String userid = sharedPreferences.getString("benjihao", null);
			URL url;
			try {
				url = new URL(Setting.sys_ip + "/uMCostServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", "select"));
				params.add(new BasicNameValuePair("ispass", "2"));
				// Read when the request is built, so it reflects any page number set by an earlier
				// response.
				params.add(new BasicNameValuePair("curPage", curpage + ""));
				params.add(new BasicNameValuePair("userid", userid));

				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				DefaultHttpClient httpclient = new DefaultHttpClient();
				// Ten-second connect and read limits; a timeout arrives as an IOException and is
				// reported as message 2.
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// Any status other than 200 is reported as a network error without reading the
				// body.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils
							.toString(httpResponse.getEntity());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(2);
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			} finally {
				progressdialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_locreturn:
			finish();
			break;
		}
	}

	/**
	 * Reads listfy on every call, so changes to the list appear after notifyDataSetChanged or
	 * setAdapter.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return listfy.size();
		}

		public Object getItem(int position) {
			return listfy.get(position);
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its ViewHold in the view tag; a new row is inflated and tagged
			// once.
			ViewHold holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_fysp, null);
				holder = new ViewHold(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHold) convertView.getTag();
			}
			holder.getTx_name().setText(listfy.get(position).getSqr());
			holder.getTx_time().setText(listfy.get(position).getSqsj());
			// Only the exact string "0" counts as a daily expense. Any other value takes the
			// travel branch, which starts with the destination and adds a line for each cost that
			// is not the exact string "0", so "0.0" is still shown. Hotel "200", traffic "0",
			// allowance "50" and other "0" give the destination plus two lines.
			if (listfy.get(position).getSqlx().equals("0")) {
				holder.getTx_lx().setText("日常费用");
				holder.getTx_xq().setText(
						listfy.get(position).getFylx() + " : "
								+ listfy.get(position).getMoney());
			} else {
				holder.getTx_lx().setText("出差费用");
				String xq = "出差地点：" + listfy.get(position).getCcdd();
				if(!listfy.get(position).getHotelmoney().equals("0"))
					xq = xq + "\n住宿费用：" + listfy.get(position).getHotelmoney();
				if(!listfy.get(position).getTrafficMoney().equals("0"))
					xq = xq + "\n交通费用：" + listfy.get(position).getTrafficMoney();
				if(!listfy.get(position).getTravelAllowance().equals("0"))
					xq = xq + "\n招待费用：" + listfy.get(position).getTravelAllowance();
				if(!listfy.get(position).getOtherMoney().equals("0"))
					xq = xq + "\n其他费用：" + listfy.get(position).getOtherMoney();
				holder.getTx_xq().setText(xq);
			}
			return convertView;
		}
	}

	/**
	 * Each getter looks its view up again in baseview on every call and stores the result in the
	 * matching field.
	 */
	public class ViewHold {
		private View baseview;
		private TextView tx_name;
		private TextView tx_time;
		private TextView tx_lx;
		private TextView tx_xq;
		private TextView tx_bz;

		public ViewHold(View baseview) {
			this.baseview = baseview;
		}

		public TextView getTx_name() {
			tx_name = (TextView) baseview.findViewById(R.id.wspfy_sqr);
			return tx_name;
		}

		public TextView getTx_time() {
			tx_time = (TextView) baseview.findViewById(R.id.wspfy_sqsj);
			return tx_time;
		}

		public TextView getTx_lx() {
			tx_lx = (TextView) baseview.findViewById(R.id.wspfy_sqlx);
			return tx_lx;
		}

		public TextView getTx_xq() {
			tx_xq = (TextView) baseview.findViewById(R.id.wspfy_sqxq);
			return tx_xq;
		}

		public TextView getTx_bz() {
			tx_bz = (TextView) baseview.findViewById(R.id.wspfy_fybz);
			return tx_bz;
		}
	}

	@Override
	public void onDownPullRefresh() {
		// Only closes the header; no data is reloaded and listfy is left as it is.
		list_wpz.hideHeaderView();
	}

	@Override
	public void onLoadingMore() {
		// curpage is incremented before the request so the next page is asked for, then replaced
		// by the server's curPage. A failed request leaves result null, so curpage steps back, the
		// error toast shows and the footer is hidden.
		if (curpage < allpages) {
			curpage++;
			new AsyncTask<String, Void, String>() {

				@Override
				protected void onPostExecute(String result) {
					// doInBackground returns null on any exception or non-200 status, so this
					// branch covers every failed request.
					if (result == null) {
						curpage--;
						ToastUtil.show(FywpzActivity.this, "网络连接错误！");
						list_wpz.hideFooterView();
						return;
					}
					try {
						JSONArray jsonobj = new JSONArray(result);
						if (jsonobj.length() > 0) {
							for (int i = 0; i < jsonobj.length(); i++) {
								JSONObject json = jsonobj.getJSONObject(i);
								Spfy spfy = new Spfy();
								spfy.setId(json.getString("id"));
								spfy.setSqr(URLDecoder.decode(json
										.getString("vehgroupname"), "utf-8")
										+ "-"
										+ URLDecoder.decode(json
												.getString("cph"), "utf-8"));
								spfy.setSqsj(URLDecoder
										.decode(json.getString("reportTime")
												.substring(0, 10)));
								spfy.setSqlx(json.getString("lx"));
								spfy.setSqsm(URLDecoder.decode(json
										.getString("explain")));
								spfy.setHotelmoney(json.getString("hotelmoney"));
								spfy.setTrafficMoney(json.getString("trafficMoney"));
								spfy.setTravelAllowance(json.getString("travelAllowance"));
								spfy.setOtherMoney(json.getString("otherMoney"));
								spfy.setFylx(URLDecoder.decode(json.getString("leixing")));
								spfy.setMoney(json.getString("money"));
								spfy.setCcdd(URLDecoder.decode(json.getString("travelPalce")));
								spfy.setSpjg(json.getString("ispass"));
								// Same rule as the first load: the last record decides the page
								// state used for the next request.
								curpage = json.getInt("curPage");
								allpages = json.getInt("allPages");
								listfy.add(spfy);
							}
						} else {
							ToastUtil.show(FywpzActivity.this, "该账号无对应数据！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
					}
					// Runs even after a parse failure, so any records appended before it are
					// shown.
					adapter.notifyDataSetChanged();
					list_wpz.hideFooterView();
				}

				@Override
				protected String doInBackground(String... params) {
					String result = null;
					URL url;
					SharedPreferences sharedPreferences = getSharedPreferences(
							"com.belriria.gpsmanage.config",
							Activity.MODE_PRIVATE);
					String userid = sharedPreferences
							.getString("benjihao", null);
					try {
						url = new URL(Setting.sys_ip + "/uMCostServlet");
						HttpPost httpRequest = new HttpPost(url.toString());
						List<NameValuePair> params1 = new ArrayList<NameValuePair>();
						params1.add(new BasicNameValuePair("type", "select"));
						params1.add(new BasicNameValuePair("ispass", "2"));
						// curpage was already incremented on the main thread before execute, so
						// this sends the next page number.
						params1.add(new BasicNameValuePair("curPage", curpage
								+ ""));
						params1.add(new BasicNameValuePair("userid", userid));

						httpRequest.setEntity(new UrlEncodedFormEntity(params1,
								"UTF-8"));
						DefaultHttpClient httpclient = new DefaultHttpClient();
						httpclient.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
						httpclient.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 10000);
						HttpResponse httpResponse = httpclient
								.execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							result = EntityUtils.toString(httpResponse
									.getEntity());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

			}.execute();
		} else {
			ToastUtil.show(this, "无更多数据");
			list_wpz.hideFooterView();
		}
	}
}
