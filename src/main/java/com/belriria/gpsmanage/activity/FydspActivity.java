/*
 * Shows a paged list of records fetched from a server endpoint, appends the next page when the
 * user pulls up, and opens SpfyActivity with a tapped row's fields. On start a progress dialog is
 * shown and QjdspRunnable sends the request on a background thread; the response reaches the main
 * thread through the handler, where getJsonobj parses it into listfy and binds MyAdapter.
 * onLoadingMore fetches later pages with an AsyncTask and appends them to the same listfy.
 * onActivityResult clears the list, resets curpage to 1 and runs the first-page request again.
 * curpage and allpages are shared by all these paths and are overwritten by every parsed row.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FydspActivity extends Activity implements View.OnClickListener,
		OnRefreshListener {
	public TextView tv_locreturn;
	public RefreshListView list_dsp;
	MyAdapter adapter;
	/**
	 * The only backing list for MyAdapter; both loading paths append to it, and only
	 * onActivityResult clears it.
	 */
	public List<Spfy> listfy = new ArrayList<Spfy>();
	ProgressDialog progressdialog;
	/**
	 * Until a page has been parsed this stays 0, so onLoadingMore's check of 1 < 0 fails and it
	 * reports no more data.
	 */
	int allpages = 0;
	int curpage = 1;
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and getJsonobj can touch views. A what of 1 carries the response body; a what of
	 * 2 means a non-200 status or an IOException. Both cases dismiss the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String jsonstr = (String) msg.obj;
				getJsonobj(jsonstr);
				progressdialog.dismiss();
				break;
			case 2:
				ToastUtil.show(FydspActivity.this, "网络无数据，请重试！");
				progressdialog.dismiss();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_dsp);
		// The adapter must exist before initView starts the request, because getJsonobj later
		// attaches it to the list.
		this.adapter = new MyAdapter(this);
		initView();
	}

	public void initView() {
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		this.list_dsp = (RefreshListView) findViewById(R.id.list_dsp);
		this.tv_locreturn.setOnClickListener(this);
		list_dsp.setOnRefreshListener(this);
		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在加载相关数据信息...");
		progressdialog.setCancelable(false);
		// The dialog cannot be cancelled, so it stays up until the handler or the runnable's
		// finally block dismisses it.
		progressdialog.show();
		QjdspRunnable runnable = new QjdspRunnable();
		Thread thread = new Thread(runnable);
		thread.start();

	}

	/**
	 * Expects a JSON array of objects and turns each object into a Spfy appended to listfy. A
	 * JSONException is printed and any other exception is swallowed; either way the rows parsed
	 * before the failure stay in the list. The adapter and click listener are attached even when
	 * the array is empty or parsing failed. For example, three objects that carry curPage 1 and
	 * allPages 4 add three rows and leave curpage at 1 and allpages at 4.
	 */
	public void getJsonobj(String jsonstr) {
		try {
			JSONArray jsonobj = new JSONArray(jsonstr);
			if (jsonobj.length() > 0) {
				for (int i = 0; i < jsonobj.length(); i++) {
					JSONObject json = jsonobj.getJSONObject(i);
					Spfy spfy = new Spfy();
					spfy.setId(json.getString("id"));
					// Joins the decoded vehgroupname and cph with a dash; for example "A" and "B"
					// become "A-B". URLDecoder turns "+" into a space and %XX escapes into
					// characters.
					spfy.setSqr(URLDecoder.decode(json
							.getString("vehgroupname"), "utf-8")
							+ "-"
							+ URLDecoder.decode(json.getString("cph"), "utf-8"));
					// Keeps the first ten characters of reportTime. A shorter string throws
					// StringIndexOutOfBoundsException, which the generic catch swallows, so
					// parsing of the remaining rows stops.
					spfy.setSqsj(URLDecoder.decode(json.getString("reportTime")
							.substring(0, 10)));
					spfy.setSqlx(json.getString("lx"));
					spfy.setSqsm(URLDecoder
							.decode(json.getString("explain")));
					spfy.setHotelmoney(json.getString("hotelmoney"));
					spfy.setTrafficMoney(json.getString("trafficMoney"));
					spfy.setTravelAllowance(json.getString("travelAllowance"));
					spfy.setOtherMoney(json.getString("otherMoney"));
					spfy.setFylx(URLDecoder.decode((json.getString("leixing"))));
					spfy.setMoney(json.getString("money"));
					spfy.setCcdd(URLDecoder.decode((json.getString("travelPalce"))));
					spfy.setSpjg(json.getString("ispass"));
					// Every row overwrites these, so the values from the last row in the array are
					// the ones kept.
					curpage = json.getInt("curPage");
					allpages = json.getInt("allPages");
					listfy.add(spfy);
				}
			} else {
				ToastUtil.show(this, "该账号无对应数据！");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		list_dsp.setAdapter(adapter);
		list_dsp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list has a header row, so positions are shifted by one
				String itemId = listfy.get(position - 1).getId();
				Intent intent = new Intent();
				intent.putExtra("id", itemId);
				intent.putExtra("sqr", listfy.get(position - 1).getSqr());
				intent.putExtra("sqsj", listfy.get(position - 1).getSqsj());
				intent.putExtra("sqlx", listfy.get(position - 1).getSqlx());
				intent.putExtra("sqsm", listfy.get(position - 1).getSqsm());
				intent.putExtra("Hotelmoney", listfy.get(position - 1)
						.getHotelmoney());
				intent.putExtra("TrafficMoney", listfy.get(position - 1)
						.getTrafficMoney());
				intent.putExtra("TravelAllowance", listfy.get(position - 1)
						.getTravelAllowance());
				intent.putExtra("OtherMoney", listfy.get(position - 1)
						.getOtherMoney());
				intent.putExtra("Fylx", listfy.get(position - 1).getFylx());
				intent.putExtra("Money", listfy.get(position - 1).getMoney());
				intent.putExtra("Ccdd", listfy.get(position - 1).getCcdd());
				intent.setClass(FydspActivity.this, SpfyActivity.class);
				// Request code 0 is what onActivityResult checks for. A result code of 0 equals
				// Activity.RESULT_CANCELED, so the list reloads whenever SpfyActivity finishes
				// without setting another result, including on a back press.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_locreturn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads listfy directly instead of holding a copy, so the list must be changed and
	 * notifyDataSetChanged called on the main thread. getItemId returns 0 for every row, which is
	 * why the click listener works from the position.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;

		@Override
		public int getCount() {
			return listfy.size();
		}

		@Override
		public Object getItem(int position) {
			return listfy.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold holder;
			// A recycled row already carries its ViewHold in the tag, so a new one is inflated and
			// tagged only when convertView is null.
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
			holder.getTx_bz().setText(listfy.get(position).getSqsm());
			// An sqlx of "0" gets the first label and a single "type : amount" line. Any other
			// value gets the second label and a multi-line detail. The zero checks below compare
			// strings, so "0.0" or "00" would still be shown. For example, hotel "200" with the
			// other three fields "0" gives "出差地点：X\n住宿费用：200".
			if (listfy.get(position).getSqlx().equals("0")) {
				holder.getTx_lx().setText("日常费用");
				holder.getTx_xq().setText(
						listfy.get(position).getFylx() + " : "
								+ listfy.get(position).getMoney());
			} else {
				holder.getTx_lx().setText("出差费用");
				String xq = "出差地点：" + listfy.get(position).getCcdd();
				if (!listfy.get(position).getHotelmoney().equals("0")) {
					xq = xq + "\n住宿费用："
							+ listfy.get(position).getHotelmoney();
				}
				if (!listfy.get(position).getTrafficMoney().equals("0")) {
					xq = xq + "\n交通费用："
							+ listfy.get(position).getTrafficMoney();
				}
				if (!listfy.get(position).getTravelAllowance().equals("0")) {
					xq = xq + "\n招待费用："
							+ listfy.get(position).getTravelAllowance();
				}
				if (!listfy.get(position).getOtherMoney().equals("0")) {
					xq = xq + "\n其他费用："
							+ listfy.get(position).getOtherMoney();
				}
				holder.getTx_xq().setText(xq);
			}
			return convertView;
		}

		public MyAdapter(Context context) {
			this.context = context;
		}
	}

	/**
	 * The getters call findViewById on every access instead of caching; the fields only remember
	 * the last lookup.
	 */
	public class ViewHold {
		private TextView tx_name;
		private TextView tx_time;
		private TextView tx_lx;
		private TextView tx_xq;
		private TextView tx_bz;
		private View baseview;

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

	/**
	 * Runs on a plain thread. The user id is read from the "benjihao" preference and is null when
	 * that preference is absent. MalformedURLException, UnsupportedEncodingException and
	 * ClientProtocolException post no message, so on those paths only the finally block dismisses
	 * the dialog.
	 */
	class QjdspRunnable implements Runnable {

		@Override
		public void run() {
			SharedPreferences spf = getSharedPreferences(
					"com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			String userid = spf.getString("benjihao", null);
			String result = null;
			URL url;
			try {
				// The endpoint is built from Setting.sys_ip, and both this runnable and
				// onLoadingMore use the same path.
				url = new URL(Setting.sys_ip + "/uMCostServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", "select"));
				params.add(new BasicNameValuePair("ispass", "0"));
				// On the first load and on a reload from onActivityResult this sends 1.
				params.add(new BasicNameValuePair("curPage", curpage + ""));
				params.add(new BasicNameValuePair("userid", userid));
				httpRequest
						.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				// Connection and socket timeouts are both 10000 ms. A timeout surfaces as an
				// IOException, which posts what 2.
				defaultHttpClient.getParams().setParameter(
						"http.connection.timeout", 10000);
				// 设置传输超时时间
				defaultHttpClient.getParams().setParameter(
						"http.socket.timeout", 10000);
				HttpResponse httpResponse = defaultHttpClient
						.execute(httpRequest);
				// Only status 200 counts as success; any other status posts what 2 without reading
				// the body.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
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
				// Runs on every path, including after a message has already been posted, so the
				// dialog is dismissed here as well as in the handler.
				progressdialog.dismiss();
			}
		}
	}

	@Override
	public void onDownPullRefresh() {
		// A pull-down only hides the header; it does not reload or clear the list.
		list_dsp.hideHeaderView();
	}

	@Override
	public void onLoadingMore() {
		// curpage is incremented before the request, so the request asks for the next page; with
		// curpage 1 and allpages 3 it sends curPage 2.
		if (curpage < allpages) {
			curpage++;
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					// Runs off the main thread. Any exception, or a status other than 200, leaves
					// result null, which onPostExecute treats as a failure.
					String result = null;
					SharedPreferences spf = getSharedPreferences(
							"com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
					String userid = spf.getString("benjihao", null);
					URL url;
					try {
						url = new URL(Setting.sys_ip + "/uMCostServlet");
						HttpPost httpRequest = new HttpPost(url.toString());
						List<NameValuePair> params1 = new ArrayList<NameValuePair>();
						params1.add(new BasicNameValuePair("type", "select"));
						params1.add(new BasicNameValuePair("ispass", "0"));
						params1.add(new BasicNameValuePair("curPage",
								curpage + ""));
						params1.add(new BasicNameValuePair("userid", userid));
						httpRequest.setEntity(new UrlEncodedFormEntity(params1,
								"UTF-8"));
						DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
						defaultHttpClient.getParams().setParameter(
								"http.connection.timeout", 10000);
						// 设置传输超时时间
						defaultHttpClient.getParams().setParameter(
								"http.socket.timeout", 10000);
						HttpResponse httpResponse = defaultHttpClient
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

				@Override
				protected void onPostExecute(String result) {
					// result is null when the request failed or returned a non-200 status. In that
					// case the page counter steps back, so the next pull-up asks for the same page.
					if (result == null) {
						curpage--;
						ToastUtil.show(FydspActivity.this, "网络无数据，请重试！");
						list_dsp.hideFooterView();
						return;
					}
					// Uses the same field mapping as getJsonobj, but appends to the list already
					// bound to the adapter. Because of that, only notifyDataSetChanged is needed
					// here, not setAdapter.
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
								spfy.setSqsj(URLDecoder.decode(json.getString(
										"reportTime").substring(0, 10)));
								spfy.setSqlx(json.getString("lx"));
								spfy.setSqsm(URLDecoder.decode(json.getString("explain")));
								spfy.setHotelmoney(json.getString("hotelmoney"));
								spfy.setTrafficMoney(json
										.getString("trafficMoney"));
								spfy.setTravelAllowance(json
										.getString("travelAllowance"));
								spfy.setOtherMoney(json.getString("otherMoney"));
								spfy.setFylx(URLDecoder.decode((json
										.getString("leixing"))));
								spfy.setMoney(json.getString("money"));
								spfy.setCcdd(URLDecoder.decode((json
										.getString("travelPalce"))));
								spfy.setSpjg(json.getString("ispass"));
								curpage = json.getInt("curPage");
								allpages = json.getInt("allPages");
								listfy.add(spfy);
							}
						} else {
							ToastUtil.show(FydspActivity.this, "该账号无对应数据！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
					}
					// Runs after both a successful parse and a swallowed parse error, so rows
					// added before an error still appear.
					adapter.notifyDataSetChanged();
					list_dsp.hideFooterView();
				}
			}.execute();
		} else {
			// Reached when curpage has caught up with allpages, and also before any page has
			// loaded, while allpages is still 0.
			ToastUtil.show(FydspActivity.this, "无更多数据");
			list_dsp.hideFooterView();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request started from the row click, returning code 0, triggers a reload; any
		// other result leaves the list as it is.
		if (requestCode == 0 && resultCode == 0) {
			// The list is cleared and the adapter notified before the reload, so the old rows
			// disappear while the fetch runs. curpage is reset so the runnable requests the first
			// page again. No progress dialog is shown for this reload.
			listfy.clear();
			adapter.notifyDataSetChanged();
			curpage = 1;
			QjdspRunnable runnable = new QjdspRunnable();
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}
}
