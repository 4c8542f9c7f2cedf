/*
 * Shows a paged list of records fetched from a server servlet with ispass=0, for the user id kept
 * in shared preferences. The first page is requested by QjdspRunnable on a plain thread. Its
 * response body goes through the handler to the main thread, where getJsonobj parses it into Spjt
 * items in listjt, binds the adapter and wires item clicks to open SpjtActivity. Pulling up the
 * list calls onLoadingMore, which requests the next page in an AsyncTask and appends the rows.
 * Coming back from SpjtActivity with result code 0 clears listjt and reloads page 1; curpage and
 * allpages are shared by every path.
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QjdspActivity extends Activity implements View.OnClickListener,OnRefreshListener {
	public RefreshListView list_dsp;
	public TextView tv_locreturn;
	/**
	 * Backing list for MyAdapter; both load paths append to it and onActivityResult clears it,
	 * always on the main thread.
	 */
	public List<Spjt> listjt=new ArrayList<Spjt>();

	/**
	 * Both values are overwritten from the curPage and allPages fields of each parsed row.
	 * onLoadingMore compares them, so with curpage=1 and allpages=3 two more pages can be
	 * requested.
	 */
	int allpages=0;
	int curpage=1;
	MyAdapter adapter;
	ProgressDialog progressdialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dsp);
		// Created before initView starts the load, because getJsonobj later binds this instance to
		// the list.
		adapter=new MyAdapter(QjdspActivity.this);
		initView();
	}

//	加载view
	public void initView(){
//		获取控件
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		list_dsp=(RefreshListView) findViewById(R.id.list_dsp);
//		设置监听
		tv_locreturn.setOnClickListener(this);
		list_dsp.setOnRefreshListener(this);
		
		// Not cancelable, so it blocks the screen until the handler or the runnable's finally
		// block dismisses it.
		progressdialog=new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在加载相关数据信息...");
		progressdialog.setCancelable(false);
		progressdialog.show();
		QjdspRunnable runnable=new QjdspRunnable();
		Thread thread=new Thread(runnable);
		thread.start();
		
	}
	
//	自定义结果显示
	public class MyAdapter extends BaseAdapter{
		private Context context;
		
		@Override
		public int getCount() {
			// Reads listjt directly, so the list only refreshes after notifyDataSetChanged or a
			// new setAdapter.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold holder = null;
			// Inflates a row only when no recycled view is given; recycled rows reuse the ViewHold
			// stored in their tag.
			if(convertView==null){
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.item_qjsp, null);
				holder = new ViewHold(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHold) convertView.getTag();
			}
			holder.getTx_qjlx().setText(listjt.get(position).getQjlx());
			holder.getTx_name().setText(listjt.get(position).getSqr());
			holder.getTx_time().setText(listjt.get(position).getQjrq());
			holder.getTx_sd().setText(listjt.get(position).getQjsd());
			return convertView;
		}
		public MyAdapter(Context context) {
			this.context=context;
		}
	}
	class QjdspRunnable implements Runnable{
		@Override
		public void run() {
			SharedPreferences sharedPreferences=getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			// Null if the key was never stored; the value is sent unchanged as the userid form
			// field.
			String userid=sharedPreferences.getString("benjihao", null);
			try {
				URL url=new URL(Setting.sys_ip+"/uMQingJiaServlet");
				HttpPost httpRequest =new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
				params.add(new BasicNameValuePair("type","select"));
				params.add(new BasicNameValuePair("ispass","0"));
				// Page number goes as a string, e.g. "1" on first load or after a reset in
				// onActivityResult.
				params.add(new BasicNameValuePair("curPage",""+curpage));
				params.add(new BasicNameValuePair("userid",userid));
				httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				DefaultHttpClient defaultHttpClient =new DefaultHttpClient();
				defaultHttpClient.getParams().setParameter("http.connection.timeout", 10000);
				defaultHttpClient.getParams().setParameter("http.socket.timeout", 10000);
				HttpResponse httpResponse =defaultHttpClient.execute(httpRequest);
				// A non-200 status posts message 2, which shows the network error toast.
				if(httpResponse.getStatusLine().getStatusCode()==200){
					String result =EntityUtils.toString(httpResponse.getEntity());
					Message msg=new Message();
					msg.what=1;
					msg.obj=result;
					handler.sendMessage(msg);
				}else{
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
			}finally{
				// Runs on every path, so the dialog is dismissed even when no message is posted.
				progressdialog.dismiss();
			}
		}
	}
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The body of a successful response, set by QjdspRunnable.
				String jsonstr=(String) msg.obj;
				getJsonobj(jsonstr);
				progressdialog.dismiss();
				break;
			case 2:
				ToastUtil.show(QjdspActivity.this, "网络连接错误！");
				progressdialog.dismiss();
			default:
				break;
			}
		}
	};
	//对后台JSON数据进行解析
	public void getJsonobj(final String jsonstr) {
		
		try {
			// Expects a top-level JSON array; every element also carries the paging fields, so the
			// last element sets curpage and allpages.
			JSONArray jsonobj = new JSONArray(jsonstr);
			if(jsonobj.length()>0){
				for (int i = 0; i < jsonobj.length(); i++) {
					JSONObject json=jsonobj.getJSONObject(i);
					Spjt spjt=new Spjt();
					spjt.setId(json.getString("id"));
					// Joins the decoded values, e.g. "A" and "B" give "A-B"; the dates below are
					// joined with "~".
					spjt.setSqr(URLDecoder.decode(json.getString("vehgroupname"))+"-"+URLDecoder.decode(json.getString("cph")));
					spjt.setQjlx(URLDecoder.decode(json.getString("Type")));
					spjt.setQjrq(URLDecoder.decode(json.getString("Starttime"))+"~"+URLDecoder.decode(json.getString("Overtime")));
					spjt.setQjsd(URLDecoder.decode(json.getString("Time_interval")));
					curpage=json.getInt("curPage");
					allpages=json.getInt("allPages");
					listjt.add(spjt);
				}
			}else{
				ToastUtil.show(QjdspActivity.this, "该账号无对应数据！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Rebinds on every first-page load, including the reload after onActivityResult, and
		// registers the click listener again.
		list_dsp.setAdapter(adapter);
		list_dsp.setOnItemClickListener(
				new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
						// position minus one indexes listjt, so the clicked row at position 1 maps
						// to listjt element 0.
						String sqr=listjt.get(position-1).getSqr();
						String qjlx=listjt.get(position-1).getQjlx();
						String qjrq=listjt.get(position-1).getQjrq();
						String qjsd=listjt.get(position-1).getQjsd();
						String jtid=listjt.get(position-1).getId();
						Intent intent=new Intent();
						intent.putExtra("sqr", sqr);
						intent.putExtra("qjlx", qjlx);
						intent.putExtra("qjrq", qjrq);
						intent.putExtra("qjsd", qjsd);
						intent.putExtra("id", jtid);
						intent.setClass(QjdspActivity.this, SpjtActivity.class);
						// Request code 0 is the one onActivityResult checks before reloading.
						startActivityForResult(intent, 0);
					}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_locreturn:
			finish();
			break;
		}
	}
	/**
	 * Each getter calls findViewById on every use and overwrites its field, so nothing found here
	 * is reused between calls.
	 */
	public class ViewHold {
		private View baseview;
		private TextView tx_name;
		private TextView tx_time;
		private TextView tx_sd;
		private TextView tx_qjlx;

		public ViewHold(View baseview) {
			this.baseview = baseview;
		}

		public TextView getTx_qjlx() {
			tx_qjlx = (TextView) baseview.findViewById(R.id.wspjt_qjlx);
			return tx_qjlx;
		}

		public TextView getTx_name() {
			tx_name = (TextView) baseview.findViewById(R.id.wspjt_sqr);
			return tx_name;
		}

		public TextView getTx_time() {
			tx_time = (TextView) baseview.findViewById(R.id.wspjt_qjsj);
			return tx_time;
		}
		public TextView getTx_sd() {
			tx_sd = (TextView) baseview.findViewById(R.id.wspjt_qjsd);
			return tx_sd;
		}
	}
	
	@Override
	public void onDownPullRefresh() {
		// Pull-down only hides the header; it does not reload data.
		list_dsp.hideHeaderView();
	}

	@Override
	public void onLoadingMore() {
		// With curpage=2 and allpages=2 nothing is requested and the "no more data" toast shows.
		if(curpage<allpages){
			// Incremented before the request so the background task sends the next page number.
			curpage++;
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... arg0) {
					String json=null;
					SharedPreferences sharedPreferences=getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
					String userid=sharedPreferences.getString("benjihao", null);
					try {
						URL url=new URL(Setting.sys_ip+"/uMQingJiaServlet");
						HttpPost httpRequest =new HttpPost(url.toString());
						List<NameValuePair> params = new ArrayList<NameValuePair>(); 
						params.add(new BasicNameValuePair("type","select"));
						params.add(new BasicNameValuePair("ispass","0"));
						params.add(new BasicNameValuePair("curPage",curpage+""));
						params.add(new BasicNameValuePair("userid",userid));
						httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
						DefaultHttpClient defaultHttpClient =new DefaultHttpClient();
						defaultHttpClient.getParams().setParameter("http.connection.timeout", 10000);
						defaultHttpClient.getParams().setParameter("http.socket.timeout", 10000);
						HttpResponse httpResponse =defaultHttpClient.execute(httpRequest);
						// Any other status leaves json null, which onPostExecute treats as a
						// failure.
						if(httpResponse.getStatusLine().getStatusCode()==200){
							//获取数据成功！
							json =EntityUtils.toString(httpResponse.getEntity());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return json;
				}
				@Override
				protected void onPostExecute(String result) {
					// A failed request steps the page back, so the next pull-up asks for it again.
					if(result==null){
						// Restores the previous page number and hides the footer so loading can be
						// retried.
						curpage--;
						ToastUtil.show(QjdspActivity.this, "网络连接错误！");
						list_dsp.hideFooterView();
						return;
					}
					try {
						JSONArray jsonobj = new JSONArray(result);
						if(jsonobj.length()>0){
							for (int i = 0; i < jsonobj.length(); i++) {
								JSONObject json=jsonobj.getJSONObject(i);
								Spjt spjt=new Spjt();
								spjt.setId(json.getString("id"));
								spjt.setSqr(URLDecoder.decode(json.getString("vehgroupname"))+"-"+URLDecoder.decode(json.getString("cph")));
								spjt.setQjlx(URLDecoder.decode(json.getString("Type")));
								spjt.setQjrq(URLDecoder.decode(json.getString("Starttime"))+"~"+URLDecoder.decode(json.getString("Overtime")));
								spjt.setQjsd(URLDecoder.decode(json.getString("Time_interval")));
								// Server values replace the local page counter, so it follows what
								// the server reports rather than the increment.
								curpage=json.getInt("curPage");
								allpages=json.getInt("allPages");
								listjt.add(spjt);
							}
						}else{
							ToastUtil.show(QjdspActivity.this, "该账号无对应数据！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Notifies instead of setting the adapter again, so appended rows show without
					// rebinding the list.
					adapter.notifyDataSetChanged();
					list_dsp.hideFooterView();
				}
			}.execute();
		}else{
			ToastUtil.show(QjdspActivity.this, "无更多数据");
			list_dsp.hideFooterView();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A resultCode of 0 is the value of Activity.RESULT_CANCELED, which is also what a plain
		// back press returns.
		if(requestCode==0&&resultCode==0){
			listjt.clear();
			adapter.notifyDataSetChanged();
			// Reset to 1 so the runnable asks for the first page; allpages is refreshed from that
			// response.
			curpage=1;
			QjdspRunnable runnable=new QjdspRunnable();
			Thread thread=new Thread(runnable);
			thread.start();
		}
	}
}
