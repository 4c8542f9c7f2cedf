/*
 * Shows a paged list of travel records and opens SpccActivity for a tapped row. The records come
 * from the uMTravelServlet endpoint, queried with ispass=0 for the user id saved under benjihao.
 * Page 1 is fetched on a plain thread in QjdspRunnable, and its result reaches getJsonobj on the
 * main thread through handler. Later pages come from an AsyncTask in onLoadingMore and are
 * appended to the same listcc, which MyAdapter renders. Both paths share curpage and allpages, and
 * each parsed row overwrites them with the server's values; when SpccActivity returns with request
 * and result code 0, the list is cleared and page 1 is fetched again.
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the return text, and as the pull-down and pull-up listener of
 * list_dsp.
 */
public class CcdspActivity extends Activity implements View.OnClickListener,OnRefreshListener {

	public TextView tv_locreturn;
	public RefreshListView list_dsp;
	ProgressDialog progressdialog;
	/**
	 * Shared by the adapter, the row click handler and both loaders; it only grows by appending
	 * until onActivityResult clears it.
	 */
	public List<Spcc> listcc = new ArrayList<Spcc>();
	/**
	 * allpages stays 0 until a page is parsed, so a pull-up before that reports no more data;
	 * curpage is the value sent as curPage and starts at 1.
	 */
	int allpages = 0;
	int curpage = 1;
	/**
	 * Built in onCreate and bound to list_dsp in getJsonobj; onLoadingMore and onActivityResult
	 * only notify it of changes.
	 */
	MyAdapter adapter ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dsp);
		adapter = new MyAdapter(this);
		initView();
	}
	public void initView() {
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		list_dsp = (RefreshListView) findViewById(R.id.list_dsp);
		tv_locreturn.setOnClickListener(this);
        list_dsp.setOnRefreshListener(this);
		progressdialog = new ProgressDialog(CcdspActivity.this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在加载相关数据信息...");
		progressdialog.setCancelable(false);
		// The dialog cannot be dismissed by the user, so it stays up until the handler or the
		// runnable's finally block dismisses it.
		progressdialog.show();
		// The network request runs off the main thread, and its result comes back through handler.
		QjdspRunnable runnable = new QjdspRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Runs on the main thread, where it was created, so getJsonobj and the dialog are touched
	 * there. Message 1 carries the response body as msg.obj; message 2 means a non-200 status or
	 * an IOException.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String jsonstr = (String) msg.obj;
				getJsonobj(jsonstr);
				progressdialog.dismiss();// 关闭进度条
				break;
			case 2:
				ToastUtil.show(CcdspActivity.this, "网络连接错误！");
				progressdialog.dismiss();// 关闭进度条
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Parses a JSON array of records into Spcc items appended to listcc, then binds the adapter
	 * and the row click listener. An empty array only adds a toast; the adapter is still set.
	 */
	public void getJsonobj(String jsonstr) {
		try {
			JSONArray jsonobj = new JSONArray(jsonstr);
			if (jsonobj.length() > 0) {
				for (int i = 0; i < jsonobj.length(); i++) {
					JSONObject json = jsonobj.getJSONObject(i);
					Spcc spcc = new Spcc();
					spcc.setId(json.getString("id"));
					// sqr joins the decoded group name and cph with a dash, and ccsj keeps only
					// the first 10 characters of startTime and of backTime, joined by a tilde.
					spcc.setSqr(URLDecoder.decode(json.getString("vehgroupname"),"utf-8")+"-"+URLDecoder.decode(json.getString("cph"),"utf-8"));
					spcc.setCcsj(URLDecoder.decode(json.getString("startTime").substring(0,10),"utf-8")+ "~"+URLDecoder.decode(json.getString("backTime").substring(0,10),"utf-8"));
				    spcc.setCclj(URLDecoder.decode(json.getString("startPlace"),"utf-8")+"~"+URLDecoder.decode(json.getString("travelPalce"),"utf-8"));
				    // money is stored as received, without URL decoding.
				    spcc.setCcys(json.getString("money"));
				    // The one-argument decode uses the platform default charset, unlike the utf-8
				    // calls above.
				    spcc.setCcbz(URLDecoder.decode(json.getString("explain")));
					// Every element overwrites curpage and allpages, so onLoadingMore compares the
					// last element's values.
					curpage=json.getInt("curPage");
					allpages=json.getInt("allPages");
					listcc.add(spcc);
				}
			} else {
				ToastUtil.show(this, "该账号无对应数据！");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}catch(Exception e){}
		// Runs on every first-page load, including reloads from onActivityResult, so the adapter
		// and listener are set again each time.
		list_dsp.setAdapter(adapter);
		list_dsp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				// position is one more than the listcc index, so row position 1 opens listcc
				// element 0.
				String id = listcc.get(position-1).getId();
				
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.putExtra("sqr", listcc.get(position-1).getSqr());
				intent.putExtra("ccsj", listcc.get(position-1).getCcsj());
				intent.putExtra("cclj", listcc.get(position-1).getCclj());
				intent.putExtra("ccys", listcc.get(position-1).getCcys());
				intent.putExtra("ccbz", listcc.get(position-1).getCcbz());
				intent.setClass(CcdspActivity.this, SpccActivity.class);
				// onActivityResult checks request code 0 to decide whether to reload.
				CcdspActivity.this.startActivityForResult(intent, 0);
		       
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
		list_dsp.hideHeaderView();
	}

	@Override
	public void onLoadingMore() {
		// Example: after page 1 reports allPages 3, curpage 1 < 3, so page 2 is requested. Once
		// curpage reaches 3, the else branch reports no more data.
		if(curpage<allpages){
			// curpage is incremented before the task starts, so doInBackground sends the next page
			// number.
			curpage++;
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					String result = null;
					SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config", Activity.MODE_PRIVATE);
			        String userid = sp.getString("benjihao",null);
					try {
						URL url = new URL(Setting.sys_ip+"/uMTravelServlet");
						HttpPost httpRequest = new HttpPost(url.toString());// 发送请求
						List<NameValuePair> params1 = new ArrayList<NameValuePair>();
						params1.add(new BasicNameValuePair("type", "select"));
						params1.add(new BasicNameValuePair("ispass", "0"));	
						params1.add(new BasicNameValuePair("curPage", curpage+""));
						params1.add(new BasicNameValuePair("userid", userid));
						httpRequest.setEntity(new UrlEncodedFormEntity(params1,
								"UTF-8"));
						DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
						// Both limits are 10000 ms: one for connecting and one for waiting on
						// data.
						defaultHttpClient.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
						defaultHttpClient.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 10000);
						HttpResponse httpResponse = defaultHttpClient
								.execute(httpRequest);// 取得HTTPResponse
						// A non-200 status or any exception leaves result null, which
						// onPostExecute handles as a network error.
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
					// A failed request steps the page back, so the next pull-up asks for it again.
					if(result==null){
						curpage--;
						ToastUtil.show(CcdspActivity.this, "网络连接错误！");
						list_dsp.hideFooterView();
						return;
					}
					// A malformed result ends up in one of the catch blocks, so nothing is added,
					// yet the list is still refreshed and the footer hidden.
					try {
						JSONArray jsonobj = new JSONArray(result);
						if (jsonobj.length() > 0) {
							for (int i = 0; i < jsonobj.length(); i++) {
								JSONObject json = jsonobj.getJSONObject(i);
								Spcc spcc = new Spcc();
								spcc.setId(json.getString("id"));
								spcc.setSqr(URLDecoder.decode(json.getString("vehgroupname"),"utf-8")+"-"+URLDecoder.decode(json.getString("cph"),"utf-8"));
								spcc.setCcsj(URLDecoder.decode(json.getString("startTime").substring(0,10),"utf-8")+ "~"+URLDecoder.decode(json.getString("backTime").substring(0,10),"utf-8"));
							    spcc.setCclj(URLDecoder.decode(json.getString("startPlace"),"utf-8")+"~"+URLDecoder.decode(json.getString("travelPalce"),"utf-8"));
							    spcc.setCcys(json.getString("money"));
							    spcc.setCcbz(URLDecoder.decode(json.getString("explain")));
								curpage=json.getInt("curPage");
								allpages=json.getInt("allPages");
								listcc.add(spcc);
							}
						} else {
							ToastUtil.show(CcdspActivity.this, "该账号无对应数据！");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}catch(Exception e){}
					adapter.notifyDataSetChanged();
					list_dsp.hideFooterView();
				}

				
			}.execute();
	     
		}else{
			
			// Also reached before any page has loaded, because allpages is still 0 then.
			ToastUtil.show(CcdspActivity.this, "无更多数据");
			list_dsp.hideFooterView();
		}
	}

	/**
	 * Reads listcc directly, so any change to the list must be followed by notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		
		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return listcc.size();
		}

		@Override
		public Object getItem(int position) {
			return listcc.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHold holder;

			// Reuses a recycled row together with its ViewHold tag; only new rows are inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_ccsp, null);
				holder = new ViewHold(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHold) convertView.getTag();
			}
		
				// Every field is refilled for position, because a recycled row still shows the
				// previous item's text.
				holder.getTx_name().setText(listcc.get(position).getSqr());
				holder.getTx_time().setText(listcc.get(position).getCcsj());
				holder.getTx_lj().setText(listcc.get(position).getCclj());
				holder.getTx_ys().setText(listcc.get(position).getCcys());
				holder.getTx_bz().setText(listcc.get(position).getCcbz());
			
			return convertView;
		}

	}

	/**
	 * Fetches page curpage for the saved user. It posts the body to handler as message 1, or sends
	 * message 2 on a non-200 status or an IOException.
	 */
	class QjdspRunnable implements Runnable {
		public QjdspRunnable() {
		}

		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config", Activity.MODE_PRIVATE);
	        String userid = sp.getString("benjihao",null);
			try {
				URL url = new URL(Setting.sys_ip+"/uMTravelServlet");
				HttpPost httpRequest = new HttpPost(url.toString());// 发送请求
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", "select"));
				params.add(new BasicNameValuePair("ispass", "0"));	
				params.add(new BasicNameValuePair("curPage", curpage+""));
				params.add(new BasicNameValuePair("userid", userid));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse httpResponse = defaultHttpClient
						.execute(httpRequest);// 取得HTTPResponse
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
				progressdialog.dismiss();// 关闭进度条
			}
		}
	}
	/**
	 * Wraps one inflated row. Each getter looks up its TextView with findViewById on every call
	 * and stores it in the field.
	 */
	public class ViewHold {
		private View baseview;

		private TextView tx_name;
		private TextView tx_time;
		private TextView tx_lj;
		private TextView tx_ys;
		private TextView tx_bz;

		public ViewHold(View baseview) {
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is Activity.RESULT_CANCELED. The list is emptied and refetched from page 1.
		if(requestCode==0&&resultCode==0){
		listcc.clear();
		adapter.notifyDataSetChanged();
		// curpage is reset before the thread starts so the runnable asks for page 1; allpages
		// keeps its old value until the new response is parsed.
		curpage=1;
		QjdspRunnable runnable = new QjdspRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
		}
	}
}
