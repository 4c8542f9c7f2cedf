/*
 * Shows a scrollable, paged list of customer records fetched from the server over HTTP POST, with
 * a name search and pull-up loading of further pages. The first page is loaded on a plain thread
 * by ReportRunnable, and a search runs the same way through SeekRunnable; both post the raw reply
 * to the handler, which parses it on the main thread with getJsonobj and replaces listre.
 * onLoadingMore fetches the next page in an AsyncTask and appends it to listre. The fields
 * curpage, allpages, action and listre are shared by these paths, and MyAdapter renders listre
 * directly.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.pojo.Wdkh;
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
 * 客户档案activity
 */
public class WokeHuActivity extends Activity implements View.OnClickListener,OnRefreshListener{
	/**
	 * Created once and reused; it reads listre live, so getJsonobj attaches it to the list and
	 * onLoadingMore only notifies it of changes.
	 */
	MyAdapter adapter = new MyAdapter(WokeHuActivity.this);
	public Button btn_return;// 返回
	public EditText edit_sousuo;// 搜索
	public RefreshListView list_wdkh;
	ProgressDialog progressdialog;
	/**
	 * Rows on screen: cleared and refilled by getJsonobj on a first load or search, appended to by
	 * onLoadingMore.
	 */
	public List<Wdkh> listre = new ArrayList<Wdkh>();
	/**
	 * Both paging values come from the last element of the latest reply; onLoadingMore compares
	 * them, e.g. curpage 2 and allpages 3 requests page 3, while 3 and 3 shows "无更多数据".
	 */
	int allpages = 0;
	int curpage = 1;//分页处理
	public Button btn_sousuo;//搜索
	/**
	 * Null means load-more uses the plain list endpoint; once a search sets it to "1", no shown
	 * code sets it back, so later pages come from the by-name endpoint.
	 */
	String action = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wdkh);
		initView();

	}

	/**
	 * 初始化activity
	 * 
	 */
	public void initView() {
		btn_return = (Button) findViewById(R.id.btn_return);
		edit_sousuo = (EditText) findViewById(R.id.edit_sousuo);
		list_wdkh = (RefreshListView) findViewById(R.id.list_wdkh);
		btn_sousuo=(Button)findViewById(R.id.btn_sousuo);

		btn_sousuo.setOnClickListener(this);
		btn_return.setOnClickListener(this);
		list_wdkh.setOnRefreshListener(this);
		// Modal dialog stays up until the handler or the runnable's finally block dismisses it.
		progressdialog = new ProgressDialog(WokeHuActivity.this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在加载相关数据信息...");
		progressdialog.setCancelable(false);// 设置进度条是否可通过按回退键取消
		progressdialog.show();// Dialog对象要使用show方法才能显示出来
		ReportRunnable runnable_report = new ReportRunnable();
		Thread thread_report = new Thread(runnable_report);
		thread_report.start();

	}

	/**
	 * Posts the current page and the phone stored under "benjihao" to the customer-list servlet;
	 * hands the reply body to the handler as what=1, or what=2 on a non-200 status or IOException.
	 */
	class ReportRunnable implements Runnable {

		public ReportRunnable() {
			// 构造函数
		}

		@Override
		public void run() {
			SharedPreferences sharedPref = getSharedPreferences(
					"com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			String userid = sharedPref.getString("benjihao", null);
			try {
				URL url = null;
				url = new URL(Setting.sys_ip + "/uMSelectkhxxServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params_login = new ArrayList<NameValuePair>();
				params_login.add(new BasicNameValuePair("curPage", curpage + ""));
				params_login.add(new BasicNameValuePair("phone", userid));
				httpRequest.setEntity(new UrlEncodedFormEntity(params_login,
						HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Both timeouts are 10000 ms, so an unreachable server ends in an IOException
				// after about 10 s, which is reported as what=2.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);// 连接超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);// 请求超时
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Only status 200 counts as success; any other status shows the network toast
				// through what=2.
				if (httpResponse.getStatusLine().getStatusCode() == 200)

				{
					String strResult = EntityUtils
							.toString(httpResponse.getEntity());
					// 用Message携带信息
					Message msg = new Message();
					msg.what = 1;
					msg.obj = strResult;
					handler.sendMessage(msg);
				}
				else {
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
			}

			finally {

				progressdialog.dismiss();
			}

		}

	}
	
	/**
	 * Same request flow as ReportRunnable, but sends the search name to the by-name endpoint; its
	 * reply goes through the same handler and so replaces the whole list.
	 */
	class SeekRunnable implements Runnable {
		String name;
		
		public SeekRunnable(String name) {
			this.name=name;
			// 构造函数
		}

		@Override
		public void run() {
			SharedPreferences sharedPref = getSharedPreferences(
					"com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			String userid = sharedPref.getString("benjihao", null);
			try {
				URL url = null;
				url = new URL(Setting.sys_ip + "/uMSelectClientByName");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params_login = new ArrayList<NameValuePair>();
				params_login.add(new BasicNameValuePair("phone",userid));
				params_login.add(new BasicNameValuePair("name", name));
				// onClick resets curpage to 1 before starting this thread, so a search always asks
				// for the first page.
				params_login.add(new BasicNameValuePair("curPage",curpage+""));
				
				httpRequest.setEntity(new UrlEncodedFormEntity(params_login,
						HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);// 连接超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);// 请求超时
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200)

				{
					String strResult = EntityUtils
							.toString(httpResponse.getEntity());
					// 用Message携带信息
					Message msg = new Message();
					msg.what = 1;
					msg.obj = strResult;
					handler.sendMessage(msg);
				}
				else {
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
			}

			finally {

				progressdialog.dismiss();
			}

		}

	}


	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; case 1 parses
	 * and rebuilds the list, case 2 shows a retry toast, and both close the dialog.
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
				ToastUtil.show(WokeHuActivity.this, "网络不稳定，请重试！");
				progressdialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * json读取
	 * 
	 */
	public void getJsonobj(String result) {
		try {
			// Clearing first makes a fresh load or search replace the rows instead of appending
			// them. The reply must be a JSON array of objects whose clientname, clientaddr and
			// username are URL-encoded UTF-8 and are decoded here, while usertels is used as sent.
			listre.clear();
			JSONArray root = new JSONArray(result);
			for (int i = 0; i < root.length(); i++) {
				JSONObject objre = (JSONObject) root.get(i);
				Wdkh re = new Wdkh();
				re.setCompany(URLDecoder.decode(objre.getString("clientname"), "utf-8"));
				re.setLoction(URLDecoder.decode(objre.getString("clientaddr"),
						"utf-8"));
				re.setKehuname(URLDecoder.decode(objre.getString("username"),
						"utf-8"));
				re.setTel(objre.getString("usertels"));
				listre.add(re);
				// Every element carries the paging fields and the loop overwrites them, so the
				// last element wins; an empty array leaves curpage and allpages unchanged.
				curpage = objre.getInt("curPage");
				allpages = objre.getInt("allPages");
			}
			// An empty array, or a reply that fails before its first row, ends with no rows and
			// shows this notice.
			if (listre.size() == 0) {
				Toast.makeText(WokeHuActivity.this, "本用户没有相关数据信息！",
						Toast.LENGTH_LONG).show();
			}
		}

		catch (JSONException e) {
			// Rows parsed before a bad element stay in listre and are still shown below.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so the list always shows whatever was collected.
		list_wdkh.setAdapter(adapter);
	}

	/**
	 * 按钮监听
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:// 返回按钮
			finish();
			break;
			
		case R.id.btn_sousuo://搜索客户
			// Set before the name is checked, so even an empty-name click switches later load-more
			// requests to the search endpoint.
			action="1";
			// Trimming makes a whitespace-only entry count as empty and fall to the prompt toast.
			String name=edit_sousuo.getText().toString().trim();

			if (name!=null&&!name.equals("")) {
				// A fresh dialog per search; the field now points to it, so the runnable and
				// handler dismiss this one.
				progressdialog = new ProgressDialog(WokeHuActivity.this);
				progressdialog.setTitle("温馨提示");
				progressdialog.setMessage("正在加载相关数据信息...");
				progressdialog.setCancelable(false);// 设置进度条是否可通过按回退键取消
				progressdialog.show();// Dialog对象要使用show方法才能显示出来
				// Restart paging so the search reply becomes page 1 and load-more continues from
				// there.
				curpage = 1;
				SeekRunnable seekRunnable = new SeekRunnable(name);
				Thread thread_report = new Thread(seekRunnable);
				thread_report.start();	
				
			}else {
				ToastUtil.show(getApplicationContext(), "请输入要查找的姓名");
			}		
			break;

		}
	}
	
	/**
	 * Reads listre at call time, so changes appear only after setAdapter or notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(final Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return listre.size();
		}

		@Override
		public Object getItem(final int position) {
			return listre.get(position);
		}

		@Override
		public long getItemId(final int id) {
			// Every row reports id 0; nothing here relies on ids.
			return 0;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			ViewHold viewhold;
			View view = convertView;
			// Inflates only when no recycled row is offered, and keeps its ViewHold in the tag so
			// reused rows skip creating one.
			if (view == null) {
				LayoutInflater li = LayoutInflater.from(context);
				view = li.inflate(R.layout.item_wdkh, null);
				viewhold = new ViewHold(view);
				view.setTag(viewhold);
			} else {
				viewhold = (ViewHold) view.getTag();

			}
			viewhold.getCompanyName().setText(
					listre.get(position).getCompany());
			viewhold.getLianXiRenName().setText(
					listre.get(position).getKehuname());
			viewhold.getTel().setText(
					listre.get(position).getTel());
			viewhold.getLoction().setText(
					listre.get(position).getLoction());
			return view;
		}
	}

	/**
	 * Wraps one inflated row; each getter looks its TextView up by id on every call and stores it
	 * in the matching field.
	 */
	public class ViewHold {

		private TextView company_name;// 公司名
		private TextView tel;// 联系方式
		private TextView lianxirenname;// 联系人
		private TextView loction;// 地址
		private View baseview;

		public ViewHold(final View baseview) {
			this.baseview = baseview;
		}

		public TextView getCompanyName() {
			company_name = (TextView) baseview.findViewById(R.id.tv_wo_companyname);
			return company_name;
		}

		public TextView getTel() {
			tel = (TextView) baseview.findViewById(R.id.tv_wo_phone);
			return tel;
		}

		public TextView getLianXiRenName() {
			lianxirenname = (TextView) baseview.findViewById(R.id.tv_wo_lixiren);
			return lianxirenname;
		}

		public TextView getLoction() {
			loction = (TextView) baseview.findViewById(R.id.tv_wo_loction);
			return loction;
		}

	}

	/**
	 * 下拉刷新
	 * 
	 */
	@Override
	public void onDownPullRefresh() {
		// Pull-down only hides the header; no data is reloaded.
		list_wdkh.hideHeaderView();// 隐藏
	}

	/**
	 * 上拉加载
	 * 
	 */
	@Override
	public void onLoadingMore() {
		// Guard against asking past the last page, e.g. curpage 1 with allpages 1 (or 0 before any
		// reply) goes to the else branch.
		if (curpage < allpages) {
			// Advanced before the request so doInBackground sends the next page number;
			// onPostExecute undoes it on failure.
			curpage = curpage + 1;
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = null;
					SharedPreferences sharedPref = getSharedPreferences(
							"com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
					String userid = sharedPref.getString("benjihao", null);
					// 获取数据，可以在此处进行异步操作
					try {
						URL url = null;
						List<NameValuePair> params_login = new ArrayList<NameValuePair>();
						// The name sent is the box's text at the moment of loading more, not
						// necessarily the text first searched.
						String sousuo = edit_sousuo.getText().toString().trim();
						// Comparing against the literal also handles a null action, which picks
						// the plain list endpoint.
						if ("1".equals(action)) {
							url = new URL(Setting.sys_ip + "/uMSelectClientByName");
							params_login
									.add(new BasicNameValuePair("phone", userid));
							params_login.add(new BasicNameValuePair("name",
									sousuo));
							params_login.add(new BasicNameValuePair("curPage",
									curpage + ""));
						} else {
							url = new URL(Setting.sys_ip + "/uMSelectkhxxServlet");
							params_login.add(new BasicNameValuePair("curPage",
									curpage + ""));
							params_login
									.add(new BasicNameValuePair("phone", userid));
						}
						HttpPost httpRequest = new HttpPost(url.toString());
						httpRequest.setEntity(new UrlEncodedFormEntity(
								params_login, HTTP.UTF_8));
						DefaultHttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);// 连接超时
						httpClient.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 10000);// 请求超时
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						// A non-200 status leaves result null, the same as an exception, and
						// onPostExecute treats null as failure.
						if (httpResponse.getStatusLine().getStatusCode() == 200)

						{
							result = EntityUtils.toString(httpResponse
									.getEntity());

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				protected void onPostExecute(String result) {
					if (result == null) {
						// Step back so the next pull-up asks for the same page again.
						curpage--;
						ToastUtil.show(WokeHuActivity.this, "网络不稳定，请重试！");
						list_wdkh.hideFooterView();
						return;
					}
					try {
						JSONArray root = new JSONArray(result);
						for (int i = 0; i < root.length(); i++) {
							JSONObject objre = (JSONObject) root.get(i);
							Wdkh re = new Wdkh();
							re.setCompany(URLDecoder.decode(objre.getString("clientname"),
									"utf-8"));
							re.setLoction(URLDecoder.decode(
									objre.getString("clientaddr"),
									"utf-8"));
							re.setKehuname(URLDecoder.decode(
									objre.getString("username"),
									"utf-8"));
							re.setTel(objre.getString("usertels"));
							// Appends, unlike getJsonobj, so rows from earlier pages stay in
							// place.
							listre.add(re);
							curpage = objre.getInt("curPage");
							allpages = objre.getInt("allPages");
						}
						if (listre.size() == 0) {
							Toast.makeText(WokeHuActivity.this, "本用户没有相关数据信息！",
									Toast.LENGTH_LONG).show();
						}
					}

					catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// Redraws with the appended rows; the footer is hidden on every path out of
					// this method.
					adapter.notifyDataSetChanged();// 刷新界面
					list_wdkh.hideFooterView();

				}

			}.execute();

		} else {
			ToastUtil.show(WokeHuActivity.this, "无更多数据");
			list_wdkh.hideFooterView();
		}

	}
}
