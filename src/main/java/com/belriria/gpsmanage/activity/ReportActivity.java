/*
 * Shows a pageable list of visit records that it fetches from a server by form-encoded POST, with
 * an optional search by name. The first page loads from initView on a plain thread, and later
 * searches from onClick do the same. Each posts its JSON text through handler to getJsonobj, which
 * rebuilds listyg and attaches MyAdapter. Pull-up loading in onLoadingMore fetches the next page
 * in an AsyncTask and appends to the same list, and the action flag decides which endpoint it
 * uses. The list, curpage, allpages, action and progressdialog are shared by all these paths, and
 * MyAdapter shows photos through the BitmapManager singleton, which caches downloads.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.pojo.Ygdt;
import com.belriria.gpsmanager.util.OnRefreshListener;
import com.belriria.gpsmanager.util.RefreshListView;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
 * 功能：员工拜访记录查询
 */
public class ReportActivity extends Activity implements View.OnClickListener,OnRefreshListener{

	/**
	 * Backing data for MyAdapter. getJsonobj clears and refills it, and onLoadingMore appends to
	 * it, both on the main thread.
	 */
	public List<Ygdt> listyg = new ArrayList<Ygdt>();
	public EditText ygrb_sousuo;
	public EditText edit_search;
	public TextView tv_locreturn;
	public RefreshListView list_report;
	public Button btn_so;
	/**
	 * Created at field initialisation with the activity as context, and attached to the list only
	 * once the first response arrives.
	 */
	MyAdapter adapter = new MyAdapter(this);
	/**
	 * Both are copied from the curPage and allPages fields of each parsed record. Because allpages
	 * starts at 0, onLoadingMore reports no more data until a response has set it.
	 */
	int allpages = 0;
	int curpage = 1;
	/**
	 * Stays null until the search button is pressed, then holds "1", which makes onLoadingMore
	 * page through the name-search endpoint instead of the default one.
	 */
	String action =null;
	/**
	 * A new dialog is created for each initial or search request, and the handler and runnables
	 * dismiss whichever one is current.
	 */
	ProgressDialog progressdialog;
	
	//在handler中实现数据的返回
	private Handler handler = new Handler(){
		// Runs on the thread that built the activity, so it may touch views. what 1 carries the
		// response body as msg.obj, and what 2 signals a failed request.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String jsonstr = (String) msg.obj;
				getJsonobj(jsonstr);
				progressdialog.dismiss();
				break;
			case 2:
				ToastUtil.show(ReportActivity.this, "网络连接错误！");
				progressdialog.dismiss();
				break;
			}
		};
	};
	
	/**
	 * 功能：主程序入口，加载xml页面布局
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_report);
		// Must come after setContentView because initView looks up views and also starts the first
		// network load.
		initView();
	}
	
	
	/**
	 * 功能：控件的初始化
	 */
	public void initView(){
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		list_report = (RefreshListView) findViewById(R.id.list_yhht);
		tv_locreturn.setOnClickListener(this);
		list_report.setOnRefreshListener(this);
		btn_so = (Button) this.findViewById(R.id.btn_so);
		btn_so.setOnClickListener(this);
		edit_search = (EditText) this.findViewById(R.id.edit_search);
		
		//网络请求，此时应该开启网络请求提示
		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在加载相关数据信息...");
		// Not cancelable, so the dialog stays up until a handler message or the runnable's finally
		// block dismisses it.
		progressdialog.setCancelable(false);
		progressdialog.show();
		// The runnable reads edit_search when it runs, and curpage is still 1, so this fetches the
		// first unfiltered page from the default endpoint.
		ReportRunnable no_runnable = new ReportRunnable();
		Thread thread = new Thread(no_runnable);
		thread.start();
		
	}
	
	/**
	 * 功能：对后台返回的json字符串进行解析，得到员工拜访记录列表信息
	 * @param result json字符串
	 */
	public void getJsonobj(String result) {
		try {
			// Clearing first makes this a replace: a new search or initial load never mixes with
			// rows from earlier pages.
			listyg.clear();
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobj = (JSONObject) jsonArray.get(i);
				Ygdt ygdt = new Ygdt();
				
				//得到回访的内容
				if (!URLDecoder.decode(jsonobj.getString("imgdescribe"), "utf-8").equals("no")) {
					ygdt.setNr("拜访内容："+URLDecoder.decode(jsonobj.getString("imgdescribe"), "utf-8"));
				} else if (URLDecoder.decode(jsonobj.getString("imgdescribe"), "utf-8").equals("no")) {
					ygdt.setNr("拜访内容："+"");
				}
				
				//设置时间数据
				String[] stimes = jsonobj.getString("stime").split("-");
				String stime = stimes[0] + "年" + stimes[1] + "月"
						+ stimes[2].substring(0, 2) + "日";
				ygdt.setSj(stime);
				
				//设置照片
				ygdt.setTp(jsonobj.getString("imgname"));
				
				//设置员工信息
				ygdt.setYg(URLDecoder.decode(jsonobj.getString("vhegorupname")) + "-"
						+ URLDecoder.decode(jsonobj.getString("cph")));
				
				//设置员工工号
				ygdt.setId(jsonobj.getString("id"));
				
				//设置地址信息
				String address = jsonobj.getString("addr");
				if (address!=null&&!"".equals(address)) {
					address = URLDecoder.decode(address);
				}
				ygdt.setAdd(address);
				
				// Same "no" sentinel handling as the description: the customer-name label is shown
				// with an empty value.
				if (!URLDecoder.decode(jsonobj.getString("clientname"), "utf-8").
						equals("no")) {
					ygdt.setKhxm("客户姓名："+URLDecoder.decode(jsonobj.getString("clientname"),"utf-8"));
				} else if(URLDecoder.decode(jsonobj.getString("clientname"), "utf-8").
						equals("no")) {
					ygdt.setKhxm("客户姓名："+"");
				}	
				listyg.add(ygdt);
				// These are overwritten on every record, so the last record's paging values win.
				// An empty array leaves the previous values untouched.
				curpage = jsonobj.getInt("curPage");
				allpages = jsonobj.getInt("allPages");
			}
			
			if (listyg.size()==0) {
				Toast.makeText(ReportActivity.this, "本用户没有相关数据信息！", Toast.LENGTH_LONG).show();
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Called even after a parse failure, so the list always reflects the current listyg.
		list_report.setAdapter(adapter);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_locreturn:
			this.finish();
			break;
		case R.id.btn_so:
			// Set before the empty-name check, so later pages come from the search endpoint even
			// when this click is rejected.
			action ="1";
			String name = edit_search.getText().toString().trim();
			if (name!=null&&!name.equals("")) {
				//开启网络进行请求数据
				progressdialog = new ProgressDialog(ReportActivity.this);
				progressdialog.setTitle("温馨提示");
				progressdialog.setMessage("正在加载相关数据信息...");
				progressdialog.setCancelable(false);
				progressdialog.show();
				// A search restarts from the first page. allpages keeps its old value until the
				// response replaces it.
				curpage = 1;
				SeRunnable runnable = new SeRunnable(name);
				Thread thread = new Thread(runnable);
				thread.start();
			}else {
				ToastUtil.show(getApplicationContext(), "请输入要查找的姓名");
			}
			break;
		}
	}
	
	@Override
	public void onDownPullRefresh() {
		// Pull-down only closes the header and does not reload any data.
		list_report.hideHeaderView();
	}

	@Override
	public void onLoadingMore() {
		// For example, with curpage 2 and allpages 3, page 3 is requested. Once curpage reaches 3,
		// the user sees "no more data" instead.
		if (curpage<allpages) {
			// Incremented before the task starts so doInBackground posts the new page number.
			// onPostExecute rolls it back when the request fails.
			curpage++;
			new AsyncTask<String,Void,String>() {
				@Override
				protected void onPostExecute(String result) {
					// A null result means doInBackground caught an exception or got a non-200
					// status.
					if (result == null) {
						curpage--;
						ToastUtil.show(ReportActivity.this, "网络连接错误！");
						list_report.hideFooterView();
						return;
					}
					try {
						// The rows are parsed the same way as in getJsonobj, but appended instead
						// of replacing the list.
						JSONArray jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobj = (JSONObject) jsonArray.get(i);
							Ygdt ygdt = new Ygdt();
							
							//得到回访的内容
							if (!URLDecoder.decode(jsonobj.getString("imgdescribe"), "utf-8").equals("no")) {
								ygdt.setNr("拜访内容："+URLDecoder.decode(jsonobj.getString("imgdescribe"), "utf-8"));
							} else if (URLDecoder.decode(jsonobj.getString("imgdescribe"), "utf-8").equals("no")) {
								ygdt.setNr("拜访内容："+"");
							}
							
							
							//设置时间数据
							String[] stimes = jsonobj.getString("stime").split("-");
							String stime = stimes[0] + "年" + stimes[1] + "月"
									+ stimes[2].substring(0, 2) + "日";
							ygdt.setSj(stime);
							
							//设置照片
							ygdt.setTp(jsonobj.getString("imgname"));
							
							//设置员工信息
							ygdt.setYg(URLDecoder.decode(jsonobj.getString("vhegorupname")) + "-"
									+ URLDecoder.decode(jsonobj.getString("cph")));
							
							//设置员工工号
							ygdt.setId(jsonobj.getString("id"));
							
							//设置地址信息
							String address = jsonobj.getString("addr");
							if (address!=null&&!"".equals(address)) {
								address = URLDecoder.decode(address);
							}
							ygdt.setAdd(address);
							
							if (!URLDecoder.decode(jsonobj.getString("clientname"), "utf-8").
									equals("no")) {
								ygdt.setKhxm("客户姓名："+URLDecoder.decode(jsonobj.getString("clientname"),"utf-8"));
							} else if(URLDecoder.decode(jsonobj.getString("clientname"), "utf-8").
									equals("no")) {
								ygdt.setKhxm("客户姓名："+"");
							}	
							listyg.add(ygdt);
							curpage = jsonobj.getInt("curPage");
							allpages = jsonobj.getInt("allPages");
						}
						
						if (listyg.size()==0) {
							Toast.makeText(ReportActivity.this, "本用户没有相关数据信息！", Toast.LENGTH_LONG).show();
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The adapter is already attached, so a change notification is enough to show
					// the appended rows.
					adapter.notifyDataSetChanged();
					list_report.hideFooterView();
				}
				@Override
				protected String doInBackground(String... params) {
					String result = null;
					SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
					// The user id comes from the private preference file under key "benjihao" and
					// is null if that key was never stored.
					String userid = sp.getString("benjihao", null);
					try {
						URL url;
						List<NameValuePair> params1;
						params1 = new ArrayList<NameValuePair>();
						// The name is read from the edit box at request time, so editing the text
						// between pages changes the query for the next page.
						String name = edit_search.getText().toString().trim();
						// Chooses the search endpoint after a search click, otherwise the default
						// endpoint. Both send the same four form fields.
						if (action=="1") {
							url = new URL(Setting.sys_ip + "/servlet/FindAttandanceByNameServlet");
							params1.add(new BasicNameValuePair("type", "selectByPage"));
							params1.add(new BasicNameValuePair("name", name));
							params1.add(new BasicNameValuePair("curPage", curpage+""));
							params1.add(new BasicNameValuePair("userid", userid));
						}else {
							url = new URL(Setting.sys_ip + "/uMKhbfServlet");
							params1.add(new BasicNameValuePair("type", "selectByPage"));
							params1.add(new BasicNameValuePair("name", name));
							params1.add(new BasicNameValuePair("curPage", curpage+""));
							params1.add(new BasicNameValuePair("userid", userid));
						}
						HttpPost httpRequest = new HttpPost(url.toString());
						httpRequest.setEntity(new UrlEncodedFormEntity(params1,HTTP.UTF_8));
						DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
						
						//设置链接超时
						defaultHttpClient.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
						//设置数据传输超时
						defaultHttpClient.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 10000);
						
						HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
						// Only a 200 response body is returned. Any other status leaves result
						// null.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							result = EntityUtils.toString(httpResponse.getEntity());
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
			}.execute();
		}else {
			// The footer is hidden here too, otherwise the loading indicator would stay visible.
			ToastUtil.show(ReportActivity.this, "无更多数据");
			list_report.hideFooterView();
		}
	}
	
	
	/**
	 * @name 自定义的listview控件为数据添加自己的布局
	 */
	class MyAdapter extends BaseAdapter{
		
		private Context context;
		/**
		 * Renders listyg rows into item_report views, reusing recycled views through a ViewHold
		 * stored as the view's tag.
		 */
		public MyAdapter(Context context) {
			this.context = context;
		}
		public int getCount() {
			return listyg.size();
		}
		public Object getItem(int position) {
			return listyg.get(position);
		}
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold holder;
			// A null convertView means no recycled row is available, so a new one is inflated and
			// gets its holder attached. Recycled rows reuse the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_report, null);
				holder = new ViewHold(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHold) convertView.getTag();
			}
			
			holder.getYg_name().setText(listyg.get(position).getYg());
			holder.getClientname().setText(listyg.get(position).getKhxm());
			holder.getBfnr().setText(listyg.get(position).getNr());
			holder.getTime().setText(listyg.get(position).getSj());
			holder.getAdd().setText(listyg.get(position).getAdd());
			String tp_add = listyg.get(position).getTp();
			// "no" as the image name means the visit has no photo, so the image view is hidden.
			// Otherwise the name is appended to the server's image address.
			if (!tp_add.equals("no")) {
				holder.getTp().setVisibility(View.VISIBLE);
				// A cached bitmap is shown at once. Otherwise the placeholder is set and a
				// background download is queued for this view.
				BitmapManager.INSTANCE.loadBitmap(
						Setting.sys_ip+"/images/"+tp_add,
						holder.getTp(), 60, 80);
			}else {
				holder.getTp().setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	
	//Viewhold
	public class ViewHold{
		/**
		 * Holds the row's root view. Each getter runs findViewById again on every call and
		 * overwrites its field, so the fields only mirror the last lookup.
		 */
		private View baseview;
		public ViewHold(View baseview){
			this.baseview = baseview;
		}
		private TextView yg_name;
		private TextView clientname;
		private TextView bfnr;
		private ImageView tp;
		private TextView time;
		private TextView add;
		
		
		public TextView getYg_name() {
			yg_name = (TextView) baseview.findViewById(R.id.yg_name);
			return yg_name;
		}
		
		public TextView getClientname() {
			clientname = (TextView) baseview.findViewById(R.id.clientname);
			return clientname;
		}
		
		public TextView getBfnr() {
			bfnr = (TextView) baseview.findViewById(R.id.bfnr);
			return bfnr;
		}
		
		public ImageView getTp() {
			tp = (ImageView) baseview.findViewById(R.id.tp);
			return tp;
		}
		
		public TextView getTime() {
			time = (TextView) baseview.findViewById(R.id.time);
			return time;
		}
		
		public TextView getAdd() {
			add = (TextView) this.baseview.findViewById(R.id.addr);
			return add;
		}
	}
	
	
	/**
	 * A process-wide singleton shared by every adapter. It downloads on a fixed pool of five
	 * threads and keeps bitmaps behind soft references, so the garbage collector may drop them.
	 */
	public enum BitmapManager {
		INSTANCE;
		private final Map<String, SoftReference<Bitmap>> cache;
		private final ExecutorService pool;
		/**
		 * Maps each ImageView to the URL it should currently show. The weak keys let discarded
		 * views be collected, and finished downloads compare against this entry.
		 */
		Map<ImageView, String> imageViews = Collections
				.synchronizedMap(new WeakHashMap<ImageView, String>());
		/**
		 * Null until setPlaceholder is called, in which case rows are cleared while their image
		 * loads.
		 */
		Bitmap placeholder;
		BitmapManager() {
			cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
			pool = Executors.newFixedThreadPool(5);
		}

		public void setPlaceholder(Bitmap bmp) {
			placeholder = bmp;
		}

		/**
		 * Returns null both for an unknown URL and for an entry whose soft reference has been
		 * cleared.
		 */
		public Bitmap getBitmapFromCache(String url) {
			if (cache.containsKey(url)) {
				return cache.get(url).get();
			}

			return null;
		}

		public void queueJob(final String url, final ImageView imageView,
				final int width, final int height) {
			/* 创建一个Handler的子类的对象,目的是将其绑定到创建该对象的线程上面,在这里就是主线程 */
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String tag = imageViews.get(imageView);
					// Drops stale results. If a recycled row was reassigned from URL A to URL B
					// while A was downloading, the tag is B and A's bitmap is ignored.
					if (tag != null && tag.equals(url)) {
						if (msg.obj != null) {
							imageView.setImageBitmap((Bitmap) msg.obj);
						} else {
							imageView.setImageBitmap(placeholder);
							Log.d(null, "fail " + url);
						}
					}
				}
			};

			pool.submit(new Runnable() {
				public void run() {
					// Runs on a pool thread. A null bitmap means the download or decode failed,
					// and the handler then shows the placeholder.
					final Bitmap bmp = downloadBitmap(url, width, height);
					Message message = Message.obtain();
					message.obj = bmp;
					Log.d(null, "Item downloaded: " + url);

					handler.sendMessage(message);
				}
			});
		}

		public void loadBitmap(final String url, final ImageView imageView,
				final int width, final int height) {
			// The newest URL is recorded before anything else, so any older job still pending for
			// this view is ignored when it finishes.
			imageViews.put(imageView, url);
			Bitmap bitmap = getBitmapFromCache(url);

			// check in UI thread, so no concurrency issues
			if (bitmap != null) {
				Log.d(null, "Item loaded from cache: " + url);
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageBitmap(placeholder);
				queueJob(url, imageView, width, height);
			}
		}

		/**
		 * @param url
		 *            The URL of the image to download; the result is cached for later use.
		 */
		final Bitmap downloadBitmap(String url,int width,int height) {
			try {
				URL ul = new URL(url);
				Bitmap bitmap = BitmapFactory
						.decodeStream((InputStream) ul.getContent());
				// The result is cached even when decodeStream returns null, which
				// getBitmapFromCache then reports as a miss, so a later load retries.
				cache.put(url, new SoftReference<Bitmap>(bitmap));
				return bitmap;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}
	}
	
	
	/**
	 * 功能：网络加载相关的数据（Runnable）
	 */
	class ReportRunnable implements Runnable {
		@Override
		public void run() {
			// Performs the initial load against the default endpoint, using the same four form
			// fields as onLoadingMore.
			SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			String userid = sp.getString("benjihao", null);
			String name = edit_search.getText().toString().trim();
			try {
				URL url = new URL(Setting.sys_ip
						+ "/uMKhbfServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", "selectByPage"));
				params.add(new BasicNameValuePair("name", name));
				params.add(new BasicNameValuePair("curPage", curpage+""));
				params.add(new BasicNameValuePair("userid", userid));
				httpRequest.setEntity(new UrlEncodedFormEntity(params,
						HTTP.UTF_8));
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				
				//设置链接超时
				defaultHttpClient.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				//设置数据传输超时
				defaultHttpClient.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 10000);
				
				HttpResponse httpResponse = defaultHttpClient
						.execute(httpRequest);
				// A successful body goes to the handler as what 1, which parses it. Any other
				// status sends what 2 for the error toast.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					//发送结果字符串给handler使用
					handler.sendMessage(msg);
				} else {
					//发生未知错误
					handler.sendEmptyMessage(2);
				}
			} catch (MalformedURLException e) {
				// These three exceptions only print a stack trace, with no message sent. The
				// finally block still dismisses the dialog, but the list stays as it was.
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}finally{
				//无论请求成功与否，都将隐藏进度条
				progressdialog.dismiss();
			}
		}
	}
	
	/**
	 * 功能：网络加载，按照员工姓名进行查询的数据信息
	 */
	class SeRunnable implements Runnable {
		
		/**
		 * Captured at click time, unlike onLoadingMore, which re-reads the edit box for each page.
		 */
		String name ;
		public  SeRunnable(String name) {
			this.name = name;
		}
		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			String userid = sp.getString("benjihao", null);
			try {
				URL url = new URL(Setting.sys_ip
						+ "/servlet/FindAttandanceByNameServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", "selectByPage"));
				params.add(new BasicNameValuePair("name", name));
				// onClick reset curpage to 1 before starting this thread, so a search always
				// fetches its first page.
				params.add(new BasicNameValuePair("curPage", curpage+""));
				params.add(new BasicNameValuePair("userid", userid));
				httpRequest.setEntity(new UrlEncodedFormEntity(params,
						HTTP.UTF_8));
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				
				//设置链接超时
				defaultHttpClient.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				//设置数据传输超时
				defaultHttpClient.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 10000);
				
				HttpResponse httpResponse = defaultHttpClient
						.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					//发送结果字符串给handler使用
					handler.sendMessage(msg);
				} else {
					//发生未知错误
					handler.sendEmptyMessage(2);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Network and timeout failures land here and show the error toast through the
				// handler.
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}finally{
				progressdialog.dismiss();
			}
		}
	}
	
	
}
