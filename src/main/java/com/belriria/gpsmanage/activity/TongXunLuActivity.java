/*
 * Loads the current user's contacts from the server and shows them sorted by pinyin with a letter
 * side bar. The user can call a contact or open the add-contact screen. findygdtInfo shows a
 * progress dialog and starts findygRunnable on a new thread. The runnable posts either message 1
 * with the JSON body or message 4 to ygdt_handler on the main thread. The handler passes the body
 * to setDataListAdapter, which rebuilds list_contacts, the list that the adapter and the
 * item-click listener both read.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.adapter.SortAdapter;
import com.belriria.gpsmanage.pojo.PersonBean;
import com.belriria.gpsmanager.util.PinyinUtils;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.SideBar;
import com.belriria.gpsmanager.util.SideBar.OnTouchingLetterChangedListener;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TongXunLuActivity extends Activity implements OnTouchListener {
	private SideBar sidebar; /* 右边的滑动按钮 */
	private Button bt_add;/* 添加联系人按钮 */
	private ListView contactsListView; /* 联系人姓名的列表 */
	private SortAdapter sortadapter; /* 排序适配器 */
	private Button btn_return;
	/**
	 * Shared by the adapter, the sort and the click listener. It is cleared and refilled on every
	 * load, and a tapped position is looked up in it.
	 */
	private List<PersonBean> list_contacts = new ArrayList<PersonBean>(); /* 联系人列表 */
	/**
	 * Kept in a field so the dial dialog's inner listener can read the number of the last tapped
	 * contact.
	 */
	String tel = "";
	String name="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tongxunlu);
		initView();
	}

	private void initView() {
		sidebar = (SideBar) findViewById(R.id.sideBar1);/* 获取右边滑动条 */
		contactsListView = (ListView) findViewById(R.id.listview_contacts1);/* 获取listview对象 */
		btn_return = (Button) findViewById(R.id.btn_back1);
		btn_return.setOnTouchListener(this);
		sidebar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// A position of -1 means no entry for that letter, or no list loaded yet, so the
				// list is left where it is.
				int position = sortadapter == null ? -1 : sortadapter.getPositionForSelection(s.charAt(0));
				if (position != -1) {
					contactsListView.setSelection(position);
				}
			}
		});
		bt_add = (Button) findViewById(R.id.bt_add_lxr);
		bt_add.setOnTouchListener(this);
		findygdtInfo();
	}

	/**
	 * Replaced by each load, whether from findygdtInfo or onActivityResult. The handler and the
	 * worker dismiss whichever dialog the field holds when they run.
	 */
	ProgressDialog progressdialog;
	private Handler ygdt_handler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 1 carries the response body in obj, and codes 2 and 3 are ignored. Code 4, sent
			// for a non-200 status or an exception, falls to default and shows a toast.
			switch (msg.what) {
			case 1:
				// 处理页面数据
				String jsonStr = (String) msg.obj;
				TongXunLuActivity.this.setDataListAdapter(jsonStr);
				progressdialog.dismiss();
				break;
			case 2:
				break;
			case 3:
				break;

			default:
				Toast.makeText(TongXunLuActivity.this, "网络不稳定，请重试!", Toast.LENGTH_SHORT)
						.show();
				progressdialog.dismiss();
			}
		};
	};

	private void findygdtInfo() {
		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在获取相关数据信息...");
		progressdialog.setCancelable(false);
		progressdialog.show();
		Runnable runnable = new findygRunnable();
		Thread t1 = new Thread(runnable);
		t1.start();
	}

	/**
	 * Parses a JSON array of objects with "id", "name" and "tel". Names are URL-decoded and turned
	 * into pinyin, whose upper-cased first letter files the contact under A–Z or "#". For example,
	 * pinyin "zhang" gives "Z", while pinyin starting with a digit gives "#".
	 */
	public void setDataListAdapter(String jsonStr) {
		try {
			// Cleared first, so a reload after adding a contact does not duplicate earlier
			// entries.
			list_contacts.clear();
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobj = (JSONObject) jsonArray.get(i); // 获取单个json数据
				PersonBean contact = new PersonBean();
				contact.setContactid(jsonobj.getString("id"));
				name = URLDecoder.decode(jsonobj.getString("name"));
				contact.setName(name);
				contact.setTelphone(jsonobj.getString("tel"));
				String pinyin = PinyinUtils.getPingYin(name);
				// An empty name has no first character and goes under "#".
				String Fpinyin = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";

				// 正则表达式，判断首字母是否是英文字母
				contact.setPinYin(pinyin);
				if (Fpinyin.matches("[A-Z]")) {
					contact.setFirstPinYin(Fpinyin);
				} else {
					contact.setFirstPinYin("#");
				}

				list_contacts.add(contact);

			}

			// An empty array still gets an adapter, so the list shows empty after the toast.
			if (list_contacts.size() == 0) {
				Toast.makeText(this, "本用户没有相关数据信息！", Toast.LENGTH_LONG)
						.show();
			}
			sortadapter = new SortAdapter(this, list_contacts);
			contactsListView.setAdapter(sortadapter);
			sortadapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		/* 对list按照A-Z进行排序 */
		Collections.sort(list_contacts, new Comparator<PersonBean>() {

			@Override
			public int compare(PersonBean lhs, PersonBean rhs) {
				// Letters with codes 65 to 90 (A–Z) sort before anything else, and within each
				// group the full pinyin strings are compared. For example, "#" (35) against "B"
				// (66) returns 1, so "#" goes after, and "li" comes before "liu" under "L".
				int lhs_ascii = lhs.getFirstPinYin().toUpperCase().charAt(0);
				int rhs_ascii = rhs.getFirstPinYin().toUpperCase().charAt(0);
				// 首字母不是A-Z的排在后面
				if (lhs_ascii < 65 || lhs_ascii > 90)
					return rhs_ascii < 65 || rhs_ascii > 90 ? lhs.getPinYin().compareTo(rhs.getPinYin()) : 1;
				else if (rhs_ascii < 65 || rhs_ascii > 90)
					return -1;
				else
					return lhs.getPinYin().compareTo(rhs.getPinYin());
			}

		});
		/* 设置list的点击事件 */
		contactsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String contactid = list_contacts.get(arg2).getContactid();
				tel = list_contacts.get(arg2).getTelphone();
				final String name = list_contacts.get(arg2).getName();
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						TongXunLuActivity.this);
				dialog.setTitle("温馨提示");
				dialog.setMessage("是否拨打" + name + "号码？");
				dialog.setCancelable(false);
				dialog.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_CALL dials directly. Its request code 0 falls to the
								// default branch of onActivityResult, so returning from a call
								// does nothing.
								Uri callUri = Uri.parse("tel:" + tel);
								Intent in = new Intent(Intent.ACTION_CALL,
										callUri);
								startActivityForResult(in, 0);
							}
						}).setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Toast.makeText(TongXunLuActivity.this, "已取消!",
										Toast.LENGTH_SHORT).show();
							}
						});
				dialog.create().show();
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1, the add-contact screen, returning result code 0 reloads the list. It
		// repeats findygdtInfo's steps with a different message.
		switch (requestCode) {
		case 1:
			if (resultCode == 0x00) {
				progressdialog = new ProgressDialog(this);
				progressdialog.setTitle("温馨提示");
				progressdialog.setMessage("正在加载数据...");
				progressdialog.setCancelable(false);
				progressdialog.show();
				Runnable runnable = new findygRunnable();
				Thread t1 = new Thread(runnable);
				t1.start();
			}
			break;
		default:
			break;
		}
	}

	class findygRunnable implements Runnable {
		public findygRunnable() {
		}

		@Override
		public void run() {
			try {
				// Posts the user id from Setting.Sys_BenJiHao as a UTF-8 form field, waiting at
				// most 10 seconds to connect and 10 seconds per read.
				URL myURL = new URL(Setting.sys_ip+"/SelecttelephoneServlet");
				// 使用HttpPost方式链接服务器
				HttpPost httpRequest = new HttpPost(myURL.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("userid", Setting.Sys_BenJiHao));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();

				defaultHttpClient.getParams().setParameter(
						"http.connection.timeout", 10 * 1000);// 设置请求超时10秒
				defaultHttpClient.getParams().setParameter(
						"http.socket.timeout", 10 * 1000); // 设置等待数据超时10秒

				HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());

					// The body is handed over whole in obj, and parsing happens on the main thread
					// in setDataListAdapter.
					Message msg = new Message();
					msg.obj = strResult;
					msg.what = 1;
					TongXunLuActivity.this.ygdt_handler.sendMessage(msg);

				} else {

					ygdt_handler.sendEmptyMessage(4);
				}
			} catch (Exception ex) {
				// Any failure waits 2 seconds on this worker thread before reporting code 4, so
				// the progress dialog stays up at least that long.
				SystemClock.sleep(2000);
				ygdt_handler.sendEmptyMessage(4);
				ex.printStackTrace();
			} finally {
				progressdialog.dismiss();
			}

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Backgrounds change on finger-down and actions run on finger-up. Returning true consumes
		// every event for both buttons.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.btn_back1:
				v.setBackgroundResource(R.drawable.btn_return1);
				break;
			case R.id.bt_add_lxr:
				v.setBackgroundResource(R.drawable.add_new2);
				break;
			default:
				break;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.btn_back1:
				v.setBackgroundResource(R.drawable.btn_return);
				TongXunLuActivity.this.finish();
				break;
			case R.id.bt_add_lxr:
				v.setBackgroundResource(R.drawable.add_new);
				/* 跳转到添加联系人界面 */
				Intent intent = new Intent(TongXunLuActivity.this, AddygActivity.class);
				// Request code 1 lets onActivityResult reload the list when this screen returns
				// result 0.
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		}

		return true;
	}
}
