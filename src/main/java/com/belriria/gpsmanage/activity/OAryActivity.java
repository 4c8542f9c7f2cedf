/*
 * Shows one staff member's details from the launching intent and fetches that member's last
 * position from the server on a worker thread. Background runnables post their HTTP results to
 * per-operation handlers, which update the views or close the screen on the UI thread. The one
 * progressdialog field is replaced by each operation and dismissed by whichever runnable or
 * handler finishes. A three-dot button opens a full-screen popup with four actions; onTouch
 * handles both the popup items and the screen buttons. Calling, texting and the delete and unbind
 * requests all use the "phone" extra.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.Setting;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Touch events drive every button except the dial button, which uses the click listener. Each
 * button swaps its background on press and release.
 */
public class OAryActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
	private Button bt_oa_return;
	private TextView tv_oa_time;
	private TextView tv_bumen;
	private TextView tv_name;
	private TextView tv_oa_address;
	/**
	 * Shared by the location fetch, delete and unbind flows; each flow assigns a new dialog here
	 * before starting its thread.
	 */
	ProgressDialog progressdialog;
	private TextView tv_phone;
	PopupWindow mPop;
	PopupWindow mPopupWindow;
	private TextView delete;
	private TextView update;
	private TextView jiebang;
	private TextView quxiao;
	/**
	 * Set only in getPopupWindowInstance and read when the popup is shown, so they stay 0 until
	 * the first popup is built.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	private TextView tv_tel;
	private Button but_bodahaoma;
	private Button bt_oa_zsg;
	private Button bt_send;
	private Button bt_xx_tuisong;
	/**
	 * what == 1 carries the response body from findinfoRunnable. Any other value, such as the 4 it
	 * sends on a non-200 status or IOException, lands in default.
	 */
	private Handler message_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String jsonStr = (String) msg.obj;
				init(jsonStr);
				break;
			default:
				Toast.makeText(OAryActivity.this, "网络不稳定，请重试!",
						Toast.LENGTH_SHORT).show();
				progressdialog.dismiss();
			}

		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_oary);
		init();
	}

	/**
	 * Binds the views, fills the text from the intent extras ("name", "bumen", "phone"), then
	 * starts the location request. The same phone extra fills both tv_tel and tv_phone.
	 */
	private void init() {
		bt_oa_return = (Button) this.findViewById(R.id.but_return);
		tv_name = (TextView) this.findViewById(R.id.text_oa_name);
		tv_phone = (TextView) this.findViewById(R.id.tvxt_oa_phong);
		tv_bumen = (TextView) this.findViewById(R.id.text_bumen);
		tv_tel = (TextView) this.findViewById(R.id.text_oa_tel);
		but_bodahaoma = (Button) this.findViewById(R.id.but_bodahaoma);
		bt_oa_zsg = (Button) this.findViewById(R.id.bt_oa_zsg);
		bt_send = (Button) this.findViewById(R.id.bt_send);
		bt_xx_tuisong = (Button) this.findViewById(R.id.bt_xx_tuisong);
		bt_send.setOnTouchListener(this);
		bt_xx_tuisong.setOnTouchListener(this);
		tv_oa_time = (TextView) this.findViewById(R.id.tv_oa_time);
		tv_oa_address = (TextView) this.findViewById(R.id.tv_oa_address);
		bt_oa_return.setOnTouchListener(this);
		but_bodahaoma.setOnClickListener(this);
		bt_oa_zsg.setOnTouchListener(this);
		Intent intent = getIntent();
		tv_name.setText(intent.getStringExtra("name"));
		tv_bumen.setText(intent.getStringExtra("bumen"));
		tv_tel.setText(intent.getStringExtra("phone"));
		tv_phone.setText(intent.getStringExtra("phone"));
		// Runs last so the views that init(String) writes are already bound when the response
		// arrives.
		findaddress();
	}

	/**
	 * Shows a non-cancelable dialog, then runs the HTTP request on a new thread so the UI thread
	 * is never blocked by the network.
	 */
	private void findaddress() {
		progressdialog = new ProgressDialog(OAryActivity.this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在获取相关数据信息...");
		progressdialog.setCancelable(false);
		progressdialog.show();
		findinfoRunnable runnable = new findinfoRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * POSTs the "ipaddress" extra as vehip with type=selectposition, then hands the body to
	 * message_handler as what 1.
	 */
	class findinfoRunnable implements Runnable {

		public void run() {
			try {
				URL url = new URL(Setting.sys_ip + "/uMVehicleServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String ipaddress = getIntent().getStringExtra("ipaddress");
				params.add(new BasicNameValuePair("vehip", ipaddress));
				params.add(new BasicNameValuePair("type", "selectposition"));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				// Connection and read timeouts are both 10000 ms, so a dead server fails with
				// IOException after at most about 10 s per phase.
				httpClient.getParams().setParameter("http.connection.timeout",
						10000);
				httpClient.getParams().setParameter("http.socket.timeout",
						10000);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Only status 200 counts as success; the body is read as a string and parsed later
				// on the UI thread.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					progressdialog.dismiss();
					Message msg = new Message();
					msg.obj = strResult;
					msg.what = 1;
					message_handler.sendMessage(msg);
				} else {
					message_handler.sendEmptyMessage(4);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Waits 2 s before reporting the failure, so the dialog stays up briefly and then
				// the network toast appears.
				SystemClock.sleep(2000);
				message_handler.sendEmptyMessage(4);
				e.printStackTrace();
			}finally{
				progressdialog.dismiss();
			}
		}
	}
	/**
	 * Parses lat, lng, addr and time from the response and fills the time and address views in
	 * grey, or shows red placeholder text when no position is usable.
	 */
	public void init(String jsonstr) {
		double lat = 0;
		double lon = 0;
		String addr = null;
		String time = null;
		// If parsing fails before lat or lng is read, both remain 0 and the red placeholder branch
		// is taken. Once both are read, a missing key later in the object leaves them intact.
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			lat = jsonobj.getDouble("lat");
			lon = jsonobj.getDouble("lng");
			
			addr = jsonobj.getString("addr");
			// The server sends addr URL-encoded; the single-argument decode uses the platform
			// default charset.
			addr = URLDecoder.decode(addr);
			time= jsonobj.getString("time");
			
			jsonobj.getString("battery");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
		// Keeps the smaller coordinate in lat. For example, lat 113.3 and lng 23.1 become lat 23.1
		// and lon 113.3; equal values are left as they are.
		if (lat > lon) {
			double t = lat;
			lat = lon;
			lon = t;

		}
		// A 0 in either coordinate counts as no data, so a JSON failure and a real zero coordinate
		// look the same.
		if (lat != 0 && lon != 0) {
			tv_oa_time.setTextColor(Color.parseColor("#C9C9C9"));
			tv_oa_time.setText(time);
			tv_oa_address.setTextColor(Color.parseColor("#C9C9C9"));
			tv_oa_address.setText(addr);
			progressdialog.dismiss();
		} else {
			tv_oa_address.setText("无相关位置数据");
			tv_oa_address.setTextColor(Color.parseColor("#DC143C"));
			tv_oa_time.setTextColor(Color.parseColor("#DC143C"));
			tv_oa_time.setText("无相关时间数据");
			progressdialog.dismiss();
		}
	}
	/**
	 * Returns true so every touch is consumed; the press look is set on ACTION_DOWN, and the
	 * action itself runs on ACTION_UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.but_return:
				v.setBackgroundResource(R.drawable.btn_return);
				break;
			case R.id.bt_oa_zsg:
				v.setBackgroundResource(R.drawable.sandian);
				break;	
			case R.id.bt_send:
				v.setBackgroundResource(R.drawable.long_btn1);
				break;	
			case R.id.renwu_delete:
				v.setBackgroundResource(R.drawable.qx);
				break;
			case R.id.renwu_jiebang:
				v.setBackgroundResource(R.drawable.qx);
				break;
			case R.id.renwu_update:
				v.setBackgroundResource(R.drawable.qx);
				break;
			case R.id.renwu_quxiao:
				v.setBackgroundResource(R.drawable.qx);
				break;
			default:
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The renwu_* ids belong to the popup items, which get this activity as their touch
			// listener in getPopupWindowInstance.
			switch (v.getId()) {
			case R.id.but_return:
				v.setBackgroundResource(R.drawable.btn_return1);
				finish();
				break;
			case R.id.bt_oa_zsg:
				v.setBackgroundResource(R.drawable.sandian1);
				// The popup is built only when none is open; each popup action dismisses it and
				// nulls the field so the next tap builds it again. It is shown at a y offset of
				// minus the screen height, which places it above the anchor.
				if (mPopupWindow == null) {
					// 获取自定义布局文件的视图
					getPopupWindowInstance();
					// 获取需要在其上方显示的控件的位置信息
					View linearView = findViewById(R.id.renwu_linear);
					// 在控件上方显示
					mPopupWindow.showAsDropDown(linearView, 0, -mScreenHeight);
				}
				break;
			case R.id.bt_send:
				v.setBackgroundResource(R.drawable.long_btn);
				// Opens the SMS app on the "phone" extra, not on the visible text.
				sendMessage();
				break;
			case R.id.renwu_delete:
				v.setBackgroundResource(R.drawable.qx);
				 delete();
				// delete() only shows a confirmation, so the popup closes right away while the
				// dialog stays up.
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			case R.id.renwu_jiebang:
				v.setBackgroundResource(R.drawable.qx);
				jiebang();
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			case R.id.renwu_update:
				v.setBackgroundResource(R.drawable.qx);
				// Unlike delete and unbind, this reads the phone and name from the views, not from
				// the intent.
				Intent updaintent=new Intent();
				String tel = tv_tel.getText().toString();
				String name=tv_name.getText().toString();
				updaintent.putExtra("phone", tel);
				updaintent.putExtra("name", name);
				updaintent.setClass(OAryActivity.this, UpdateAcitivty.class);
				// Passes the displayed phone and name to the edit screen, then closes this screen;
				// the edit screen's result goes on to the staff list, which then reloads.
				updaintent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(updaintent);
			    finish();
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;
			case R.id.renwu_quxiao:
				v.setBackgroundResource(R.drawable.qx);
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}

				break;
			default:
				break;
			}
		}
		return true;
	}
	/**
	 * Handles the unbind response. The body "0" means success: the screen sets result code 0 and
	 * closes. When the status was not 200, obj is null, so equals throws and the catch only
	 * dismisses the dialog.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			progressdialog.dismiss();
			try {
				String result = (String) msg.obj;
				if (result.equals("0")) {
					showToast("解绑成功");
					Intent intent = new Intent();
				    setResult(0,intent); 			 
					progressdialog.dismiss();
					finish();
				} else {
					showToast("解绑失败");
					progressdialog.dismiss();

				}

			} catch (Exception e) {
				progressdialog.dismiss();
				e.printStackTrace();
			}
		}
	};
	/**
	 * POSTs the "phone" extra to uMYgjbServlet and passes the response body, or null on a non-200
	 * status, to handler1.
	 */
	class jiebangRunnable implements Runnable {

		public void run() {
			try {
				URL url = new URL(Setting.sys_ip + "/uMYgjbServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String tel = getIntent().getStringExtra("phone");
				params.add(new BasicNameValuePair("phone", tel));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout",
						10000);
				httpClient.getParams().setParameter("http.socket.timeout",
						10000);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Message msg = new Message();
					msg.obj = strResult;
					handler1.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = null;
					handler1.sendMessage(msg);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// The IOException path sends no handler message; finally still dismisses the
				// dialog.
				SystemClock.sleep(2000);
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						showToast("网络异常");
					}
				});
				e.printStackTrace();
			} finally {
				progressdialog.dismiss();
			}
		}
	}
	/**
	 * Asks for confirmation first; only "是" shows a progress dialog and starts jiebangRunnable,
	 * while "否" just cancels and toasts.
	 */
	private void jiebang() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle("谨慎操作");
		dialog.setMessage("请您确认是否解绑？");
		dialog.setCancelable(false);
		dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressdialog = new ProgressDialog(OAryActivity.this);
				progressdialog.setMessage("正在加载数据...");
				progressdialog.setCancelable(false);
				progressdialog.show();
				jiebangRunnable runnable = new jiebangRunnable();
				Thread thread = new Thread(runnable);
				thread.start();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				showToast("已取消!");
			}
		});
		dialog.create().show();

	}
	/**
	 * 获取自定义的popupwindow
	 */
	public void getPopupWindowInstance() {
		// 初始化布局视图
		View popupView = LayoutInflater.from(OAryActivity.this).inflate(
				R.layout.renwu_tpgn, null);
		// The background alpha of 90 out of 255 makes the black overlay partly see-through.
		popupView.setBackgroundColor(Color.BLACK);
		// 透明度
		popupView.getBackground().setAlpha(90);
		popupView.invalidate();
		// 获取屏幕的宽和高，宽和高作为所需要的弹出框的宽和高

		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The display size becomes both the popup size and the offset used when showing it, so the
		// popup covers the whole screen.
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// 创建自定义的popupwindow
		mPopupWindow = new PopupWindow(popupView, mScreenWidth, mScreenHeight);

		// delete
		delete = (TextView) popupView.findViewById(R.id.renwu_delete);
		// All four items route their touches into onTouch, which tells them apart by view id.
		delete.setOnTouchListener(this);
		// update
		update = (TextView) popupView.findViewById(R.id.renwu_update);
		update.setOnTouchListener(this);
		// jiebang
		jiebang = (TextView) popupView.findViewById(R.id.renwu_jiebang);
		jiebang.setOnTouchListener(this);
		// quxiao
		quxiao = (TextView) popupView.findViewById(R.id.renwu_quxiao);
		quxiao.setOnTouchListener(this);

	}

	/**
	 * Must be called on the UI thread; the runnables reach it through runOnUiThread.
	 */
	private void showToast(String string) {
		Toast.makeText(OAryActivity.this, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handles the delete response like handler1: "0" toasts success and closes without setting a
	 * result; any other body toasts failure, and a null body ends in the catch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressdialog.dismiss();
			// 更新UI
			try {
				String result = (String) msg.obj;
				if (result.equals("0")) {
					showToast("删除成功");
					progressdialog.dismiss();
					finish();
				} else {
					showToast("删除失败");
					progressdialog.dismiss();

				}

			} catch (Exception e) {
				progressdialog.dismiss();
				e.printStackTrace();
			}
		}
	};
	/**
	 * Same request shape as jiebangRunnable, but it sends the phone number under the key "tel" to
	 * uMDeleteygServlet.
	 */
	class deleteRunnable implements Runnable {

		public void run() {
			try {
				URL url = new URL(Setting.sys_ip + "/uMDeleteygServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String tel = getIntent().getStringExtra("phone");
				params.add(new BasicNameValuePair("tel", tel));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout",
						10000);
				httpClient.getParams().setParameter("http.socket.timeout",
						10000);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Message msg = new Message();
					msg.obj = strResult;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = null;
					handler.sendMessage(msg);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				SystemClock.sleep(2000);
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						showToast("网络异常");
					}
				});
				e.printStackTrace();
			}finally{
				progressdialog.dismiss();
			}
		}
	}
	/**
	 * Confirmation first; only "是" creates a new progress dialog and starts deleteRunnable on its
	 * own thread.
	 */
	private void delete() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("谨慎操作");
		dialog.setMessage("请您确认是否删除？");
		dialog.setCancelable(false);
		dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressdialog = new ProgressDialog(OAryActivity.this);
				progressdialog.setMessage("正在加载数据...");
				progressdialog.setCancelable(false);
				progressdialog.show();
				deleteRunnable runnable = new deleteRunnable();
				Thread thread = new Thread(runnable);
				thread.start();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				showToast("已取消!");
			}
		});
		dialog.create().show();

	}
	/**
	 * Builds an smsto: URI from the phone extra. If no app handles ACTION_SENDTO, the
	 * ActivityNotFoundException becomes a toast instead of a crash.
	 */
	private void sendMessage() {
		 String tel = getIntent().getStringExtra("phone");
		 Uri smsToUri = Uri.parse("smsto:"+tel);
		 Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		 try {
			 startActivity(sendIntent);
		 } catch (ActivityNotFoundException e) {
			 showToast("没有可发送短信的应用");
		 }
	}
	/**
	 * Only the dial button uses this listener, so the view is not checked; the call starts only
	 * after "是" is chosen.
	 */
	@Override
	public void onClick(View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("温馨提示");
		dialog.setMessage("是否拨打号码？");
		dialog.setCancelable(false);
		dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String tel = getIntent().getStringExtra("phone");
				Uri callUri = Uri.parse("tel:" + tel);
				// ACTION_CALL dials at once without the dialer screen, and unlike sendMessage,
				// startActivity here is not wrapped in a try.
				Intent in = new Intent(Intent.ACTION_CALL, callUri);
				startActivity(in);
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				showToast("已取消!");
			}
		});
		dialog.create().show();
	}
}
