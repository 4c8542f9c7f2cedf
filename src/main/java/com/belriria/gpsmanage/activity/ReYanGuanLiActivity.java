/*
 * Shows the vehicles fetched from the server as a flat list and lets the user search it or open
 * one entry. onCreate wires the buttons and starts findygRunnable on a worker thread. That thread
 * and the search thread CustomerRunable both POST form data and pass the response text to
 * ygdt_handler with what=1. The handler then runs setDataListAdapter on the main thread to rebuild
 * list_lianxiren and the adapter. Both threads and the handler share the progressdialog field,
 * which each request replaces. onActivityResult reloads the full list when a screen started with
 * request code 1 returns result code 0 (RESULT_CANCELED).
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.adapter.ReyunaGlAdapter;
import com.belriria.gpsmanage.pojo.Person;
import com.belriria.gpsmanager.util.Setting;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReYanGuanLiActivity extends Activity implements View.OnTouchListener,View.OnClickListener{

	private Button bt_zureturn;
	private Button bt_add_tianjia;
	private EditText oa_edit_sousuoa;
	private Button oa_bt_so;
	private ListView list_rygl;
	/**
	 * Rows shared by the adapter and the item-click listener. They are only modified on the main
	 * thread, by onClick and by the handler, so positions in onItemClick match what the list
	 * shows.
	 */
	private List<Person> list_lianxiren=new ArrayList<Person>();
	CustomerRunable runnable;
	ProgressDialog progressdialog;
	/**
	 * Last search text, already trimmed.
	 */
	String name="";
	private ReyunaGlAdapter sortadapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
		setContentView(R.layout.activity_oamanage);
		bt_zureturn=(Button)findViewById(R.id.bt_oa_return);
		bt_add_tianjia=(Button)findViewById(R.id.bt_add_tianjia);
		oa_edit_sousuoa=(EditText)findViewById(R.id.oa_edit_sousuoa);
		oa_bt_so=(Button)findViewById(R.id.oa_bt_sousuob);
		list_rygl=(ListView)findViewById(R.id.list_rygl);
		
		bt_zureturn.setOnTouchListener(this);
		bt_add_tianjia.setOnTouchListener(this);
		oa_bt_so.setOnClickListener(this);
		
		infomessage();// 获取员工组织架构
	}
	/**
	 * 获取员工组织架构
	 */
	private void infomessage() {
		
		// Not cancelable, so the user waits until the worker's finally block or the handler
		// dismisses it.
		progressdialog = new ProgressDialog(this);   
		progressdialog.setTitle("温馨提示");   
		progressdialog.setMessage("正在获取相关数据信息...");   
		progressdialog.setCancelable(false);   
		progressdialog.show();
		findygRunnable runnable = new findygRunnable();
		Thread thread = new Thread(runnable);
		thread.start();   
	}
	
	/**
	 * Flattens a JSON array of groups into one Person per vehicle, and each row copies its group's
	 * id and decoded name. Example: two groups holding 3 and 0 vehicles give 3 rows, all from the
	 * first group. On a JSONException the rows parsed before the failure stay, and the adapter is
	 * still installed.
	 */
	public void setDataListAdapter(String jsonStr){
		try {
			list_lianxiren.clear();//清空数据
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobj = (JSONObject) jsonArray.get(i);
				String bmid=jsonobj.getString("vehgroupid");
				// The one-argument URLDecoder.decode turns percent escapes and '+' back into text
				// using the platform default charset.
				String bm = URLDecoder.decode(jsonobj.getString("vehgroupname"));
				String vehicles=jsonobj.getString("vehicles");
				// The vehicles field is read as a string and parsed again. getString returns the
				// JSON text of a nested array, so this works for a real array or for a string
				// holding one.
				JSONArray jsonArray1 = new JSONArray(vehicles);
				for(int j=0;j<jsonArray1.length();j++){
					JSONObject jsonobj1=(JSONObject) jsonArray1.get(j);
					String name = URLDecoder.decode(jsonobj1.getString("cph"));//车牌号码作为人名	
					String tel = jsonobj1.getString("deviceid");//设备号码作为电话号码
					String location =jsonobj1.getString("ipaddress");//IP地址作为员工地址
					Person person=new Person();
					person.setVehgroupid(bmid);
					person.setBumen(bm);
					person.setName(name);
					person.setTelphone(tel);
					person.setLoction(location);
					list_lianxiren.add(person);
				}
			}
			// The toast appears only when parsing finished and found no vehicles; a JSONException
			// skips this check.
			if(list_lianxiren.size()==0){
				Toast.makeText(ReYanGuanLiActivity.this, "本用户没有相关数据信息！", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// A new adapter and a new click listener are installed on every load, replacing the
		// previous ones.
		sortadapter=new ReyunaGlAdapter(ReYanGuanLiActivity.this,list_lianxiren);
		list_rygl.setAdapter(sortadapter);
		list_rygl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// arg2 is the clicked row's position in list_lianxiren.
				String bmid = list_lianxiren.get(arg2).getVehgroupid();
				String tel = list_lianxiren.get(arg2).getTelphone();
				String name = list_lianxiren.get(arg2).getName();
				String bumen = list_lianxiren.get(arg2).getBumen();
				String loc = list_lianxiren.get(arg2).getLoction();
				
				Intent in=new Intent();
				in.putExtra("bmid", bmid);
				in.putExtra("name", name);
				in.putExtra("phone", tel);
				in.putExtra("bumen", bumen);
				in.putExtra("ipaddress", loc);
				
				in.setClass(ReYanGuanLiActivity.this, OAryActivity.class);		//跳转
				// Request code 1 is what onActivityResult checks before reloading.
				startActivityForResult(in,1);
			}
		});
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN swaps in the pressed drawable and ACTION_UP restores it and acts. Returning
		// true consumes every event, so these buttons never receive click callbacks.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.bt_oa_return:
				v.setBackgroundResource(R.drawable.btn_return);
				break; 
			case R.id.bt_add_tianjia:
				v.setBackgroundResource(R.drawable.add_new2);
				break; 
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			switch (v.getId()) {
			case R.id.bt_oa_return:
				v.setBackgroundResource(R.drawable.btn_return1);
				finish();
				break; 
			case R.id.bt_add_tianjia:
				v.setBackgroundResource(R.drawable.add_new);
				Intent addry_intent=new Intent(this,AddrenyuanActivity.class);
				this.startActivityForResult(addry_intent,1);
				ReYanGuanLiActivity.this.finish();
				break; 
			}
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		// The search button uses onClick, not onTouch, so it has no pressed-state drawable swap.
		name= oa_edit_sousuoa.getText().toString().trim();
		getShouName(name);
	}
	/**
	 * 获取搜索联系人名字
	 * @param name
	 */
	private void getShouName(String name) {
		// Replaces the dialog reference; a dialog from an earlier request that is still showing
		// can no longer be reached through the field.
		progressdialog = new ProgressDialog(this);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdialog.setIndeterminate(false);
		progressdialog.setCancelable(true);
		progressdialog.setMessage("正在获取姓名···");
		progressdialog.show();
		// Empties the list before the request so it shows nothing while waiting. sortadapter is
		// null if the first load has not delivered yet.
		list_lianxiren.clear();
		if (sortadapter!=null) {
			sortadapter.notifyDataSetChanged();
		}
		initInfo(Setting.Sys_BenJiHao,name);
	}
	
	private void initInfo(String number,String searchclient) {
		runnable = new CustomerRunable(number,searchclient);
		Thread thread = new Thread(runnable);
		thread.start();
	}
	/**
	 * Called from worker threads in finally, and dismisses whichever dialog the field holds at
	 * that moment.
	 */
	public void dismissDialog() {
		if (progressdialog!=null) {
			progressdialog.dismiss();
		}
	}
	/**
	 * 员工组织架构
	 */
	class findygRunnable implements Runnable{
		public findygRunnable(){
		}
		@Override
		public void run() {
			try{
				// The form carries userid and type=selectVehicles, UTF-8 encoded. Connect and read
				// timeouts are both 10 seconds.
				URL geturl=new URL(Setting.sys_ip+"/uMVehicleServlet");
				HttpPost httpRequest=new HttpPost(geturl.toString());
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				SharedPreferences preferences = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
				// Reads the stored account number from the private preferences file under the key
				// benjihao.
				String byuerid = preferences.getString("benjihao", null);
				//特定账号改用另一账号获取数据
				if(byuerid.equals("10000000001")){
					params.add(new BasicNameValuePair("userid", "10000000002"));
				}else{//正常
					params.add(new BasicNameValuePair("userid", Setting.Sys_BenJiHao ));
				}
				params.add(new BasicNameValuePair("type", "selectVehicles" ));
				httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				defaultHttpClient.getParams().setParameter( HttpConnectionParams.CONNECTION_TIMEOUT, 10000 );
				defaultHttpClient.getParams().setParameter( HttpConnectionParams.SO_TIMEOUT, 10000 );
				HttpResponse httpResponse=defaultHttpClient.execute(httpRequest);
				// Only status 200 delivers a body as what=1. Any other status sends what=4, which
				// reaches the handler's default branch.
				if(httpResponse.getStatusLine().getStatusCode()==200){
					String strResult=EntityUtils.toString(httpResponse.getEntity());
					Message msg = new Message();
					msg.obj = strResult;   //消息对象
					msg.what=1;   //标识信息主要是为了接收方区分是哪一个线程
					ygdt_handler.sendMessage(msg);//发送一个消息
				}else{
					ygdt_handler.sendEmptyMessage(4);
				}
			}catch(Exception ex){
				// Any failure waits 4 seconds on the worker before reporting, so the retry toast
				// appears late. The finally block runs after the message is posted.
				SystemClock.sleep(4000);
				ygdt_handler.sendEmptyMessage(4);
				ex.printStackTrace();
			}finally{
				dismissDialog();
			}
		}
	}
	
	/**
	 * 搜索姓名判断
	 * 
	 *
	 */
	class CustomerRunable implements Runnable {

			private String number;
			private String searchclient;

			public CustomerRunable(String number,String searchclient) {
				this.number = number;
				this.searchclient = searchclient;
			}

			/**
			 * Posts userid and the search text as content. A 200 reply goes through the same
			 * what=1 path, so search results replace the list through setDataListAdapter in the
			 * same group/vehicles JSON shape. A non-200 status and an IOException send what=2. The
			 * other caught exceptions only print, and then only the finally block closes the
			 * dialog.
			 */
			public void run() {
				try {
					URL url = new URL(Setting.sys_ip+"/SelecttelephoneServlet");
					HttpPost httpRequest = new HttpPost(url.toString());
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid", Setting.Sys_BenJiHao));
					params.add(new BasicNameValuePair("content", this.searchclient));
					HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					httpRequest.setEntity(entity);
					DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					defaultHttpClient.getParams().setParameter( HttpConnectionParams.CONNECTION_TIMEOUT, 10000 );
					defaultHttpClient.getParams().setParameter( HttpConnectionParams.SO_TIMEOUT, 10000 );
					HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
					if(httpResponse.getStatusLine().getStatusCode()==200){
						String result = EntityUtils.toString(httpResponse.getEntity());
						Message msg = new Message();
						msg.obj = result;   //消息对象
						msg.what=1;   //标识信息主要是为了接收方区分是哪一个线程
						ygdt_handler.sendMessage(msg);//发送一个消息
					}
					else{
						ygdt_handler.sendEmptyMessage(2);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					SystemClock.sleep(4000);   //暂停4秒
					ygdt_handler.sendEmptyMessage(2);
					e.printStackTrace();
				} finally{
					dismissDialog();
				}
			}
		}
	
	
	/**
	 * Created during field initialization on the main thread, so it handles messages there. what=2
	 * and every unknown code, including 4, show the same retry toast.
	 */
	private Handler ygdt_handler = new Handler() {
		public void handleMessage(Message msg) {  //msg就是接受到的消息对象
			switch (msg.what){
			case 1:
				 String jsonStr=(String)msg.obj;//获取消息内容
				setDataListAdapter(jsonStr);
				progressdialog.dismiss();
				break;
			case 2:
				Toast.makeText(ReYanGuanLiActivity.this, "网络不稳定，请重试!", Toast.LENGTH_SHORT).show();
				progressdialog.dismiss();
				break;
			default:
				Toast.makeText(ReYanGuanLiActivity.this, "网络不稳定，请重试!", Toast.LENGTH_SHORT).show();
				progressdialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * 添加信息跳转后
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for request code 1 with result code 0, which is RESULT_CANCELED.
		if(requestCode==1&&resultCode==0){
			findygRunnable runnable = new findygRunnable();
			Thread thread = new Thread(runnable);
			thread.start();   
		}
	}
	
}
