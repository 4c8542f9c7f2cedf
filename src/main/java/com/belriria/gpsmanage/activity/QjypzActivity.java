/*
 * Lists the current user's approved leave requests, one server page at a time. initView shows a
 * blocking progress dialog and starts QjdspRunnable on a worker thread. That thread posts page
 * curpage to the leave servlet and passes the raw reply to the handler, which parses it on the
 * main thread with getJsonobj into listjt, the list MyAdapter reads. A pull-up calls
 * onLoadingMore, which fetches the next page with an AsyncTask, appends it to the same listjt and
 * notifies the adapter. Both paths share curpage and allpages and overwrite them from each parsed
 * record.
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
import com.belriria.gpsmanage.pojo.Spjt;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述：休假单据已批准界面
 */
public class QjypzActivity extends Activity implements View.OnClickListener,
		OnRefreshListener {

	public TextView tv_locreturn;//返回按钮
	public RefreshListView list_ypz;
	MyAdapter adapter;// adapter适配器
	/**
	 * Backing list for MyAdapter. Rows from each loaded page are appended and never cleared, so
	 * pull-up pages pile up below the earlier ones.
	 */
	public List<Spjt> listjt = new ArrayList<Spjt>();
	ProgressDialog progressdialog;

	/**
	 * 以下定义变量分别存储总页数、当前页数
	 */
	int allpages = 0;
	/**
	 * curpage starts at 1, so the first request asks for page 1. allpages stays 0 until a
	 * non-empty reply is parsed, so a pull-up before then reports no more data.
	 */
	int curpage = 1;

	/**
	 * Created on the main thread, so its messages run there. what 1 carries the response body as a
	 * String and what 2 marks a network failure; both close the dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String jsonstr = (String) msg.obj;
				// Parsing runs here rather than in the worker because getJsonobj touches the list
				// view and the adapter.
				getJsonobj(jsonstr);
				progressdialog.dismiss();
				break;
			case 2:
				ToastUtil.show(QjypzActivity.this, "网络连接错误！");
				progressdialog.dismiss();
				break;

			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ypz);
		// The adapter is built before initView so that getJsonobj can attach it once the first
		// reply arrives.
		adapter = new MyAdapter(this);
		initView();
	}

	public void initView() {
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);//返回按钮监听
		list_ypz = (RefreshListView) findViewById(R.id.list_ypz);//监听刷新
		tv_locreturn.setOnClickListener(this);
		list_ypz.setOnRefreshListener(this);
		progressdialog = new ProgressDialog(QjypzActivity.this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在加载相关数据信息...");
		progressdialog.setCancelable(false);
		progressdialog.show();
		
		// The request runs off the main thread; its result comes back only through the handler.
		QjdspRunnable runnable = new QjdspRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	class QjdspRunnable implements Runnable {

		public QjdspRunnable() {
		}

		@Override
		public void run() {
			// The user id comes from the "benjihao" key and is null if that key was never stored.
			SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			String userid = sp.getString("benjihao", null);
			try {
				URL url = new URL(Setting.sys_ip + "/uMQingJiaServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Form fields are type "select", ispass "1", the page number and the user id, the
				// same set that onLoadingMore sends.
				params.add(new BasicNameValuePair("type", "select"));
				params.add(new BasicNameValuePair("ispass", "1"));
				params.add(new BasicNameValuePair("curPage", curpage + ""));
				params.add(new BasicNameValuePair("userid", userid));
				httpRequest.setEntity(new UrlEncodedFormEntity(params,
						HTTP.UTF_8));
				DefaultHttpClient client = new DefaultHttpClient();
				// 设置连接超时和 Socket 超时
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse httpResponse = client.execute(httpRequest);

				// Only status 200 forwards the body; any other status posts what 2.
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
			} finally{
				progressdialog.dismiss();
			}
		}
	}
	
	/**
	 * @功能描述：解析从服务器返回的json数据，并加载到该界面的ListView
	 * @输入参数：从服务器返回的json数据
	 */
	public void getJsonobj(String jsonstr){
		try {
			// The reply must be a JSON array of record objects. Anything else throws
			// JSONException, which is printed and leaves listjt unchanged, but the adapter is
			// still attached below.
			JSONArray jsonobj = new JSONArray(jsonstr);
			if (jsonobj.length() > 0) {// 判断json数据长度是否大于零
				for (int i = 0; i < jsonobj.length(); i++) {
					JSONObject json = jsonobj.getJSONObject(i);
					Spjt spjt = new Spjt();
					spjt.setId(json.getString("id"));
					// Each field is URL-decoded. The applicant shows as vehgroupname and cph
					// joined by "-", and the date as Starttime "~" Overtime.
					spjt.setSqr(URLDecoder.decode(json.getString("vehgroupname"))+"-"
							+URLDecoder.decode(json.getString("cph")));
					spjt.setQjlx(URLDecoder.decode(json.getString("Type")));
					spjt.setQjrq(URLDecoder.decode(json.getString("Starttime"))+"~"
							+URLDecoder.decode(json.getString("Overtime")));
					spjt.setQjsd(URLDecoder.decode(json.getString("Time_interval")));
					// The page counters are read from every record, so the last record's values
					// stay. For example, records carrying curPage 1 and allPages 3 leave curpage 1
					// and allpages 3.
					curpage = json.getInt("curPage");
					allpages = json.getInt("allPages");
					listjt.add(spjt);
				}
			} else {
				ToastUtil.show(QjypzActivity.this, "该账号无对应数据！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 为listview设置适配器和监听器
		list_ypz.setAdapter(adapter);
		// The listener is empty, so tapping a row does nothing.
		list_ypz.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_locreturn://返回按钮实现
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @功能描述：实现下拉刷新的接口
	 */
	@Override
	public void onDownPullRefresh() {
		// Pull-down does not reload anything; it only hides the header.
		list_ypz.hideHeaderView();
	}

	/**
	 * @功能描述：实现上拉加载接口
	 */
	@Override
	public void onLoadingMore() {
		// 如果当前页数小于总页数，则当前页数+1，并访问服务器
		if(allpages>curpage){
			// Example: with allpages 3 and curpage 1, curpage becomes 2 and page 2 is requested.
			// Once curpage reaches 3 it equals allpages, and the next pull-up shows "无更多数据".
			// curpage is raised before the task so that doInBackground reads the new number.
			curpage++;
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... str) {
					String result = null;
					// 本机号码
					SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
					String userid = sp.getString("benjihao", null);
					try {
						URL url = new URL(Setting.sys_ip + "/uMQingJiaServlet");
						HttpPost httpRequest = new HttpPost(url.toString());
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("type", "select"));
						params.add(new BasicNameValuePair("ispass", "1"));
						params.add(new BasicNameValuePair("curPage", curpage + ""));
						params.add(new BasicNameValuePair("userid", userid));
						httpRequest.setEntity(new UrlEncodedFormEntity(params,
								HTTP.UTF_8));
						DefaultHttpClient client = new DefaultHttpClient();
						// 设置连接超时和 Socket 超时
						client.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
						client.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 10000);
						HttpResponse httpResponse = client.execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							result = EntityUtils.toString(httpResponse.getEntity());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					// 请求失败时没有返回数据
					if (result == null) {
						// Rolling curpage back makes the next pull-up retry the same page.
						curpage--;
						ToastUtil.show(QjypzActivity.this, "网络连接错误！");
						list_ypz.hideFooterView();
						return;
					}
					try {
						// Same parsing as getJsonobj, but the rows are appended after the existing
						// ones and the page counters are refreshed from the new page.
						JSONArray jsonobj = new JSONArray(result);
						if (jsonobj.length() > 0) {
							for (int i = 0; i < jsonobj.length(); i++) {
								JSONObject json = jsonobj.getJSONObject(i);
								Spjt spjt = new Spjt();
								spjt.setId(json.getString("id"));
								spjt.setSqr(URLDecoder.decode(json.getString("vehgroupname"))+"-"
										+URLDecoder.decode(json.getString("cph")));
								spjt.setQjlx(URLDecoder.decode(json.getString("Type")));
								spjt.setQjrq(URLDecoder.decode(json.getString("Starttime"))+"~"
										+URLDecoder.decode(json.getString("Overtime")));
								spjt.setQjsd(URLDecoder.decode(json.getString("Time_interval")));
								curpage = json.getInt("curPage");
								allpages = json.getInt("allPages");
								listjt.add(spjt);
							}
						} else {
							ToastUtil.show(QjypzActivity.this, "该账号无对应数据！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Notifying the adapter already attached redraws the rows, including the newly
					// appended ones.
					adapter.notifyDataSetChanged();
					list_ypz.hideFooterView();
				}
			}.execute();
		}else{
			ToastUtil.show(QjypzActivity.this, "无更多数据");
			list_ypz.hideFooterView();
		}
	}

	/**
	 * ListView适配器
	 */
	public class MyAdapter extends BaseAdapter {

		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return listjt.size();
		}

		@Override
		public Object getItem(int position) {
			return listjt.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHold holder;// viewhllder复用机制
			// A row layout is inflated only when no recycled view is given. The holder travels
			// with the view in its tag, so recycled rows reuse it.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_qjsp, null);
				holder = new ViewHold(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHold) convertView.getTag();
			}

			// 设置ListView的item显示字段
			holder.getTx_qjlx().setText(listjt.get(position).getQjlx());// 请假类型
			holder.getTx_name().setText(listjt.get(position).getSqr());// 申请人
			holder.getTx_time().setText(listjt.get(position).getQjrq());// 请假时间
			holder.getTx_sd().setText(listjt.get(position).getQjsd());// 请假时段
			return convertView;
		}
	}

	/**
	 * listview Item中的显示的信息对象
	 */
	public class ViewHold {
		private View baseview;
		private TextView tx_qjlx;//请假类型
		private TextView tx_name;//申请人
		private TextView tx_time;//请假时间
		private TextView tx_sd;//请假时段

		public ViewHold(View baseview) {
			this.baseview = baseview;
		}

		public TextView getTx_qjlx() {//请假类型
			// Each getter calls findViewById again on every call. The field only keeps the result
			// of the latest lookup.
			tx_qjlx = (TextView) baseview.findViewById(R.id.wspjt_qjlx);
			return tx_qjlx;
		}

		public TextView getTx_name() {//申请人
			tx_name = (TextView) baseview.findViewById(R.id.wspjt_sqr);
			return tx_name;
		}

		public TextView getTx_time() {//请假时间
			tx_time = (TextView) baseview.findViewById(R.id.wspjt_qjsj);
			return tx_time;
		}

		public TextView getTx_sd() {//请假时段
			tx_sd = (TextView) baseview.findViewById(R.id.wspjt_qjsd);
			return tx_sd;
		}
	}
}
