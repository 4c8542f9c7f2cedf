/*
 * Shows a paged feed of posts fetched from a servlet, lets the user like or comment on each post,
 * and opens AddWorkspaceActivity to create a new one. Network calls run on plain threads, an
 * AsyncTask or a pool, and report back through the handler field by message code; the handler then
 * changes listre and the adapter on the main thread. Whenever a like, a comment or an add
 * succeeds, the code resets curpage to 1, clears listre and refetches the first page with
 * ReportRunnable. The nested BitmapManager loads post images on a five-thread pool and keeps them
 * in a soft-reference cache keyed by URL.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.pojo.Workspace;
import com.belriria.gpsmanager.util.ActionItem;
import com.belriria.gpsmanager.util.ItemAdapter;
import com.belriria.gpsmanager.util.ListViewRun;
import com.belriria.gpsmanager.util.OnRefreshListener;
import com.belriria.gpsmanager.util.RefreshListView;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.TitlePopup;
import com.belriria.gpsmanager.util.ToastUtil;
import com.belriria.gpsmanager.util.Util;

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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作台（朋友圈）
 */
public class WorkspaceActivity extends Activity implements OnClickListener,//按钮返回
		OnTouchListener, OnRefreshListener {//添加提交
	/**
	 * One adapter instance serves the whole feed; getJsonobj attaches it to the list and
	 * backgroundjson only calls notifyDataSetChanged on it.
	 */
	MyAdapter adapter = new MyAdapter(this);
	public TextView tv_locreturn;
	private Button bt_add;
	/**
	 * Both counters are overwritten from each response's curPage and allPages; while allpages is
	 * still 0, onLoadingMore sees curpage 1 < 0 as false and shows the no-more-data toast.
	 */
	int allpages = 0;
	int curpage = 1;
	/**
	 * Backing list for MyAdapter; it is only changed on the main thread (through the handler or
	 * listeners) and each change is followed by notifyDataSetChanged.
	 */
	public List<Workspace> listre = new ArrayList<Workspace>();
	/**
	 * getView replaces this reference with a fresh list for every row that has comments, so
	 * clear() here only empties whichever row's list was built last.
	 */
	public ArrayList<String> listpin=new ArrayList<String>();
	public RefreshListView list_report;
	public TextView gdtext, gdtext1;
	public LinearLayout gdlin;
	public RelativeLayout talk;
	public EditText conEdit;
	public TextView sendReview;
	ProgressDialog progressdialog;
	String gdstring;
	private int retryCount = 0;
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, the main thread; worker threads post results here by code: 1 first page, 2 network
	 * error, 3/4/5 like results, 6/7 comment results, 8 next page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The payload is the raw response body from ReportRunnable; parsing appends to listre
			// and re-sets the adapter.
			case 1:
				String jsonstr = (String) msg.obj;
				getJsonobj(jsonstr);
				progressdialog.dismiss();
				break;

			case 2:
				ToastUtil.show(WorkspaceActivity.this, "网络不稳定，请重试！");
				progressdialog.dismiss();
				break;
			// A successful like reloads from page 1; the list is cleared first because getJsonobj
			// appends, so skipping the clear would repeat every post.
			case 3:
				ToastUtil.show(WorkspaceActivity.this, "赞！");
				curpage=1;
				listre.clear();
				listpin.clear();
				adapter.notifyDataSetChanged();
				ReportRunnable runnable = new ReportRunnable();
				Thread thread = new Thread(runnable);
				thread.start();
				progressdialog.dismiss();
				break;
			case 4:
				ToastUtil.show(WorkspaceActivity.this, "点赞失败！");
				progressdialog.dismiss();
				break;
			// Code 5 is sent for any like reply other than "0" or "1".
			case 5:
				ToastUtil.show(WorkspaceActivity.this, "已点赞！");
				progressdialog.dismiss();
				break;
			// After a posted comment the input box is hidden and the feed is refetched from page
			// 1, as with a like.
			case 6:
				ToastUtil.show(WorkspaceActivity.this, "评论成功！");
				talk.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard's current state, so it is only called while
				// the input method is active, to close the keyboard that the comment action
				// opened.
				if (imm.isActive())
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.HIDE_NOT_ALWAYS);
				curpage=1;
				listre.clear();
				listpin.clear();
				adapter.notifyDataSetChanged();
				ReportRunnable runnable1 = new ReportRunnable();
				Thread thread1 = new Thread(runnable1);
				thread1.start();
				progressdialog.dismiss();
				break;
			case 7:
				ToastUtil.show(WorkspaceActivity.this, "评论失败！");
				progressdialog.dismiss();
				break;
			// String.valueOf turns a null result into the text "null"; the JSONArray constructor
			// then throws, the exception is caught, and backgroundjson only refreshes and hides
			// the footer.
			case 8:
				backgroundjson(String.valueOf(msg.obj));
				progressdialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView; Android throws if it is
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_workspace);
		initView();
	}

	/**
	 * 控件初始化
	 */
	public void initView() {
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		tv_locreturn.setOnClickListener(this);
		bt_add = (Button) findViewById(R.id.bt_add);
		bt_add.setOnTouchListener(this);
		list_report = (RefreshListView) findViewById(R.id.list_yhht);
		// 注册监听
		list_report.setOnRefreshListener(this);
		talk = (RelativeLayout) findViewById(R.id.reviewContainer);
		conEdit = (EditText) findViewById(R.id.conEdit);
		// The dialog cannot be cancelled by the user and is shown before the first fetch starts;
		// the handler or ReportRunnable's finally block dismisses it.
		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");
		progressdialog.setMessage("正在加载相关数据信息...");
		progressdialog.setCancelable(false);
		progressdialog.show();
		// Loads page curpage (1 at this point) on a new thread; the reply comes back as handler
		// message 1 or 2.
		ReportRunnable runnable = new ReportRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Parses a JSON array of posts into Workspace objects and appends them to listre. Each post
	 * needs content, time, img, cph, id, zan, pin, curPage and allPages; a missing key throws
	 * JSONException, which stops the loop, keeps the posts already added and still sets the
	 * adapter.
	 */
	public void getJsonobj(String result) {
		JSONArray jsonarr;
		try {
			jsonarr = new JSONArray(result);
			for (int i = 0; i < jsonarr.length(); i++) {
				JSONObject jsonobj = (JSONObject) jsonarr.get(i);
				Workspace ygdt = new Workspace();
				// 处理头部文字
				if(!URLDecoder.decode(jsonobj.getString("content"), "utf-8").equals("no")){
					ygdt.setContent(URLDecoder.decode(jsonobj.getString("content"), "utf-8"));
				}else if(URLDecoder.decode(jsonobj.getString("content"), "utf-8").equals("no")){
					ygdt.setContent("");
				}
				// The time is split on "-" into three pieces, and only the first two characters of
				// the third piece are kept, so a value shaped like "yyyy-MM-dd hh:mm:ss" becomes
				// year 年 month 月 day 日; a value with fewer than two dashes throws
				// ArrayIndexOutOfBoundsException, which is not caught here.
				String[] stimes = jsonobj.getString("time").split("-");
				String stime = stimes[0] + "年" + stimes[1] + "月"
						+ stimes[2].substring(0, 2) + "日";
				ygdt.setTime(stime);
				ygdt.setImg(jsonobj.getString("img"));
				ygdt.setCph(URLDecoder.decode(jsonobj.getString("cph"), "utf-8"));
				ygdt.setId(jsonobj.getString("id"));
				ygdt.setZan(jsonobj.getString("zan"));
				ygdt.setPin(jsonobj.getString("pin"));
				listre.add(ygdt);
				// Every post carries the page counters, so after the loop they hold the values of
				// the last post; an empty array leaves them unchanged.
				curpage = jsonobj.getInt("curPage");
				allpages = jsonobj.getInt("allPages");
			}
			if (listre.size() == 0) {
				Toast.makeText(this, "本用户没有相关数据信息！", Toast.LENGTH_LONG)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// setAdapter is called on every first-page load, even after a parse failure, which rebinds
		// the list to the current listre.
		list_report.setAdapter(adapter);
	}

	/**
	 * 返回上一个页面点击事件
	 * 
	 * @param v
	 */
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
	/**
	 * Same parsing as getJsonobj, used for later pages: it appends to listre, refreshes the
	 * existing adapter in place instead of re-setting it, and then hides the loading footer.
	 */
	public void backgroundjson(String result) {
		JSONArray jsonarr;
		try {
			jsonarr = new JSONArray(result);
			for (int i = 0; i < jsonarr.length(); i++) {
				JSONObject jsonobj = (JSONObject) jsonarr.get(i);
				Workspace ygdt = new Workspace();
				// 处理头部文字
				if(!URLDecoder.decode(jsonobj.getString("content"), "utf-8").equals("no")){
					ygdt.setContent(URLDecoder.decode(jsonobj.getString("content"), "utf-8"));
				}else if(URLDecoder.decode(jsonobj.getString("content"), "utf-8").equals("no")){
					ygdt.setContent("");
				}
				String[] stimes = jsonobj.getString("time").split("-");
				String stime = stimes[0] + "年" + stimes[1] + "月"
						+ stimes[2].substring(0, 2) + "日";
				ygdt.setTime(stime);
				ygdt.setImg(jsonobj.getString("img"));
				ygdt.setCph(URLDecoder.decode(jsonobj.getString("cph"), "utf-8"));
				ygdt.setId(jsonobj.getString("id"));
				ygdt.setZan(jsonobj.getString("zan"));
				ygdt.setPin(jsonobj.getString("pin"));
				listre.add(ygdt);
				curpage = jsonobj.getInt("curPage");
				allpages = jsonobj.getInt("allPages");
			}
			if (listre.size() == 0) {
				Toast.makeText(this, "本用户没有相关数据信息！", Toast.LENGTH_LONG)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Runs after success and after a caught parse failure alike, so the footer is always
		// hidden once a load-more reply is handled.
		adapter.notifyDataSetChanged();
		list_report.hideFooterView();
	}
	@Override
	public void onDownPullRefresh() {
		// A pull-down only closes the header; it does not refetch, so new posts appear only after
		// a like, a comment, an add or reopening the screen.
		list_report.hideHeaderView();
	}

	@Override
	public void onLoadingMore() {
		// curpage is advanced before the request is sent, and the response's curPage then
		// overwrites it. If the request fails, curpage is stepped back.
		if (curpage < allpages) {
			curpage = curpage + 1;
			// doInBackground runs on a worker thread and onPostExecute on the main thread, so
			// curpage-- and the toast run on the UI thread; the request sends the already
			// incremented curpage.
			new AsyncTask<String, Void, String>() {
				
				@Override
				protected void onPostExecute(String result) {
					// A null result means an exception was thrown or the status was not 200;
					// stepping curpage back lets the next scroll ask for the same page again.
					// Example: curpage 2, allpages 4, request for 3 fails, curpage returns to 2.
					if (result == null) {
						curpage--;
						ToastUtil.show(WorkspaceActivity.this, "网络不稳定，请重试！");
					}
					// The message is sent even when the result is null, so the handler still
					// refreshes and hides the footer.
					android.os.Message msg = new android.os.Message();
					msg.what = 8;
					msg.obj = result;
					handler.sendMessage(msg);
				}

				@Override
				protected String doInBackground(String... params) {
					String result = null;
					SharedPreferences sp = getSharedPreferences(
							"com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
					// The stored benjihao value is sent as the phone parameter; if nothing is
					// stored it is null.
					String userid = sp.getString("benjihao", null);
					try {
						// 上传数据的格式
						URL url = new URL(
								Setting.sys_ip + "/uMselecttalkServlet");
						HttpPost httpRequest = new HttpPost(url.toString());
						List<NameValuePair> params1 = new ArrayList<NameValuePair>();
						params1.add(new BasicNameValuePair("curPage", curpage+""));
						params1.add(new BasicNameValuePair("phone", userid));
						httpRequest.setEntity(new UrlEncodedFormEntity(params1,
								HTTP.UTF_8));
						DefaultHttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(
								HttpConnectionParams.CONNECTION_TIMEOUT, 10000);// 设置连接超时和
																				// Socket
																				// 超时
						httpClient.getParams().setParameter(
								HttpConnectionParams.SO_TIMEOUT, 10000);
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						// Any status other than 200 leaves result null, which is handled the same
						// as a thrown exception.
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
			// At the last page nothing is requested; the footer is hidden so the list leaves its
			// loading state.
			ToastUtil.show(this, "无更多数据");
			adapter.notifyDataSetChanged();
			list_report.hideFooterView();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The add button swaps its drawable on press and on release; returning true consumes the
		// whole gesture, so the button reacts only through this touch listener.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.bt_add:
				v.setBackgroundResource(R.drawable.add_new2);
				break;
			default:
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.bt_add: {
				v.setBackgroundResource(R.drawable.add_new);
				Intent intent = new Intent(this, AddWorkspaceActivity.class);
				// Request code 1 matches the check in onActivityResult, which reloads the feed
				// when the add screen returns.
				startActivityForResult(intent, 1);
			}
				break;
			default:
				break;
			}

		}
		return true;
	}

	/**
	 * Builds one feed row per element of listre; each row shows the post's cph, text, time,
	 * optional image, like names and comments, plus a button that opens the like/comment popup.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return listre.size();
		}

		@Override
		public Object getItem(int i) {
			return listre.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHold holder;
			// Rows are recycled: a new view is inflated only when the list passes none, and the
			// holder travels with the view as its tag.
			if (view == null) {// 判断view是否为空
				view = LayoutInflater.from(context).inflate(
						R.layout.item_workspace, null);
				holder = new ViewHold(view);
				view.setTag(holder);
			} else {
				holder = (ViewHold) view.getTag();
			}
			holder.getYg_name().setText(listre.get(position).getCph());
			holder.getBfnr().setText(listre.get(position).getContent());
			holder.getTime().setText(listre.get(position).getTime());
			String tp_add = listre.get(position).getImg();
			// An empty img value hides the image view; otherwise the image is requested by URL and
			// the row shows the placeholder until the download is done.
			if (!tp_add.equals("")) {// 判断是否有返回图片
				holder.getTp().setVisibility(View.VISIBLE);
				BitmapManager.INSTANCE.loadBitmap(Setting.sys_ip+"/images/"+tp_add, holder.getTp(),60, 80);// 从URL读取图片
			} else {
				holder.getTp().setVisibility(View.GONE);
			}
			// The area above likes and comments is hidden only when both the zan and pin values
			// are the literal text "[]".
			if(listre.get(position).getZan().equals("[]")&&listre.get(position).getPin().equals("[]")){
				holder.getTop().setVisibility(View.GONE);
			}else{
				holder.getTop().setVisibility(View.VISIBLE);
			}
			if (!listre.get(position).getZan().equals("[]")&&listre.get(position).getZan()!=null) {
				holder.getLin().setVisibility(View.VISIBLE);
				try {
					JSONArray jsonarr = new JSONArray(listre.get(position).getZan());
					String zanname="";
					for (int i = 0; i < jsonarr.length(); i++) {
						JSONObject jsonobj = jsonarr.getJSONObject(i);
						// Each like entry's pcph is decoded and followed by " , ", so two entries
						// "A" and "B" give "A , B , ".
						zanname=zanname+ URLDecoder.decode(jsonobj.getString("pcph"), "UTF-8")+" , ";
					}
					holder.getZanname().setText(zanname);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}else {holder.getLin().setVisibility(View.GONE);}
			
			// A pin value of "[]" hides the comment list; otherwise each comment is decoded into
			// "ccph:ccontent" and the row's list gets a new ItemAdapter.
			if (listre.get(position).getPin().equals("[]")){ //判断是否有评论
				holder.getList().setVisibility(View.GONE);
			}else {
				// Each row with comments gets its own list for its ItemAdapter.
				listpin = new ArrayList<String>();
				holder.getList().setVisibility(View.VISIBLE);
				try {
					JSONArray jsonarr = new JSONArray(listre.get(position).getPin());
					for (int i = 0; i < jsonarr.length(); i++) {
						JSONObject jsonobj = jsonarr.getJSONObject(i);
						String pinname=URLDecoder.decode(jsonobj.getString("ccph"), "UTF-8");
						String pincontent=URLDecoder.decode(jsonobj.getString("ccontent"), "utf-8");
						listpin.add(pinname+":"+pincontent);
					}
					holder.getList().setParentListView(list_report);
					holder.getList().setMaxHeight(1000000);
					holder.getList().setAdapter(new ItemAdapter(listpin,WorkspaceActivity.this));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			holder.getBtn1().setTag(position);
			holder.getBtn1().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A popup with two actions is built on every tap, sized from 165 and 40 passed
					// through Util.dip2px; action index 0 is like and index 1 is comment.
					final TitlePopup titlePopup = new TitlePopup(
							WorkspaceActivity.this, Util.dip2px(
									WorkspaceActivity.this, 165),
							Util.dip2px(WorkspaceActivity.this, 40));
					// 给标题栏弹窗添加子类
					titlePopup.addAction(new ActionItem(
							WorkspaceActivity.this, "赞", R.drawable.circle_praise));
					titlePopup.addAction(new ActionItem(
							WorkspaceActivity.this, "评论", R.drawable.circle_comment));
					titlePopup
							.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

								@Override
								public void onItemClick(ActionItem item,
										int position1) {
									switch (position1) {
									case 0:
										// position is the final parameter of getView, so the post
										// id is read from listre when the action is chosen, not
										// when the row was drawn.
										ZanRunnable runnable = new ZanRunnable(
												listre.get(
														position).getId(), position);
										Thread thread = new Thread(runnable);
										thread.start();
										break;
									case 1:
										// Opening the comment box shows the container, focuses the
										// edit field and toggles the soft keyboard open.
										talk.setVisibility(View.VISIBLE);
										conEdit.setFocusableInTouchMode(true);
										conEdit.setFocusable(true);
										conEdit.requestFocus();
										InputMethodManager imm = (InputMethodManager) context
												.getSystemService(INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(
												0,
												InputMethodManager.HIDE_NOT_ALWAYS);
										sendReview = (TextView) WorkspaceActivity.this
												.findViewById(R.id.sendReview);
										// setOnClickListener replaces any earlier listener, so the
										// send button always posts to the row whose comment action
										// was chosen last.
										sendReview
												.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(
															View arg0) {
														String gdstring = null;
														gdstring = conEdit
																.getText()
																.toString();
														// Only an empty text is refused; text made of spaces
														// is sent.
														if (gdstring == null
																|| "".equals(gdstring)) {
															ToastUtil
																	.show(WorkspaceActivity.this,
																			"请输入评论！");
														} else {
															PinRunnable runnable = new PinRunnable(
																	listre.get(
																			position)
																			.getId(), position);
															Thread thread = new Thread(
																	runnable);
															thread.start();
														}
													}
												});
										break;
									default:
										break;
									}
								}
							});
					titlePopup.setAnimationStyle(R.style.cricleBottomAnimation);
					titlePopup.show(v);
				}
			});
			return view;
		}

	}

	/**
	 * Each getter calls findViewById on the row view each time it is called and keeps the result
	 * in its field, so the holder keeps only the row view between calls.
	 */
	public class ViewHold {
		private View baseview;
		private TextView yg_name;
		private TextView bfnr;
		private TextView time;
		private ImageView tp;
		private ImageView btn1;
		public TextView zanname;
		public LinearLayout lin;
		public ListViewRun pin;
		private TextView top_layout;
		public TextView getTop(){
			top_layout=(TextView) baseview.findViewById(R.id.top_layout);
			return top_layout;
		}
		public LinearLayout getLin() {
			lin = (LinearLayout) baseview.findViewById(R.id.zan);
			return lin;
		}
		public TextView getZanname() {
			zanname = (TextView) baseview.findViewById(R.id.zanname);
			return zanname;
		}
		public ViewHold(View baseview) {
			super();
			this.baseview = baseview;
		}

		public ImageView getBtn1() {
			btn1 = (ImageView) baseview.findViewById(R.id.button1);
			return btn1;
		}

		public TextView getYg_name() {
			yg_name = (TextView) baseview.findViewById(R.id.yg_name);
			return yg_name;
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
		public ListViewRun getList() {
			pin = (ListViewRun) baseview.findViewById(R.id.MyListView2);
			return pin;
		}
	}

	/**
	 * Sends a like for post zid as the stored user, and maps the reply to handler codes: "0" to 3
	 * (reload), "1" to 4, any other text to 5; a non-200 status or an IOException gives 2.
	 */
	class ZanRunnable implements Runnable {
		String zid;
		int position;

		public ZanRunnable(String id, int position) {
			zid = id;
			this.position = position;
		}

		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences(
					"com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			String userid = sp.getString("benjihao", null);
			try {
				// 上传数据的格式
				URL url = new URL(Setting.sys_ip + "/uMinsertpraiseServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("talkid", zid));
				params.add(new BasicNameValuePair("phone", userid));
				httpRequest.setEntity(new UrlEncodedFormEntity(params,
						HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10000);// 设置连接超时和
																		// Socket
																		// 超时
				httpClient.getParams().setParameter(
						HttpConnectionParams.SO_TIMEOUT, 10000);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					// The whole body is compared, so a reply with extra whitespace such as "0\n"
					// falls through to code 5.
					if (result.equals("0")) {
						handler.sendEmptyMessage(3);
					} else if (result.equals("1")) {
						handler.sendEmptyMessage(4);
					} else {
						handler.sendEmptyMessage(5);
					}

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
				// Only IOException reaches the user through code 2; the other caught exceptions
				// are only printed, and no message is sent for them.
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}

		}
	}
	/**
	 * Posts the text in conEdit as a comment on post pid; reply "0" gives code 6 (hide box and
	 * reload) and "1" gives 7, while any other reply sends no message.
	 */
	class PinRunnable implements Runnable {
		String pid;
		int position;

		public PinRunnable(String id, int position) {
			pid = id;
			this.position = position;
		}

		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences(
					"com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			String userid = sp.getString("benjihao", null);
			// The text is read from the edit field when the thread runs, after the empty check
			// made on the main thread.
			String content=conEdit.getText().toString();
			try {
				// 上传数据的格式
				URL url = new URL(Setting.sys_ip + "/uMinsertcommentServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("talkid", pid));
				params.add(new BasicNameValuePair("phone", userid));
				params.add(new BasicNameValuePair("content", content));
				httpRequest.setEntity(new UrlEncodedFormEntity(params,
						HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10000);// 设置连接超时和
																		// Socket
																		// 超时
				httpClient.getParams().setParameter(
						HttpConnectionParams.SO_TIMEOUT, 10000);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					if (result.equals("0")) {
						handler.sendEmptyMessage(6);
					} else if (result.equals("1")) {
						handler.sendEmptyMessage(7);
					}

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
			}

		}
	}
	/**
	 * Fetches page curpage for the stored user and hands the body to the handler as message 1; a
	 * non-200 status or an IOException sends code 2.
	 */
	class ReportRunnable implements Runnable {
		public ReportRunnable() {
		}
		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences(
					"com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
			String userid = sp.getString("benjihao", null);
			try {
				// 上传数据的格式
				URL url = new URL(Setting.sys_ip + "/uMselecttalkServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// curpage is read when run executes, so callers set it to 1 before starting the
				// thread to get the first page.
				params.add(new BasicNameValuePair("curPage", curpage+""));
				params.add(new BasicNameValuePair("phone", userid));
				httpRequest.setEntity(new UrlEncodedFormEntity(params,
						HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10000);// 设置连接超时和
																		// Socket
																		// 超时
				httpClient.getParams().setParameter(
						HttpConnectionParams.SO_TIMEOUT, 10000);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					android.os.Message msg = new android.os.Message();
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
				// The finally block dismisses the dialog on every path, including exceptions that
				// send no handler message.
				progressdialog.dismiss();
			}
		}

	}
	// 监听按钮返回
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open comment box first; only when the box is hidden does it finish the
		// activity, and the key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(talk.getVisibility()==View.VISIBLE){
				talk.setVisibility(View.GONE);
			}else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with result code 0 reloads: the page resets to 1, the lists are
		// cleared and the first page is fetched again.
		if (requestCode == 1 && resultCode == 0) {
			curpage=1;
			listre.clear();
			listpin.clear();
			adapter.notifyDataSetChanged();
			ReportRunnable runnable = new ReportRunnable();
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}
	/**
	 * A single enum instance, so every row shares one cache, one view-to-URL map and one thread
	 * pool for the life of the process.
	 */
	public static enum BitmapManager {
		INSTANCE; // This is the Singleton instance!
		Bitmap placeholder;
		/**
		 * Holds the URL each image view asked for last; weak keys let views drop out once they are
		 * no longer referenced elsewhere, and the map is synchronized because worker results are
		 * checked against it.
		 */
		Map<ImageView, String> imageViews = Collections
				.synchronizedMap(new WeakHashMap<ImageView, String>());
		/**
		 * Soft references let the runtime reclaim bitmaps under memory pressure; a cleared entry
		 * makes getBitmapFromCache return null, so the image is downloaded again.
		 */
		private final Map<String, SoftReference<Bitmap>> cache = Collections
				.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		/**
		 * At most five downloads run at once; further jobs wait in the pool's queue.
		 */
		private final ExecutorService pool = Executors.newFixedThreadPool(5);

		public void setPlaceholder(Bitmap bmp) {
			placeholder = bmp;
		}

		public Bitmap getBitmapFromCache(String url) {
			// The key check and the get are two separate calls on the synchronized map, and get()
			// on the soft reference returns null once the bitmap has been reclaimed.
			if (cache.containsKey(url)) {
				return cache.get(url).get();
			}
			return null;
		}

		public void queueJob(final String url, final ImageView imageView,
				final int width, final int height) {
			/* Create handler in UI thread. */
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// A recycled view may have been given a new URL while this download ran, so
					// the bitmap is applied only if the view's latest request is still this URL.
					String tag = imageViews.get(imageView);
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
			// The handler is created on the calling thread, the main thread when reached from
			// getView, so the download runs on the pool and the result is applied on the UI
			// thread.
			pool.submit(new Runnable() {
				@Override
				public void run() {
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
			// The view is tagged with its URL before any lookup, so any download still running for
			// an older URL is ignored when it finishes.
			imageViews.put(imageView, url);
			Bitmap bitmap = getBitmapFromCache(url);
			if (bitmap != null) {
				Log.d(null, "Item loaded from cache: " + url);
				imageView.setImageBitmap(bitmap);
			} else {
				// The placeholder is shown while the job runs; until setPlaceholder is called it
				// is null, which leaves the image view empty.
				imageView.setImageBitmap(placeholder);
				queueJob(url, imageView, width, height);
			}
		}

		final Bitmap downloadBitmap(final String url, final int width,
				final int height) {
			try {
				// The URL content is read as a stream and decoded in full; decodeStream returns
				// null if the data cannot be decoded.
				InputStream is = (InputStream) new URL(url).getContent();
				final Bitmap bitmap = BitmapFactory.decodeStream(is);
				// The bitmap is cached before it is returned, so a later loadBitmap for the same
				// URL can be served from memory.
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
}
