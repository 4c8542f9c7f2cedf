/*
 * Shows a paged list of report records for the user id kept in shared preferences, fetched as JSON
 * from a servlet under Setting.sys_ip. onCreate starts a worker thread whose reply goes to
 * wdbg_handler, which parses it into list_wdbgs and attaches MyAdapter; onLoadingMore fetches
 * later pages with an AsyncTask and appends to the same list. Both paths share curpage and
 * allpages, which each parsed row overwrites. A row's picture button opens a full-screen
 * PopupWindow, and a background thread downloads the picture, shows it and saves a JPEG copy to
 * external storage.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.pojo.Wdbg;
import com.belriria.gpsmanager.util.OnRefreshListener;
import com.belriria.gpsmanager.util.RefreshListView;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
 * Acts as its own pull-to-refresh listener for the list and as the click listener for the return
 * button.
 */
public class WdbgActivity extends Activity implements OnRefreshListener,
		OnClickListener {
	public Button btn_return;
	public RefreshListView list_wdbg;
	/**
	 * Set each time a popup is built; the height is also used as the negative vertical offset when
	 * the popup is shown.
	 */
	private int mScreenWidths;
	private int mScreenHeights;
	BitmapFactory.Options options;
	/**
	 * Static and shared by every loadDrawable call, so a newer dialog replaces the stored
	 * reference and each download handler dismisses whichever dialog is stored when it runs.
	 */
	static ProgressDialog progress;
	/**
	 * Non-null only while a popup is meant to be open; the back key and the popup's touch listener
	 * test it and reset it to null.
	 */
	PopupWindow mPopupWindows;
	/**
	 * Only ever appended to, by both the first load and load-more; MyAdapter reads this list
	 * directly.
	 */
	List<Wdbg> list_wdbgs = new ArrayList<Wdbg>();
	MyAdapter adapter;
	

	/** 分页显示数据时抓取数据的总页数 **/
	int allpages = 0;
	/** 加载当前的第几页数据 **/
	int curpage = 1;

	/**
	 * Dismissed both from the worker's finally block and again by the handler.
	 */
	ProgressDialog progressdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("-------------+onCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 指定活动的主界面是activity_wdbg
		setContentView(R.layout.activity_wdbg);
		btn_return = (Button) this.findViewById(R.id.btn_return);
		list_wdbg = (RefreshListView) this.findViewById(R.id.list_visite);
		btn_return.setOnClickListener(this);
		list_wdbg.setOnRefreshListener(this);
		// 获取网页动态数据
		this.findWdjtInfo();
		// The handler runs on the main thread only after onCreate returns, so the adapter exists
		// before setDataListAdapter attaches it.
		adapter = new MyAdapter(this);
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 5;// width,hight设为原来的五分之一
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		// Only the first back event of a press is handled: it closes an open popup, otherwise
		// finishes; returning true stops the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (mPopupWindows != null) {
				mPopupWindows.dismiss();
				mPopupWindows = null;
			} else {
				finish();
			}
			return flag = true;
		}
		return flag;
	}

	/** 显示进度框并启动获取网络数据的线程 **/
	public void findWdjtInfo() {
		// A new non-cancelable dialog each call, so the user waits until the worker succeeds or
		// fails.
		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在获取相关数据信息...");
		progressdialog.setCancelable(false);
		progressdialog.show();

		findWdbgRunnable runnable = new findWdbgRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/** 获取网络数据的线程类 **/
	class findWdbgRunnable implements Runnable {
		public findWdbgRunnable() {
		}

		public void run() {
			try {
				// Posts the user id from key "benjihao" (null if never stored) and the current
				// page, with 10-second connect and read timeouts.
				URL url = new URL(Setting.sys_ip + "/findAttandanceServlet");
				HttpPost httpRequest = new HttpPost(url.toString());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String userId = getSharedPreferences(
						"com.belriria.gpsmanage.config", MODE_PRIVATE).getString("benjihao", null);
				params.add(new BasicNameValuePair("userid", userId));
				params.add(new BasicNameValuePair("curPage", curpage + ""));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				defaultHttpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse httpResponse = defaultHttpClient
						.execute(httpRequest);
				// Only status 200 counts as success and sends the body as what 1; any other status
				// sends what 4.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());

					Message msg = new Message();
					msg.obj = strResult;
					msg.what = 1;
					wdbg_handler.sendMessage(msg);
				} else {
					wdbg_handler.sendEmptyMessage(4);
				}
			} catch (Exception ex) {
				// On any exception the worker waits 3 seconds before reporting what 4, so the
				// dialog stays up during that pause.
				SystemClock.sleep(3000);
				wdbg_handler.sendEmptyMessage(4);
				ex.printStackTrace();
			} finally {
				progressdialog.dismiss();
			}
		}
	} ;

	/** view线程处理机制获取线程返回值修改UI **/
	private Handler wdbg_handler = new Handler() {
		public void handleMessage(Message msg) {
			// What 1 carries the JSON body; 2 and 3 are ignored; every other code, including 4,
			// shows the retry toast.
			switch (msg.what) {
			case 1:
				String jsonStr = (String) msg.obj;
				setDataListAdapter(jsonStr);
				progressdialog.dismiss();
				break;
			case 2:
				break;
			case 3:
				break;
			default:
				Toast.makeText(WdbgActivity.this, "网络无数据，请重试!", Toast.LENGTH_SHORT)
						.show();
				progressdialog.dismiss();
				break;
			}
		}
	};

	/** 动态加载网页数据 **/
	public void setDataListAdapter(String jsonStr) {
		// Each array element becomes one Wdbg; the description, address and client name are
		// URL-decoded as UTF-8, and the time keeps its first 10 characters, so a shorter stime
		// throws StringIndexOutOfBoundsException, which neither catch clause handles.
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobj = (JSONObject) jsonArray.get(i);
				Wdbg wdbg = new Wdbg();
				wdbg.setCustomervisitid("attid");
				wdbg.setWdbg_nr(java.net.URLDecoder.decode(
						jsonobj.getString("imgdescribe"), "utf-8"));
				String stimes = jsonobj.getString("stime").substring(0, 10);
				wdbg.setWdbg_sj(stimes);
				wdbg.setWdbg_tp(jsonobj.getString("imgpath"));
				wdbg.setVisitaddress(java.net.URLDecoder.decode(
						jsonobj.getString("addr"), "utf-8"));
				wdbg.setCustomername(java.net.URLDecoder.decode(
						jsonobj.getString("clientname"), "utf-8"));
				list_wdbgs.add(wdbg);
				// Every row overwrites the paging fields, so the last row's values win; an empty
				// array leaves curpage 1 and allpages 0, and onLoadingMore then reports no more
				// data.
				curpage = jsonobj.getInt("curPage");
				allpages = jsonobj.getInt("allPages");
			}
			// The empty message depends on the whole accumulated list, not only on this response.
			if (list_wdbgs.size() == 0) {
				Toast.makeText(this, "本用户没有相关数据信息！", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The adapter is attached even after a parse error, showing the rows added before the
		// failure.
		list_wdbg.setAdapter(adapter);
	}

	/**
	 * Finds the child tagged with path inside view, decodes the local file at that path, and falls
	 * back to the renwu_image background when decoding yields null.
	 */
	public void getImageView(final ImageView view, String path, int size) {
		ImageView imageview = (ImageView) view.findViewWithTag(path);

		Bitmap bitmap = loadBitmap(path, size);
		if (bitmap == null) {
			imageview.setBackgroundResource(R.drawable.renwu_image);
		} else {
			imageview.setImageBitmap(bitmap);

		}
	}

	/**
	 * inSampleSize scales both sides down, e.g. size 4 decodes a 400x400 file as 100x100;
	 * decodeFile returns null when the file can't be decoded.
	 */
	public Bitmap loadBitmap(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = size;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 弹出图片查看窗口 **/
	public void getPopupWindowInstances(int position) {
		// A fresh popup view is inflated on every call and replaces any earlier mPopupWindows
		// reference.
		View view = LayoutInflater.from(this).inflate(
				R.layout.baogao_detail, null);
		view.setBackgroundColor(Color.BLACK);
		// Alpha 90 of 255 makes the black background mostly transparent.
		view.getBackground().setAlpha(90);
		view.invalidate();

		mScreenWidths = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeights = getWindowManager().getDefaultDisplay().getHeight();
		mPopupWindows = new PopupWindow(view, mScreenWidths, mScreenHeights);
		// Any touch on the popup closes it; returning false lets the touch continue to other
		// handlers.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindows != null && mPopupWindows.isShowing()) {
					mPopupWindows.dismiss();
					mPopupWindows = null;
				}
				return false;
			}
		});
		ImageView image = (ImageView) view.findViewById(R.id.iamge);
		String img_url = list_wdbgs.get(position).getWdbg_tp();
		// loadDrawable returns null, so the next line sets no bitmap, and the picture appears when
		// the download handler runs.
		Bitmap b = loadDrawable(img_url, image, this);
		image.setImageBitmap(b);
	}

	/** 加载图片 **/
	public static Bitmap loadDrawable(final String image_path,
			final ImageView view, Context context) {
		// Unlike the list dialog this one is cancelable, so the user can dismiss it before the
		// download ends.
		progress = new ProgressDialog(context);
		progress.setTitle("温馨提示");
		progress.setMessage("图片正在加载中...");
		progress.setCancelable(true);
		progress.show();
		// image_path is appended to the server's /images/ folder to build the download URL.
		final String image_url = Setting.sys_ip + "/images/"
				+ image_path;
		// Created on the calling thread, so handleMessage runs there and updates the ImageView;
		// the caller must be a thread with a Looper, such as the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bitmap = (Bitmap) msg.obj;
				view.setImageBitmap(bitmap);
				progress.dismiss();
			}
		};
		new Thread() {
			public void run() {
				InputStream bitmapIs = getStreamFromURL(image_url);
				Bitmap bitmap = BitmapFactory.decodeStream(bitmapIs);

				// The result is posted even when null, so the dialog is dismissed on a failed
				// download too.
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
				// 图片下载失败时不保存
				if (bitmap == null) {
					return;
				}
				// 保存图片
				File sdcardDir = Environment.getExternalStorageDirectory();
				// The saved name is the text after the URL's last '/', e.g. ".../images/a/b.jpg"
				// becomes "b.jpg"; the folder is not created here, so if it is absent the file
				// calls throw and their exceptions are only printed.
				String path = sdcardDir.getPath() + "/ezhangkong/images";
				File imagesFile = new File(path + "/"
						+ image_url.substring(image_url.lastIndexOf("/") + 1));
				if (!imagesFile.exists()) {
					try {
						imagesFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					FileOutputStream fos = null;
					fos = new FileOutputStream(imagesFile);
					// Re-encodes as JPEG at quality 80 whatever the source format was.
					bitmap.compress(CompressFormat.JPEG, 80, fos);
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}.start();
		return null;
	}

	/** 获得网络图片 **/
	public static InputStream getStreamFromURL(String imageURL) {
		// Returns null when the URL is malformed or opening it fails; the stream is otherwise left
		// for the caller to read.
		InputStream in = null;
		try {
			URL url = new URL(imageURL);
			in = url.openStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("图片已经删除");
		}
		return in;
	}

	/**
	 * Reads the outer list directly, so after rows are appended notifyDataSetChanged is all that
	 * is needed to show them.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			super();
			this.context = context;

		}

		@Override
		public int getCount() {
			return list_wdbgs.size();
		}

		@Override
		public Object getItem(int position) {
			return list_wdbgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHold holder;
			// Rows are recycled; the holder rides in the view's tag, and its getters search the
			// row's children on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_wdbg, null);
				holder = new ViewHold(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHold) convertView.getTag();
			}
			// 设置工作时间
			holder.getWdbg_sj().setText(list_wdbgs.get(position).getWdbg_sj());
			// 设置工作对象
			if (list_wdbgs.get(position).getCustomername().equals("no")) {
				// A server value of exactly "no" is shown as 无; the content field below follows
				// the same rule.
				holder.getWdbg_name().setText("无");
			} else {
				holder.getWdbg_name().setText(
						list_wdbgs.get(position).getCustomername());
			}

			// 设置工作内容
			if (list_wdbgs.get(position).getWdbg_nr().equals("no")) {
				holder.getWdbg_bgnr().setText("无");
			} else {
				holder.getWdbg_bgnr().setText(
						list_wdbgs.get(position).getWdbg_nr());
			}
			holder.getWdbg_bgaddr().setText(
					list_wdbgs.get(position).getVisitaddress());

			String image_url = list_wdbgs.get(position).getWdbg_tp();
			// The file name is the text after the last '/'; with no '/' at all, lastIndexOf gives
			// -1 and the whole string is kept, while "dir/" gives "" and counts as no picture.
			String target_img = image_url
					.substring(image_url.lastIndexOf("/") + 1);

			final Button view = holder.getWdbg_tp();
			final Button view1 = holder.getWdbg_tp1();

			// 获得图片地址并显示图片
			if (target_img.equals("")) {
				// With no picture the placeholder button view1 is shown instead of the clickable
				// one.
				view.setVisibility(View.GONE);
				view1.setVisibility(View.VISIBLE);
			} else {
				view1.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
				// The listener is set again on every bind because a recycled row may hold a
				// listener for another position.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LinearLayout linearlayout = (LinearLayout) findViewById(R.id.wdbg_activity);
						getPopupWindowInstances(position);

						// Anchored on the root layout and shifted up by the screen height so the
						// full-screen popup covers the activity instead of hanging below the
						// anchor.
						mPopupWindows.showAsDropDown(linearlayout, 0,
								-mScreenHeights);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Wraps one row view; each getter runs findViewById on it at call time.
	 */
	public class ViewHold {
		private View baseview;
		private TextView wdbg_sj;
		private TextView wdbg_bgnr;
		private TextView wdbg_bgaddr;
		private TextView wdbg_name;
		private Button wdbg_tp;
		private Button wdbg_tp1;

		public ViewHold(View baseview) {
			this.baseview = baseview;

		}

		public TextView getWdbg_sj() {
			wdbg_sj = (TextView) baseview.findViewById(R.id.wdbg_sj);
			return wdbg_sj;
		}

		public TextView getWdbg_name() {
			wdbg_name = (TextView) baseview.findViewById(R.id.wdbg_name);
			return wdbg_name;
		}

		public TextView getWdbg_bgaddr() {
			wdbg_bgaddr = (TextView) baseview.findViewById(R.id.wdbg_bgaddr);
			return wdbg_bgaddr;
		}

		public TextView getWdbg_bgnr() {
			wdbg_bgnr = (TextView) baseview.findViewById(R.id.wdbg_bgnr);
			return wdbg_bgnr;
		}

		public Button getWdbg_tp() {
			wdbg_tp = (Button) baseview.findViewById(R.id.wdbg_tp);
			return wdbg_tp;
		}

		public Button getWdbg_tp1() {
			wdbg_tp1 = (Button) baseview.findViewById(R.id.wdbg_tp1);
			return wdbg_tp1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns to KhbfActivity and finishes this one, so this list is not left on the back
		// stack.
		case R.id.btn_return:
			Intent khbf_intent = new Intent(this, KhbfActivity.class);
			startActivity(khbf_intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDownPullRefresh() {
		// Pull-down only hides the header; it does not reload any data.
		list_wdbg.hideHeaderView();
	}

	@Override
	public void onLoadingMore() {
		// Loads only while pages remain, e.g. curpage 1 and allpages 3 requests page 2; curpage is
		// raised before the task so the request sends the new page.
		if (curpage < allpages) {
			curpage++;

			new AsyncTask<String, Void, String>() {

				@Override
				protected void onPostExecute(String result) {
					// A null result means a non-200 status or an exception; curpage is rolled back
					// so the same page is asked for next time.
					if (result == null) {
						curpage--;
						ToastUtil.show(WdbgActivity.this, "网络无数据，请重试!");
						list_wdbg.hideFooterView();
						return;
					}
					try {
						JSONArray jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobj = (JSONObject) jsonArray.get(i);
							Wdbg wdbg = new Wdbg();
							wdbg.setCustomervisitid("attid");
							wdbg.setWdbg_nr(java.net.URLDecoder.decode(
									jsonobj.getString("imgdescribe"), "utf-8"));
							String stimes = jsonobj.getString("stime")
									.substring(0, 10);
							wdbg.setWdbg_sj(stimes);
							wdbg.setWdbg_tp(jsonobj.getString("imgpath"));
							wdbg.setVisitaddress(java.net.URLDecoder.decode(
									jsonobj.getString("addr"), "utf-8"));
							wdbg.setCustomername(java.net.URLDecoder.decode(
									jsonobj.getString("clientname"), "utf-8"));
							list_wdbgs.add(wdbg);
							// The server's curPage and allPages replace the local values after
							// each row.
							curpage = jsonobj.getInt("curPage");
							allpages = jsonobj.getInt("allPages");
						}
						if (list_wdbgs.size() == 0) {
							Toast.makeText(WdbgActivity.this, "本用户没有相关数据信息！",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Tells the list to redraw with the appended rows before hiding the loading
					// footer.
					adapter.notifyDataSetChanged();
					list_wdbg.hideFooterView();
				}

				@Override
				protected String doInBackground(String... params) {
					// Runs on a background thread and reads curpage as it stands when the request
					// is built.
					String result = null;
					SharedPreferences sp = getSharedPreferences(
							"com.belriria.gpsmanage.config",
							MODE_PRIVATE);
					String userid = sp.getString("benjihao", null);
					try {
						URL url = new URL(Setting.sys_ip + "/findAttandanceServlet");
						HttpPost httpRequest = new HttpPost(url.toString());

						List<NameValuePair> params1 = new ArrayList<NameValuePair>();
						params1.add(new BasicNameValuePair("userid", userid));
						params1.add(new BasicNameValuePair("curPage", curpage
								+ ""));
						httpRequest.setEntity(new UrlEncodedFormEntity(params1,
								"UTF-8"));
						DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
						defaultHttpClient.getParams()
								.setParameter(
										CoreConnectionPNames.CONNECTION_TIMEOUT,
										10000);
						defaultHttpClient.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 10000);

						HttpResponse httpResponse = defaultHttpClient
								.execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							result = EntityUtils.toString(httpResponse
									.getEntity());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					return result;
				}

			}.execute();
		} else {

			ToastUtil.show(WdbgActivity.this, "无更多数据");
			list_wdbg.hideFooterView();
		}

	}
}
