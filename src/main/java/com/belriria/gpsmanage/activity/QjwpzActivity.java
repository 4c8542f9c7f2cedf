/*
 * Shows a paged list of records fetched from the server by HTTP POST, using a user id kept in
 * shared preferences. The first page is loaded on a plain thread that passes the response body to
 * a main-thread handler, and getJsonobj turns it into Spjt rows in listjt, which MyAdapter draws.
 * Further pages are loaded by an AsyncTask from onLoadingMore, which appends to the same list. The
 * curpage and allpages fields are shared by both paths, and every parsed record overwrites them
 * with the server's curPage and allPages values.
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
import org.apache.http.client.HttpClient;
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

public class QjwpzActivity  extends Activity implements OnClickListener,OnRefreshListener{

	
	public TextView tv_locreturn;	//返回键
	public RefreshListView  list_wpz;	//刷新LIST
	/**
	 * Backing list for MyAdapter; both the first load and each later page append to it.
	 */
	public List<Spjt> listjt=new ArrayList<Spjt>();
	
	MyAdapter  adapter;
	
	ProgressDialog progressdialog;	//等待遮罩层
	
	/**
	 * Starts at 0, so onLoadingMore sends no request until a first response has set the real page
	 * count.
	 */
	int allpages=0;
	int curpage=1;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//去除标题栏
		setContentView(R.layout.activity_wpz);
		// The adapter must exist before the background load's message reaches the handler, because
		// getJsonobj binds it to the list.
		adapter =new MyAdapter(this);
		initView();
	}
	
	public void initView()
	{
		tv_locreturn=(TextView) this.findViewById(R.id.tv_locreturn);
		list_wpz=(RefreshListView) this.findViewById(R.id.list_wpz);
		
		tv_locreturn.setOnClickListener(this);
		list_wpz.setOnRefreshListener(this);
		
		
		progressdialog=new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在加载相关数据信息...");
		// The dialog cannot be cancelled; the handler dismisses it, and so does the finally block
		// of QjdspRunnable, so it also closes when an exception sends no message.
		progressdialog.setCancelable(false);
		progressdialog.show();
		
		// The network call runs off the main thread, because Android rejects network access on the
		// UI thread.
		QjdspRunnable runnable=new QjdspRunnable();
		Thread thread=new Thread(runnable);
		thread.start();
		
		
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views; what 1 carries the response body, what 2 signals a network error.
	 */
	private  Handler  handler=new Handler()
	{

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String  jsonstr=(String) msg.obj;
				getJsonobj(jsonstr);
				progressdialog.dismiss();
				break;
			case 2:
				ToastUtil.show(QjwpzActivity.this, "网络连接错误！");
				progressdialog.dismiss();
				break;
			default:
				break;
			}
			
		};
		
	};
	
	
	/**
	 * Parses a JSON array into Spjt rows. For example, vehgroupname "A", cph "B", Starttime "x"
	 * and Overtime "y" give the text "A-B" and "x~y" after URL decoding. An empty array shows a
	 * toast. On a JSONException, the rows parsed before the failure are kept.
	 */
	public void getJsonobj(String jsonstr)
	{
		try {
			JSONArray  jsonobj=new JSONArray(jsonstr);
			if(jsonobj.length()>0)
			{
				for(int i=0;i<jsonobj.length();i++)
				{
					JSONObject  json=jsonobj.getJSONObject(i);
					
					Spjt  spjt=new Spjt();
					spjt.setId(json.getString("id"));
					spjt.setSqr(URLDecoder.decode(json.getString("vehgroupname"))+"-"+URLDecoder.decode(json.getString("cph")));
					spjt.setQjlx(URLDecoder.decode(json.getString("Type")));
					spjt.setQjrq(URLDecoder.decode(json.getString("Starttime"))+"~"+URLDecoder.decode(json.getString("Overtime")));
					spjt.setQjsd(URLDecoder.decode(json.getString("Time_interval")));
					
					// Taken from every record, so the last record's values win; curPage 1 and
					// allPages 4 leave three more pages to load.
					curpage=json.getInt("curPage");
					allpages=json.getInt("allPages");
					
					listjt.add(spjt);
				}
			}
			else
			{
				ToastUtil.show(QjwpzActivity.this, "该账号无对应数据！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs after the try, so the list is bound even when the response was empty or malformed.
		list_wpz.setAdapter(adapter);
		list_wpz.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				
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

	@Override
	public void onDownPullRefresh() {
		list_wpz.hideHeaderView();
	}

	@Override
	public void onLoadingMore() {
		
		// With curpage 2 and allpages 3, page 3 is requested. With curpage 3 and allpages 3, the
		// user gets the "no more data" toast instead.
		if(curpage<allpages)
		{
			// Advanced before the request so that the request asks for the next page. It is
			// stepped back if the request fails.
			curpage++;
			
			// doInBackground runs off the main thread; onPostExecute runs on the main thread, so
			// it can change listjt and the adapter directly.
			new AsyncTask<String, Void, String>()
			{

				@Override
				protected String doInBackground(String... params) {
					
					// Stays null after a non-200 status or any caught exception; onPostExecute
					// treats null as failure.
					String   result=null;
					
					SharedPreferences sharepreference=getSharedPreferences("com.belriria.gpsmanage.config", MODE_PRIVATE);
					// Null when the key was never stored.
					String  userid=sharepreference.getString("benjihao", null);
					
					try {
						URL  url=new URL(Setting.sys_ip+"/uMQingJiaServlet");
						
						HttpPost  httpRequest=new HttpPost(url.toString());
						
						List<NameValuePair> params1=new ArrayList<NameValuePair>();
						params1.add(new BasicNameValuePair("type", "select"));
						params1.add(new BasicNameValuePair("ispass", "2"));
						// Sends the page number that was already advanced above.
						params1.add(new BasicNameValuePair("curPage", curpage+""));
						params1.add(new BasicNameValuePair("userid", userid));
						
						httpRequest.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));
						
						HttpClient  httpclient=new DefaultHttpClient();
						// Both the connect timeout and the read timeout are 10*1000 ms, which is
						// 10 seconds.
						httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10*1000);
						httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10*1000);
						
						HttpResponse  httpresponse=httpclient.execute(httpRequest);
						// Only status 200 counts as success; any other status leaves result null.
						if(httpresponse.getStatusLine().getStatusCode()==200)
						{
							result=EntityUtils.toString(httpresponse.getEntity());
						}else
						{
							// The handler shows the error toast, and the null result then steps
							// the page back and closes the footer.
							handler.sendEmptyMessage(2);
						}
					} catch (MalformedURLException e) {
						// These three exceptions are only printed and send no message, so no toast
						// appears, but the null result still rolls back the page.
						// ClientProtocolException must be caught before IOException because it is
						// a subclass of it.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						// I/O failures, including timeouts, show the network error toast through
						// the handler.
						handler.sendEmptyMessage(2);
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					
					// request failed, nothing to parse
					if(result==null)
					{
						curpage--;
						list_wpz.hideFooterView();
						return;
					}
					
					try {
						// Same parsing as getJsonobj; the server's curPage then replaces the local
						// counter.
						JSONArray  jsonobj=new JSONArray(result);
						if(jsonobj.length()>0)
						{
							for(int i=0;i<jsonobj.length();i++)
							{
								JSONObject  json=jsonobj.getJSONObject(i);
								
								Spjt  spjt=new Spjt();
								spjt.setId(json.getString("id"));
								spjt.setSqr(URLDecoder.decode(json.getString("vehgroupname"))+"-"+URLDecoder.decode(json.getString("cph")));
								spjt.setQjlx(URLDecoder.decode(json.getString("Type")));
								spjt.setQjrq(URLDecoder.decode(json.getString("Starttime"))+"~"+URLDecoder.decode(json.getString("Overtime")));
								spjt.setQjsd(URLDecoder.decode(json.getString("Time_interval")));
								
								curpage=json.getInt("curPage");
								allpages=json.getInt("allPages");
								
								listjt.add(spjt);
							}
						}
						else
						{
							ToastUtil.show(QjwpzActivity.this, "该账号无对应数据！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Called even after a JSONException, so rows parsed before the error still
					// appear.
					adapter.notifyDataSetChanged();
					list_wpz.hideFooterView();
				}
				
				
				
			}.execute();
		
		}else
		{
			ToastUtil.show(this, "无更多数据");
			list_wpz.hideFooterView();
		}
		
	}

	
	
	    /**请假条数据的适配器 **/

		public class  MyAdapter extends BaseAdapter
		{
			
			/**
			 * Used only to get the LayoutInflater for new rows.
			 */
			private Context context;
			public MyAdapter(Context context){ this.context=context; }
			

			@Override
			public int getCount() {
				// The row count follows listjt directly, so rows appended there show up after
				// notifyDataSetChanged.
				return listjt.size();
			}

			@Override
			public Object getItem(int position) {
				return listjt.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ViewHold  hold=null;
				// A new row gets a holder stored in its tag; a recycled row reuses the holder from
				// that tag.
				if(convertView==null)
				{
					convertView=LayoutInflater.from(context).inflate(R.layout.item_qjsp, null);
					hold=new ViewHold(convertView);
					convertView.setTag(hold);
				}else
				{
					hold=(ViewHold) convertView.getTag();
				}
				hold.getTx_qjlx().setText(listjt.get(position).getQjlx());
				hold.getTx_name().setText(listjt.get(position).getSqr());
				hold.getTx_time().setText(listjt.get(position).getQjrq());
				hold.getTx_sd().setText(listjt.get(position).getQjsd());
				return convertView;
			}
			
		}
		
		
		 /** 列表项视图持有类**/
		 public class  ViewHold 
		 {
			 
			/**
			 * Root view of one row. Each getter looks up its TextView by id on every call and
			 * stores it in the matching field.
			 */
			private  View  baseview;
			private  TextView   tx_qjlx;	//请假类型
			private  TextView   tx_name;	//申请人
			private  TextView   tx_time;	//请假日期
			private  TextView   tx_sd;	//请假时段
			  
			 public  ViewHold(View  baseview)
			 {
				 this.baseview=baseview;
			 }
			 
			 public  TextView  getTx_qjlx()
			 {
				 tx_qjlx=(TextView) baseview.findViewById(R.id.wspjt_qjlx);
				 return tx_qjlx;
			 }
			 
			 public  TextView  getTx_name()
			 {
				 tx_name=(TextView) baseview.findViewById(R.id.wspjt_sqr);
				 return tx_name;
			 }
			 
			 public  TextView  getTx_time()
			 {
				 tx_time=(TextView) baseview.findViewById(R.id.wspjt_qjsj);
				 return tx_time;
			 }
			 
			 public  TextView  getTx_sd()
			 {
				 tx_sd=(TextView) baseview.findViewById(R.id.wspjt_qjsd);
				 return tx_sd;
			 }
			 
		 }
		 

	    /** 获取请假条数据线程 **/
	    class  QjdspRunnable  implements  Runnable
	    {
			public QjdspRunnable() {}

			@Override
			public void  run() {
			
				String   result=null;
				
				SharedPreferences sharepreference=getSharedPreferences("com.belriria.gpsmanage.config", MODE_PRIVATE);
				String  userid=sharepreference.getString("benjihao", null);
				
				try {
					URL  url=new URL(Setting.sys_ip+"/uMQingJiaServlet");
					
					HttpPost  httpRequest=new HttpPost(url.toString());
					
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("type", "select"));
					params.add(new BasicNameValuePair("ispass", "2"));
					params.add(new BasicNameValuePair("curPage", curpage+""));
					params.add(new BasicNameValuePair("userid", userid));
					
					httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					
					HttpClient  httpclient=new DefaultHttpClient();
					httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10*1000);
					httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10*1000);
					
					HttpResponse  httpresponse=httpclient.execute(httpRequest);
					if(httpresponse.getStatusLine().getStatusCode()==200)
					{
						result=EntityUtils.toString(httpresponse.getEntity());
						
						Message  message=new Message();
						message.what=1;
						// Only the raw body is passed; parsing happens on the main thread in
						// getJsonobj.
						message.obj=result;
						handler.sendMessage(message);
						
					}else
					{
						// A non-200 status shows the network error toast.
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
				}finally
				{
					// Runs on every exit path, so the dialog closes even when a caught exception
					// sent no message.
					progressdialog.dismiss();
				}
			}
	    	
	    }
}
