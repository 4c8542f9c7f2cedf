/*
 * Runs the startup sequence: check the network, check for a newer app version, optionally download
 * it, load the socket server address from the server, then log in with the saved phone number and
 * open the main screen. Work that uses the network runs on background threads (VersionRunnable,
 * UpdateRunnable, loadConfigFileRunnable, LoginRunnable). Each thread reports back through a
 * Handler, which runs the next step on the UI thread. UpdateHandle drives the sequence by message
 * code, and handler receives the login reply. Both read the shared "com.belriria.gpsmanage.config"
 * preferences, and the "apptype" value in it picks the login endpoint and the main activity.
 */
package com.belriria.gpsmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.HttpRequestUtil;
import com.belriria.gpsmanager.util.InstallApkUtil;
import com.belriria.gpsmanager.util.MainApplication;
import com.belriria.gpsmanager.util.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class InitSystemActivity extends Activity {

	/**
	 * Assigned only inside invokeBooleanArgMethod; nothing else reads it.
	 */
	ConnectivityManager mConnectivityManager;
	// update
	InstallApkUtil updateUtil = new InstallApkUtil(InitSystemActivity.this);
	/**
	 * Assigned only after a successful non-"0" apptype login, to write result=false into the
	 * "exit" preferences file.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Created only when the user accepts the download in showDownloadDialog. UpdateRunnable and
	 * messages 1 and 2 use it, so they rely on that dialog having run first.
	 */
	ProgressDialog progressDialog;
	SharedPreferences workday_preferences;
	SharedPreferences.Editor workday_editor;
	private TextView initsystem_msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_initsystem);
		initsystem_msg = (TextView) findViewById(R.id.initsystem_msg);
		// Starts the chain of steps; every later step is triggered by a dialog button or a Handler
		// message.
		networkConnectedDialog();
	}

	public void networkConnectedDialog() {
		// Pauses one second on the UI thread before checking, so the activity appears only after
		// the pause.
		SystemClock.sleep(1000);
		initsystem_msg.setText("正在检测网络...");
		boolean isavaliable = isNetworkConnected(InitSystemActivity.this);
		// With no active network, the user may try to turn mobile data on. Cancelling only shows a
		// toast and leaves the startup sequence stopped.
		if (!isavaliable) {
			new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("您还没打开网络，是否打开移动网络？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// If the reflective call fails, the exception is only printed,
									// and the version check below still starts after a two-second
									// pause.
									try {
										invokeBooleanArgMethod(
												"setMobileDataEnabled", true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									SystemClock.sleep(2000);
									initsystem_msg.setText("正在检查版本...");
									new Thread(VersionRunnable).start();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(InitSystemActivity.this,
											"当前网络不可用状态!",
											Toast.LENGTH_LONG).show();
								}
							}).show();
		} else {
			// With CreateModel set, the version check, config load and login are all skipped, and
			// the main screen opens directly.
			if (!Setting.CreateModel) {
				initsystem_msg.setText("正在检查版本...");
				new Thread(VersionRunnable).start();
			} else {
				Intent mainIntent = null;
				SharedPreferences sp = getSharedPreferences(
						"com.belriria.gpsmanage.config", MODE_PRIVATE);
				String apptype = sp.getString("apptype", null);
				// apptype "0" opens MainActivity; any other value opens Main1Activity.
				if (apptype.equals("0")) {
					mainIntent = new Intent(InitSystemActivity.this,
							MainActivity.class);
				} else {
					mainIntent = new Intent(InitSystemActivity.this,
							Main1Activity.class);
				}
				startActivity(mainIntent);
				finish();
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so worker threads can post to
	 * it and handleMessage runs on the UI thread. Codes: 1 download done, 2 download failed, 3
	 * update available, 4 config loaded, 5 continue without updating, 6 server unreachable.
	 */
	@SuppressLint("HandlerLeak")
	private Handler UpdateHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				progressDialog.dismiss();
				installApkDialog();
			}
				break;
			case 2: {
				Toast.makeText(InitSystemActivity.this, "下载失败，请联系管理人员!",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
				break;
			case 3: {
				showDownloadDialog();
			}
				break;
			case 4: {
				SharedPreferences mysp = getSharedPreferences(
						"com.belriria.gpsmanage.config", MODE_PRIVATE);
				String shoujihao = mysp.getString("benjihao", null);
				// An empty saved number, or one equal to this fixed value, counts as not logged in
				// and goes to Login1Activity.
				if (shoujihao == null || shoujihao.equals("")
						|| shoujihao.equals("13800000000")) {
					Intent loginIntent = new Intent(InitSystemActivity.this,
							Login1Activity.class);
					startActivity(loginIntent);
					finish();
				} else {
					TelephonyManager mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					// Stays empty when the device gives no id or the read is denied; a denied read
					// is caught and ignored.
					String deviceid = ""; // 没有识别码或无权读取时为空
					try {
						if (mTm.getDeviceId() != null)
							deviceid = mTm.getDeviceId().trim();
					} catch (SecurityException e) {
					}
					// The login request runs off the UI thread; its reply comes back through
					// handler, not UpdateHandle.
					LoginRunnable loginRunnable = new LoginRunnable(shoujihao,
							deviceid);
					Thread thread = new Thread(loginRunnable);
					thread.start();
				}
			}
				break;
			case 5: {
				// Blocks the UI thread for two seconds before starting the config request.
				SystemClock.sleep(2000);
				initsystem_msg.setText("初始化推送服务...");
				new Thread(loadConfigFileRunnable).start();
			}
				break;
			case 6: {
				new AlertDialog.Builder(InitSystemActivity.this)
						.setTitle("错误提示")
						.setMessage("服务器连接失败,请打开网络！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// System.exit ends the process here, so the finish call
										// after it does not get to run.
										System.exit(0);
										finish();
									}
								}).show();
			}
				break;
			default:
				break;
			}
		}
	};

	// Update下载
	private Runnable UpdateRunnable = new Runnable() {
		@Override
		public void run() {
			// Set to true only when a copy loop ends without an exception. An interrupted copy
			// also sets it, which is why the interrupt check below comes first.
			boolean isSuc = false;
			String NewUrl = updateUtil.getPhoneurl();
			String NewName = updateUtil.getPhonename();
			try {
				URL url = new URL(NewUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				InputStream inputstream = conn.getInputStream();
				String status = Environment.getExternalStorageState();
				// With external storage mounted, the APK goes into the "tcc_version" folder
				// through updateUtil. Otherwise it is written to a file path relative to the
				// process's working directory.
				if (status.equals(Environment.MEDIA_MOUNTED)) { // 如果SD存在//
					updateUtil.CreateFolder("tcc_version"); // 创建SD卡中标注存储文件的文件夹
					File file = updateUtil.CreateFile("tcc_version", NewName
							+ ".apk"); // 创建一个与下载内容一致的文件
					int download = 0; // 当前下载量
					int size = conn.getContentLength(); // 文件的大小
					// The progress bar counts in bytes. For example, a 3000-byte body read in
					// 1024-byte chunks shows 1024, 2048 and then 3000.
					progressDialog.setMax(size);
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(
								file);
						byte[] b = new byte[1024];
						int numread;
						// Checks the interrupt flag before each read, so pressing the progress
						// dialog's cancel button stops the copy at the next chunk.
						while (!Thread.currentThread().isInterrupted() && (numread = inputstream.read(b)) > 0) {
							download += numread;
							progressDialog.setProgress(download);
							fileOutputStream.write(b, 0, numread);
						}
						fileOutputStream.close();
						inputstream.close();
						isSuc = true;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else { // 如果SD不存在
					int download = 0; // 当前下载量
					int size = conn.getContentLength(); // 文件的大小
					progressDialog.setMax(size);
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(
								(NewName + ".apk"));
						byte[] b = new byte[1024];
						int numread;
						while (!Thread.currentThread().isInterrupted() && (numread = inputstream.read(b)) > 0) {
							download += numread;
							progressDialog.setProgress(download);
							fileOutputStream.write(b, 0, numread);
						}
						fileOutputStream.close();
						inputstream.close();
						isSuc = true;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// Cancelling counts as skipping the update: code 5 carries on to the config load
				// instead of reporting success or failure.
				if (Thread.currentThread().isInterrupted()) { // 下载已取消，照常启动
					UpdateHandle.sendEmptyMessage(5);
				} else if (isSuc) {
					UpdateHandle.sendEmptyMessage(1);
				} else {
					UpdateHandle.sendEmptyMessage(2);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				UpdateHandle.sendEmptyMessage(2);
			}
		}
	};

	private Runnable VersionRunnable = new Runnable() {

		@Override
		public void run() {
			// The returned path is not used here.
			updateUtil.getSdcardRootPath(); // sd的位置
			int nowVersion = updateUtil.getVersionCode(InitSystemActivity.this); // 现在版本
			updateUtil.getVersionJSON(); // jason服务器的最新版本内容
			// Code 3 asks the user about downloading; code 5 moves straight on to the config load.
			boolean isUpdate = updateUtil.isUpdate(nowVersion); // 比较版本

			if (isUpdate) // 是否更新
			{
				UpdateHandle.sendEmptyMessage(3);
			} else {
				UpdateHandle.sendEmptyMessage(5);
			}

		}
	};

	private Runnable loadConfigFileRunnable = new Runnable() {
		@Override
		public void run() {
			String url = "";
			// Sends a POST with no form body, because the parameter list is always empty, so
			// setEntity below is skipped.
			url = Setting.sys_ip + "/readConfigFileservlet";

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			HttpPost httppost = new HttpPost(url);
			HttpResponse httpResponse;
			HttpEntity httpentity;
			try {
				// 发出HTTP request
				if (params.size() > 0) {
					httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				}

				// Both the connect and read timeouts are 20 seconds; a timeout raises an exception
				// that leads to code 6.
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				defaulthttpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				defaulthttpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				httpResponse = defaulthttpclient.execute(httppost);
				// 取得HTTP response
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					httpentity = httpResponse.getEntity();
					String jsonStr = EntityUtils.toString(httpentity);

					// An empty body counts as a server failure, the same as a non-200 status.
					if (jsonStr.equals("") || jsonStr == null) {
						UpdateHandle.sendEmptyMessage(6);
						return;
					}
					JSONObject jsonobject = new JSONObject(jsonStr);
					// Both keys must be present; a missing key makes getString throw, which also
					// leads to code 6.
					String address = jsonobject.getString("SocketAddress");
					String port = jsonobject.getString("SocketPort");
					Setting.UpdateSystemUDPServerSetting(address, port);
					// Code 4 goes on to the login step only after the UDP server setting has been
					// stored.
					UpdateHandle.sendEmptyMessage(4);
				} else {
					UpdateHandle.sendEmptyMessage(6);
				}
			} catch (Exception e) {
				e.printStackTrace();
				UpdateHandle.sendEmptyMessage(6);
			}
		}
	};

	/**
	 * Non-cancelable. Both buttons end the process; only the positive one first starts the APK
	 * install through updateUtil.
	 */
	public void installApkDialog() {
		new AlertDialog.Builder(InitSystemActivity.this)
				.setTitle("是否安装？")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateUtil.installApkFile(InitSystemActivity.this); 
						System.exit(0);
						finish();
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								System.exit(0);
								finish();
							}
						}).show();
	}

	/**
	 * Accepting starts the download with a progress dialog. Declining sends code 5, which
	 * continues startup on the installed version.
	 */
	public void showDownloadDialog() {
		new AlertDialog.Builder(InitSystemActivity.this)
				.setTitle("检测到有新版本是否下载?")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The thread is created before the dialog so that the cancel button's
						// listener can capture and interrupt it.
						final Thread thread = new Thread(UpdateRunnable);
						progressDialog = new ProgressDialog(
								InitSystemActivity.this);
						progressDialog.setTitle("正在处理数据...");
						progressDialog.setMessage("请稍候...");
						progressDialog.setCancelable(false);
						progressDialog
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										thread.interrupt();
									}
								});
						progressDialog.show();
						thread.start();
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								UpdateHandle.sendEmptyMessage(5);

							}
						}).show();
	}

	/**
	 * 检测网络连接
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when no network is active; otherwise returns whether
		// the active network is available.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Looks up a public method on the runtime ConnectivityManager class that takes one primitive
	 * boolean and calls it with value. getMethod throws NoSuchMethodException if no such method
	 * exists.
	 */
	public Object invokeBooleanArgMethod(String methodName, boolean value)
			throws Exception {
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		Class ownerClass = mConnectivityManager.getClass();

		Class[] argsClass = new Class[1];
		argsClass[0] = boolean.class;

		Method method = ownerClass.getMethod(methodName, argsClass);
		return method.invoke(mConnectivityManager, value);
	}

	/**
	 * 登录操作
	 */
	class LoginRunnable implements Runnable {
		/**
		 * userid carries the saved phone number and spotcode the device id, which may be empty.
		 */
		String userid;
		String spotcode;

		public LoginRunnable(String shoujihao, String deviceid) {
			this.userid = shoujihao;
			this.spotcode = deviceid;
		}

		/**
		 * The endpoint depends on apptype: "0" posts to /userManagerServlet and anything else to
		 * /loginServlet, both with the same two parameters.
		 */
		public void run() {
			String urlservlet = "";
			SharedPreferences sp = getSharedPreferences(
					"com.belriria.gpsmanage.config", MODE_PRIVATE);
			String apptype = sp.getString("apptype", null);
			if (apptype.equals("0")) {
				urlservlet = "/userManagerServlet";
			} else {
				urlservlet = "/loginServlet";
			}
			String url = Setting.sys_ip + urlservlet;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", this.userid));
			params.add(new BasicNameValuePair("spotcode", this.spotcode));
			String json = HttpRequestUtil.httpRequestPost(url, params);
			// Only obj is set, so what is 0. The reply may be null or empty, and handler treats
			// that as a failed login.
			Message message = new Message();
			message.obj = json;
			handler.sendMessage(message);
		}
	}

	/**
	 * 处理登录请求结果
	 */
	private Handler handler = new Handler() {
		// A null or empty reply, a "success" value other than "true", or any parse exception all
		// send the user to Login1Activity.
		public void handleMessage(Message msg) {
			String jsonstr = (String) msg.obj;
			try {
				if (jsonstr == null || jsonstr.equals("")) {
					Intent loginIntent = new Intent(InitSystemActivity.this,
							Login1Activity.class);
					startActivity(loginIntent);
					MainApplication.getInstance().deleteActivity(
							InitSystemActivity.this);
					finish();
				} else {
					JSONObject jsonObj = new JSONObject(jsonstr);
					String success = jsonObj.getString("success");
					if (success.equals("true")) {
						// 管理员登录
						SharedPreferences sp = getSharedPreferences(
								"com.belriria.gpsmanage.config", MODE_PRIVATE);
						String apptype = sp.getString("apptype", null);
						// apptype "0" stores only the id and the URL-decoded cph, with mode 0.
						if (apptype.equals("0")) {
							String zhanghao = jsonObj.getString("id");
							String cph = URLDecoder.decode(
									jsonObj.getString("cph"), "utf-8");
							Setting.SetSystemHaveSettingZHorBJH(zhanghao, cph,
									0);
							Intent intent = new Intent(InitSystemActivity.this,
									MainActivity.class);
							startActivity(intent);
							MainApplication.getInstance().deleteActivity(
									InitSystemActivity.this);
							finish();
						}
						// 用户登录
						else {
							String zhanghao = jsonObj.getString("id");
							// The non-"0" reply must also carry an integer "uptime" and a
							// "compid"; these are stored with mode 1.
							int uptime = jsonObj.getInt("uptime");
							String compid = jsonObj.getString("compid");
							String cph = URLDecoder.decode(
									jsonObj.getString("cph"), "utf-8");
							Setting.SetSystemHaveSettingZHorBJH(zhanghao,
									uptime, cph, compid, 1);
							// Broadcasts event_tag "2" on the shared action and increments
							// RunCount before the main screen opens.
							Intent i = new Intent("com.gpsremote.public.action");
							i.putExtra("event_tag", "2");
							Setting.applicationmain.sendBroadcast(i);
							Setting.applicationmain.RunCount++;
							Intent intent = new Intent(InitSystemActivity.this,
									Main1Activity.class);
							startActivity(intent);
							finish();

							// Writes the "exit" flag after finish(); finish only schedules
							// teardown, so these lines still run.
							preferences = getSharedPreferences("exit", MODE_PRIVATE);
							editor = preferences.edit();
							editor.putString("result", "false");
							editor.commit();
						}
					} else if (success.equals("0")) {
						Intent loginIntent = new Intent(InitSystemActivity.this,
								Login1Activity.class);
						startActivity(loginIntent);
						MainApplication.getInstance().deleteActivity(InitSystemActivity.this);
						finish();
					} else {
						Intent loginIntent = new Intent(InitSystemActivity.this,
								Login1Activity.class);
						startActivity(loginIntent);
						MainApplication.getInstance().deleteActivity(InitSystemActivity.this);
						finish();
					}
				}
			} catch (Exception e) {
				// Unlike the other failure paths, this one does not remove the activity from
				// MainApplication before finishing.
				startActivity(new Intent(InitSystemActivity.this, Login1Activity.class));
				finish();
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onResume() {
		// JPush is told about each resume and pause so that it can track this activity's
		// lifecycle.
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

}
