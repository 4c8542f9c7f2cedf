/*
 * Shows one day's attendance for the account stored under benjihao: four head counts plus a
 * per-person on-duty and off-duty list. initView shows a progress dialog and starts TjRunnable,
 * which posts to /uMKqglServlet. Its reply comes back to handler as message 1, and getJsonobj
 * fills the counters and only then starts kqRunnable against /uMKqtjServlet. That reply, message
 * 3, is turned by getJsonobj1 into listkqjl and a fresh MyAdapter. Both requests send the shared
 * date field, which the date picker rewrites before rerunning the chain, and tapping a row opens
 * KqxqActivity for that person and date.
 */
package com.belriria.gpsmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.pojo.Kqjl;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

public class KqjlActivity extends Activity implements OnClickListener {
	public TextView tv_locreturn;
	public EditText ygrb_sousuo;
	public TextView sb_1;// 上班人数
	public TextView sb_2;// 上班正常人数
	public TextView xb_1;// 下班人数
	public TextView xb_2;// 下班正常人数
	public ListView list_kqjl;
	/**
	 * Filled only by getJsonobj1 on the main thread and read by MyAdapter and the row click
	 * handler, so a list view position indexes straight into it.
	 */
	public List<Kqjl> listkqjl = new ArrayList<Kqjl>();
	public TextView time;
	/**
	 * Day being shown, always as zero-padded year-month-day; set in initView and onDateSet and
	 * read by both request threads and the row click, so a request sends whatever value it holds
	 * when its thread builds the parameters.
	 */
	public String date;
	private Calendar calendar;
	ProgressDialog progressdialog;
	private DatePickerDialog dialog;

	/**
	 * Created on the main thread, so every branch runs there and may touch views; what 1 carries
	 * the summary JSON, 3 the list JSON, and 2 means an IOException or a non-200 reply.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				String jsonstr = (String) msg.obj;
				// getJsonobj starts the list request before this dismiss, so the dialog is already
				// gone while the list is still loading.
				getJsonobj(jsonstr);
				progressdialog.dismiss();
				break;
			}
			case 3: {
				String jsonstr1 = (String) msg.obj;
				// The dialog closes first, and getJsonobj1 still installs an adapter even if the
				// reply is not valid JSON.
				progressdialog.dismiss();
				getJsonobj1(jsonstr1);
				break;
			}
			case 2: {
				ToastUtil.show(KqjlActivity.this, "网络连接错误！");
				progressdialog.dismiss();
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kqjl);
		initView();
	}

	@SuppressLint("SimpleDateFormat")
	public void initView() {
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		ygrb_sousuo = (EditText) findViewById(R.id.ygrb_sousuo);
		sb_1 = (TextView) findViewById(R.id.sb_1);
		sb_2 = (TextView) findViewById(R.id.sb_2);
		xb_1 = (TextView) findViewById(R.id.xb_1);
		xb_2 = (TextView) findViewById(R.id.xb_2);
		list_kqjl = (ListView) findViewById(R.id.list_kqjl);
		time = (TextView) findViewById(R.id.time);
		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在加载相关数据信息...");
		progressdialog.setCancelable(false);
		progressdialog.show();
		// Same zero-padded pattern that onDateSet builds by hand, so the server gets one date
		// format whichever path set it.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd"); // 设置显示日期的格式 
		date = sDateFormat.format(new Date()); 
		time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new instance on each tap, so the picker always opens on today rather than on
				// the last chosen day.
				calendar = Calendar.getInstance(); 
				dialog = new DatePickerDialog(KqjlActivity.this, new OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
								System.out.println("年-->"+year+"月-->"+monthOfYear+"日-->"+dayOfMonth);
								String day = "";
								// Pads to two digits: dayOfMonth 7 gives "07", while 15 stays
								// "15".
								if(dayOfMonth<10){
									day="0"+dayOfMonth;
								}else{
									day=""+dayOfMonth;
								}
								String month = "";
								// monthOfYear is zero-based, so 8 becomes "09" and 11 becomes
								// "12".
								if((monthOfYear+1)<10){
									month="0"+(monthOfYear+1);
								}else{
									month=""+(monthOfYear+1);
								}
								date=""+year+"-"+month+"-"+day;
								// The same dialog instance is reused; it has to be shown again
								// because the previous load dismissed it.
								progressdialog.setTitle("温馨提示");
								progressdialog.setMessage("正在加载相关数据信息...");
								progressdialog.setCancelable(false);
								progressdialog.show();
								// Reruns the whole chain for the new date: the summary first, then
								// the list, which getJsonobj starts.
								TjRunnable runnable = new TjRunnable();
								Thread thread = new Thread(runnable);
								thread.start();
							}
						},
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});

		tv_locreturn.setOnClickListener(this);
		ygrb_sousuo.setOnClickListener(this);
		// First load, for today's date; the dialog shown above stays up until the handler or the
		// thread's finally block dismisses it.
		TjRunnable runnable = new TjRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Expects string fields sbrs, sbzc, xbrs and xbzc; for example {"sbrs":"12","sbzc":"10",...}
	 * puts 12 and 10 in the on-duty counters. All four are read before any view changes, so a
	 * missing key leaves every counter as it was.
	 */
	public void getJsonobj(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String sbrs = json.getString("sbrs");
			String sbzc = json.getString("sbzc");
			String xbrs = json.getString("xbrs");
			String xbzc = json.getString("xbzc");
			sb_1.setText(sbrs);
			sb_2.setText(sbzc);
			xb_1.setText(xbrs);
			xb_2.setText(xbzc);
			// The list request starts only after the summary parsed; after a JSONException it is
			// never sent and the old rows stay.
			kqRunnable runnable = new kqRunnable();
			Thread thread = new Thread(runnable);
			thread.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void getJsonobj1(String result) {
		// Cleared first so a new date replaces the old rows; if parsing fails partway, only the
		// rows read before the bad element remain.
		listkqjl.clear();
		try {
			JSONArray jsonarr = new JSONArray(result);
			if(jsonarr.length()>0){
				for (int i = 0; i < jsonarr.length(); i++) {
					JSONObject json = jsonarr.getJSONObject(i);
					String tel = json.getString("deviceid");
					// cph, qjtype1 and qjtype2 arrive URL-encoded and are decoded with the
					// platform default charset; deviceid and both times are stored as sent.
					String name = URLDecoder.decode(json.getString("cph"));
					String create_time1 = json.getString("create_time1");
					String qjtype1 = URLDecoder
							.decode(json.getString("qjtype1"));
					String create_time2 = json.getString("create_time2");
					String qjtype2 = URLDecoder
							.decode(json.getString("qjtype2"));
					Kqjl kqjl = new Kqjl();
					kqjl.setTel(tel);
					kqjl.setName(name);
					kqjl.setCreate_time1(create_time1);
					kqjl.setCreate_time2(create_time2);
					kqjl.setQjtype1(qjtype1);
					kqjl.setQjtype2(qjtype2);
					listkqjl.add(kqjl);
				}
			}else{
				// An empty array leaves the list empty, and the adapter below is still set, so the
				// previous rows disappear.
				ToastUtil.show(this, "该账号无对应数据！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.print("1");
		// A new adapter and click listener are installed on every reply rather than notifying an
		// existing adapter.
		MyAdapter adapter = new MyAdapter(this);
		list_kqjl.setAdapter(adapter);
		list_kqjl.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
				// arg2 is the clicked position; the row's deviceid goes out as tel and its decoded
				// cph as cph, together with the current date.
				String id = listkqjl.get(arg2).getTel();
				String name = listkqjl.get(arg2).getName();
				Intent intent = new Intent();
				intent.putExtra("tel", id);
				intent.putExtra("cph", name);
				intent.putExtra("date", date);
				intent.setClass(KqjlActivity.this, KqxqActivity.class);
				startActivityForResult(intent, 0);
			}

		});
	}

	/**
	 * Reads listkqjl directly each time the list view asks; getItemId returns 0 for every row.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;

		@Override
		public int getCount() {

			return listkqjl.size();
		}

		@Override
		public Object getItem(int position) {

			return listkqjl.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold holder;
			// Inflates item_kqjl only when no recycled view is passed in; the holder rides in the
			// view's tag, so recycled rows reuse it.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_kqjl, null);
				holder = new ViewHold(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHold) convertView.getTag();
			}

			holder.getTx_name().setText(listkqjl.get(position).getName());
			// qjtype1 drives the on-duty cell: "√" shows 正常 in grey on zcbj, "迟" shows 迟到 in red
			// on cdbj, an empty string shows nothing on zcbj, and any other value shows 请假 in blue
			// on ycbj.
			if (listkqjl.get(position).getQjtype1().equals("√")) {
				holder.getTx_sbzt().setText("正常");
				holder.getTx_sbzt().setTextColor(Color.GRAY);
				holder.getLay_sb().setBackgroundResource(R.drawable.zcbj);
			} else if (listkqjl.get(position).getQjtype1().equals("迟")) {
				holder.getTx_sbzt().setText("迟到");
				holder.getTx_sbzt().setTextColor(Color.RED);
				holder.getLay_sb().setBackgroundResource(R.drawable.cdbj);
			} else if (listkqjl.get(position).getQjtype1().equals("")) {
				holder.getTx_sbzt().setText("");
				holder.getTx_sbzt().setTextColor(Color.RED);
				holder.getLay_sb().setBackgroundResource(R.drawable.zcbj);
			} else {
				holder.getTx_sbzt().setText("请假");
				holder.getTx_sbzt().setTextColor(Color.BLUE);
				holder.getLay_sb().setBackgroundResource(R.drawable.ycbj);
			}
			// Same four-way mapping, applied to qjtype2 and the off-duty cell.
			if (listkqjl.get(position).getQjtype2().equals("√")) {
				holder.getTx_xbzt().setText("正常");
				holder.getTx_xbzt().setTextColor(Color.GRAY);
				holder.getLay_xb().setBackgroundResource(R.drawable.zcbj);
			} else if (listkqjl.get(position).getQjtype2().equals("迟")) {
				holder.getTx_xbzt().setText("迟到");
				holder.getTx_xbzt().setTextColor(Color.RED);
				holder.getLay_xb().setBackgroundResource(R.drawable.cdbj);
			} else if (listkqjl.get(position).getQjtype2().equals("")) {
				holder.getTx_xbzt().setText("");
				holder.getTx_xbzt().setTextColor(Color.RED);
				holder.getLay_xb().setBackgroundResource(R.drawable.zcbj);
			} else {
				holder.getTx_xbzt().setText("请假");
				holder.getTx_xbzt().setTextColor(Color.BLUE);
				holder.getLay_xb().setBackgroundResource(R.drawable.ycbj);
			}
			return convertView;
		}

		public MyAdapter(Context context) {

			this.context = context;
		}
	}

	/**
	 * Each getter runs findViewById on every call instead of caching, so the fields only hold the
	 * most recent lookup.
	 */
	public class ViewHold {
		private View baseview;
		private TextView tx_name;
		private TextView tx_sbzt;
		private TextView tx_xbzt;
		private LinearLayout lay_name;
		private LinearLayout lay_sb;
		private LinearLayout lay_xb;

		public ViewHold(View baseview) {

			this.baseview = baseview;
		}

		public TextView getTx_name() {
			tx_name = (TextView) baseview.findViewById(R.id.kqjl_name);
			return tx_name;
		}

		public TextView getTx_sbzt() {
			tx_sbzt = (TextView) baseview.findViewById(R.id.sb_zt);
			return tx_sbzt;
		}

		public TextView getTx_xbzt() {
			tx_xbzt = (TextView) baseview.findViewById(R.id.xb_zt);
			return tx_xbzt;
		}
		public LinearLayout getLay_name() {
			lay_name = (LinearLayout) baseview.findViewById(R.id.name);
			return lay_name;
		}

		public LinearLayout getLay_sb() {
			lay_sb = (LinearLayout) baseview.findViewById(R.id.sb);
			return lay_sb;
		}

		public LinearLayout getLay_xb() {
			lay_xb = (LinearLayout) baseview.findViewById(R.id.xb);
			return lay_xb;
		}
	}

	class TjRunnable implements Runnable {
		public TjRunnable() {
		}

		@Override
		public void run() {
			// The account id comes from the benjihao key of the config preferences and is null if
			// that key was never written.
			SharedPreferences share = getSharedPreferences(
					"com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			String userid = share.getString("benjihao", null);
			try {
				URL url = new URL(Setting.sys_ip + "/uMKqglServlet");

				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", "kqtj1"));
				params.add(new BasicNameValuePair("tel", userid));
				params.add(new BasicNameValuePair("time", date));

				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				// Ten seconds each to connect and to wait for data; a timeout surfaces as an
				// IOException and is reported as message 2.
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
				HttpResponse httpResponse = defaultHttpClient
						.execute(httpRequest);

				// Only status 200 forwards the body; any other status is reported the same way as
				// a network failure.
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
				// These three are IOException subclasses caught ahead of the general branch, so
				// they send no message and the user sees only the dialog closing in finally.
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			} finally {
				// Runs on every path, including success, so the dialog is dismissed here as well
				// as in the handler.
				progressdialog.dismiss();
			}
		}
	}

	class kqRunnable implements Runnable {
		public kqRunnable() {
		}

		@Override
		public void run() {
			SharedPreferences share = getSharedPreferences(
					"com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			// Same preference lookup and form fields as TjRunnable, including type kqtj1; only the
			// servlet path and the success code 3 differ.
			String userid = share.getString("benjihao", null);

			try {
				URL url = new URL(Setting.sys_ip + "/uMKqtjServlet");

				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", "kqtj1"));
				params.add(new BasicNameValuePair("tel", userid));
				params.add(new BasicNameValuePair("time", date));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);

				HttpResponse httpResponse = defaultHttpClient
						.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					Message msg = new Message();
					msg.what = 3;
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
		// The return view closes this screen.
		case R.id.tv_locreturn:
			finish();
			break;
		case R.id.map_sousuob:
			String mname = ygrb_sousuo.getText().toString();
			break;
		}
	}
}
