/*
 * Shows a paged list of approved travel records fetched from the server. initView shows a blocking
 * progress dialog and starts QjdspRunnable on a new thread. That thread posts the form fields
 * type, ispass, curPage and userid, and hands the reply to the main-thread handler. getJsonobj
 * then parses the JSON array into Spcc rows in listcc and binds MyAdapter. Pulling up calls
 * onLoadingMore, which fetches the next page in an AsyncTask and appends it to the same listcc.
 * Both paths share curpage and allpages and reset them from each parsed row.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.pojo.Spcc;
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

/**
 * 差旅已批准详情
 * 
 */
public class CcypzActivity extends Activity implements View.OnClickListener,
		OnRefreshListener {

	public TextView tv_locreturn;
	public RefreshListView list_ypz;
	/**
	 * Backs MyAdapter directly: both load paths append to it, and nothing in this class removes
	 * rows.
	 */
	public List<Spcc> listcc=new ArrayList<Spcc>();
	MyAdapter adapter;
	/**
	 * Stays zero until a reply is parsed, so a pull-up before the first load finishes, or after it
	 * fails, goes to the no-more-data branch.
	 */
	int allpages=0;
	/**
	 * The page the next request asks for. It starts at 1, onLoadingMore raises it before the
	 * request, and it is then overwritten with the server's curPage.
	 */
	int curpage=1;
	ProgressDialog progressdialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ypz);
		
		// getJsonobj replaces this instance with a new one; both read the same listcc.
		adapter=new MyAdapter(CcypzActivity.this);
		initView();
	}

	/**
	 * 获取组件
	 */
	public void initView() {
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		list_ypz = (RefreshListView) findViewById(R.id.list_ypz);
		
		// 给控件添加点击事件监听器
		tv_locreturn.setOnClickListener(this);
		list_ypz.setOnRefreshListener(this);

		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在加载相关数据信息...");
		// Not cancelable, so the dialog stays up until the handler or the worker's finally block
		// dismisses it.
		progressdialog.setCancelable(false);
		progressdialog.show();

		// Runs the network call off the main thread; the result comes back through handler.
		QjdspRunnable runnable = new QjdspRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * json解析并展示
	 * 
	 * @param jsonstr
	 */

	public void getJsonobj(String jsonstr) {

		// Each array element becomes one Spcc. sqr joins vehgroupname and cph with a dash, ccsj
		// keeps the first ten characters of startTime and backTime joined by a tilde, and cclj
		// joins startPlace and travelPalce with a tilde.
		try {
			JSONArray jsonobj = new JSONArray(jsonstr);
			if (jsonobj.length() > 0) {
				for (int i = 0; i < jsonobj.length(); i++) {
					JSONObject json = jsonobj.getJSONObject(i);
					Spcc spcc=new Spcc();
					spcc.setId(json.getString("id"));
					spcc.setSqr(URLDecoder.decode(json.getString("vehgroupname"), "utf-8")+"-"+URLDecoder.decode(json.getString("cph"), "utf-8"));
					spcc.setCcsj(URLDecoder.decode(json.getString("startTime").substring(0, 10), "utf-8")+"~"+URLDecoder.decode(json.getString("backTime").substring(0, 10), "utf-8"));
					spcc.setCclj(URLDecoder.decode(json.getString("startPlace"), "utf-8")+"~"+URLDecoder.decode(json.getString("travelPalce"), "utf-8"));
					spcc.setCcys(json.getString("money"));
					// The one-argument decode uses the platform default charset rather than utf-8.
					spcc.setCcbz(URLDecoder.decode(json.getString("explain")));
					// Every row carries the paging values, so the last row's values are the ones
					// kept.
					curpage = json.getInt("curPage");
					allpages = json.getInt("allPages");
					listcc.add(spcc);
				}

			} else {
				// An empty array on this first load means the account has no records.
				ToastUtil.show(CcypzActivity.this, "该账号无对应数据！");
			}
		} catch (JSONException e) {

			// A failure stops the loop, but rows added before it stay in listcc and are still
			// bound. A startTime or backTime shorter than ten characters throws from substring and
			// lands in the silent catch below.
			e.printStackTrace();
		} catch (Exception e) {
		}

		// 创建适配器对象
		adapter = new MyAdapter(CcypzActivity.this);

		// 设置ListView的适配器
		list_ypz.setAdapter(adapter);
		
		// 给ListView设置条目监听器
		list_ypz.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Tapping a row has no effect.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {			
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_locreturn:
			finish();
			break;
		}
	}

	// 创建一个Handler对象
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is created during activity construction on the main thread, so this runs
			// there and may touch views. what 1 carries the response body; 2 reports a failed
			// request.
			switch (msg.what) {
			case 1:
				String jsonstr = (String) msg.obj;
				getJsonobj(jsonstr);
				// Dismissed after binding, so the list is already filled when the dialog goes
				// away.
				progressdialog.dismiss();
				break;

			case 2:
				ToastUtil.show(CcypzActivity.this, "网络连接错误！");
				progressdialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Loads the first page. The reply body goes to handler as message 1; a non-200 status or an
	 * IOException goes as message 2.
	 */
	class QjdspRunnable implements Runnable {

		public QjdspRunnable() {

		}

		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences(
					"com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			// Null when the key has never been written.
			String userid = sp.getString("benjihao", null); // 获取账户
			try {
				URL url = new URL(Setting.sys_ip + "/uMTravelServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", "select"));
				params.add(new BasicNameValuePair("ispass", "1"));
				params.add(new BasicNameValuePair("curPage",curpage+""));
				params.add(new BasicNameValuePair("userid", userid));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				// Connect and read each time out after 10000 ms.
				defaultHttpClient.getParams().setParameter(
						"http.connection.timeout", 10000);
				defaultHttpClient.getParams().setParameter(
						"http.socket.timeout", 10000);
				HttpResponse httpResponse = defaultHttpClient
						.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());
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
				
				// Runs on the worker thread in every case, so dismiss is called both here and in
				// the handler after a reply.
				progressdialog.dismiss();
			}
		}
	}
	/**
	 * Pull-down only closes the header; it does not reload or clear listcc.
	 */
	@Override
	public void onDownPullRefresh() {
		//隐藏headerview 
		list_ypz.hideHeaderView();		 
	}
	@Override
	public void onLoadingMore() {
		// Example: with allpages 3 and curpage 1, the first pull-up requests page 2 and the second
		// requests page 3. The third finds 3 < 3 false and shows the no-more-data toast.
		if(curpage<allpages){
			// Raised before the task starts, so doInBackground reads the new page number from the
			// field.
			curpage++;
			new AsyncTask<String, Void, String>() {
				@Override
				protected void onPostExecute(String result) {
					// result is null when the status was not 200 or the request threw. The page
					// steps back then, so the next pull-up asks for it again.
					if (result == null) {
						curpage--;
						ToastUtil.show(CcypzActivity.this, "网络连接错误！");
						list_ypz.hideFooterView();
						return;
					}
					try {
						// Same row mapping as getJsonobj; the new rows are appended after those
						// already in listcc.
						JSONArray jsonobj = new JSONArray(result);
						if (jsonobj.length() > 0) {
							for (int i = 0; i < jsonobj.length(); i++) {
								JSONObject json = jsonobj.getJSONObject(i);
								Spcc spcc=new Spcc();
								spcc.setId(json.getString("id"));
								spcc.setSqr(URLDecoder.decode(json.getString("vehgroupname"), "utf-8")+"-"+URLDecoder.decode(json.getString("cph"), "utf-8"));
								spcc.setCcsj(URLDecoder.decode(json.getString("startTime").substring(0, 10), "utf-8")+"~"+URLDecoder.decode(json.getString("backTime").substring(0, 10), "utf-8"));
								spcc.setCclj(URLDecoder.decode(json.getString("startPlace"), "utf-8")+"~"+URLDecoder.decode(json.getString("travelPalce"), "utf-8"));
								spcc.setCcys(json.getString("money"));
								spcc.setCcbz(URLDecoder.decode(json.getString("explain")));
								curpage = json.getInt("curPage");
								allpages = json.getInt("allPages");
								listcc.add(spcc);
							}
						} else {
							ToastUtil.show(CcypzActivity.this, "该账号无对应数据！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
					}
					// The adapter reads listcc on demand, so notifying is enough to show the
					// appended rows.
					adapter.notifyDataSetChanged();
					list_ypz.hideFooterView();
				}
				@Override
				protected String doInBackground(String... params) {
					// Stays null unless the status is 200, which onPostExecute treats as a
					// failure.
					String result = null;
					SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config",
							Context.MODE_PRIVATE);
					String userid = sp.getString("benjihao", null); // 获取账户
					try {
						URL url = new URL(Setting.sys_ip + "/uMTravelServlet");
						HttpPost httpRequest = new HttpPost(url.toString());
						List<NameValuePair> params1 = new ArrayList<NameValuePair>();
						params1.add(new BasicNameValuePair("type", "select"));
						params1.add(new BasicNameValuePair("ispass", "1"));
						params1.add(new BasicNameValuePair("curPage",curpage+""));
						params1.add(new BasicNameValuePair("userid", userid));
						httpRequest
								.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
						DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
						defaultHttpClient.getParams().setParameter(
								"http.connection.timeout", 10000);
						defaultHttpClient.getParams().setParameter(
								"http.socket.timeout", 10000);
						HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);

						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							result = EntityUtils.toString(httpResponse.getEntity());		
						}

					} catch (Exception e) {
						// Every exception is caught here, which leaves result null.
						e.printStackTrace();
					}
					return result;
				}

			}.execute();
		}else{		
			ToastUtil.show(CcypzActivity.this, "无更多数据");
			list_ypz.hideFooterView(); 
		}
	}	
	/**
	 * 适配器类，自定义一个类继承系统的BaseAdapter
	 * 
	 */
	public class MyAdapter extends BaseAdapter {

		private Context context;

		// 获取集合中数据的条数
		@Override
		public int getCount() {
			return listcc.size();
		}

		// 根据条目代表的索引位置，获取指定的数据
		@Override
		public Object getItem(int position) {
			return listcc.get(position);
		}

		// 返回条目代表的ID
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 返回每个条目显示的效果 参数一：条目代表的索引 参数二：之前加载好的条目对象 参数三：父控件 返回：条目代表的view对象
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the row view the list hands back. The ViewHold is stored as its tag on first
			// inflation and fetched from the tag afterwards.
			ViewHold holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_ccsp, null);
				holder = new ViewHold(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHold) convertView.getTag();
			}

			holder.getTx_name().setText(listcc.get(position).getSqr());
			holder.getTx_time().setText(listcc.get(position).getCcsj());
			holder.getTx_lj().setText(listcc.get(position).getCclj());
			holder.getTx_ys().setText(listcc.get(position).getCcys());
			holder.getTx_bz().setText(listcc.get(position).getCcbz());
			return convertView;
		}

		// 将上下文当作参数，传入到类里面，然后赋值。
		public MyAdapter(Context context) {
			this.context = context;
		}

	}

	// 创建一个内部类。并且把控件当作参数传进去
	public class ViewHold {
		/**
		 * Each getter looks its view up again in baseview; the fields only hold the latest lookup.
		 */
		private View baseview;
		private TextView tx_name;
		private TextView tx_time;
		private TextView tx_lj;
		private TextView tx_ys;
		private TextView tx_bz;

		public ViewHold(View baseview) {
			super();
			this.baseview = baseview;
		}

		public TextView getTx_name() {
			tx_name = (TextView) baseview.findViewById(R.id.wspcc_sqr);
			return tx_name;
		}

		public TextView getTx_time() {
			tx_time = (TextView) baseview.findViewById(R.id.wspcc_ccsj);
			return tx_time;
		}

		public TextView getTx_lj() {
			tx_lj = (TextView) baseview.findViewById(R.id.wspcc_cclj);
			return tx_lj;
		}

		public TextView getTx_ys() {
			tx_ys = (TextView) baseview.findViewById(R.id.wspcc_ccys);
			return tx_ys;
		}
		public TextView getTx_bz() {
			tx_bz = (TextView) baseview.findViewById(R.id.wspcc_ccbz);
			return tx_bz;
		}
	}
	
	


}
