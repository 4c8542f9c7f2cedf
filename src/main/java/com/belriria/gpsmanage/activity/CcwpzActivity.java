/*
 * Shows a paged list of trip records fetched from the uMTravelServlet endpoint with a form POST
 * (type=select, ispass=2, curPage, userid). The first page loads on a plain thread and comes back
 * through a Handler on the main thread, where the JSON array is parsed into Spcc objects and
 * appended to listcc. Pulling up for more pages uses an AsyncTask that parses the same way,
 * appends, and notifies the adapter. The listcc list and the curpage and allpages counters are
 * shared by both load paths and the adapter. Pulling down only hides the header.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the return button and its own refresh listener for
 * the list.
 */
public class CcwpzActivity extends Activity implements View.OnClickListener,
        OnRefreshListener {
    public RefreshListView list_wpz;
    public TextView tv_locreturn;
    /**
     * Backing list for MyAdapter; both load paths only append to it, so it grows page by page.
     */
    public List<Spcc> listcc = new ArrayList<Spcc>();
    MyAdapter adapter;

    /**
     * Stays 0 until a response sets it, so a pull-up before the first page arrives reports that
     * there is no more data.
     */
    int allpages = 0;// 总页数
    /**
     * One-based page number sent as curPage, and overwritten by the server's curPage in each
     * parsed record.
     */
    int curpage = 1;
    ProgressDialog progressdialog;// 等待对话框

    // 消息句柄
    private Handler handler = new Handler() {
        // Created on the main thread, so it runs there: what 1 carries the response body as a
        // String, and what 2 means a non-200 status or an IOException.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String jsonstr = (String) msg.obj;
                    getJsonobj(jsonstr);
                    progressdialog.dismiss();
                    break;
                case 2:
                    ToastUtil.show(CcwpzActivity.this, "网络连接错误！");
                    progressdialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.activity_wpz);
        // The adapter must exist before the first response, because getJsonobj attaches it to the
        // list.
        adapter = new MyAdapter(this);

        initView();
    }

    public void initView() {
        tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
        list_wpz = (RefreshListView) findViewById(R.id.list_wpz);
        tv_locreturn.setOnClickListener(this);
        list_wpz.setOnRefreshListener(this);

        // 弹出对话框并加载数据
        progressdialog = new ProgressDialog(this);
        progressdialog.setTitle("温馨提示");
        progressdialog.setMessage("正在加载相关数据信息...");
        // Not cancelable, so the dialog stays up until the load finishes or fails.
        progressdialog.setCancelable(false);
        progressdialog.show();
        // 获取所有数据
        QjdspRunnable runnable = new QjdspRunnable();
        // The request runs off the main thread, and its result only reaches the UI through
        // handler.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    // ---------------解析json并更新列表适配器-----------------//
    public void getJsonobj(String jsonstr) {
        try {
            // The body must be a top-level JSON array of record objects.
            JSONArray jsonobj = new JSONArray(jsonstr);
            // An empty array leaves listcc unchanged and only shows a toast.
            if (jsonobj.length() > 0) {
                Spcc spcc;
                for (int i = 0; i < jsonobj.length(); i++) {
                    JSONObject json = jsonobj.getJSONObject(i);
                    spcc = new Spcc();
                    spcc.setId(json.getString("id"));
                    // Name shown for the record: group name and plate number, each URL-decoded and
                    // joined by "-", e.g. "A" and "C1" give "A-C1".
                    spcc.setSqr(URLDecoder.decode(json.getString("vehgroupname"), "utf-8") + "-"
                            + URLDecoder.decode(json.getString("cph"), "utf-8"));
                    // Keeps the first 10 characters of startTime and backTime and joins them with
                    // "~". A shorter string throws StringIndexOutOfBoundsException, which the
                    // generic catch below absorbs.
                    spcc.setCcsj(URLDecoder.decode(json.getString("startTime").substring(0, 10), "utf-8") + "~"
                            + URLDecoder.decode(json.getString("backTime").substring(0, 10), "utf-8"));
                    // Route text: start place and the travelPalce field, decoded and joined with
                    // "~".
                    spcc.setCclj(URLDecoder.decode(json.getString("startPlace"), "utf-8") + "~"
                            + URLDecoder.decode(json.getString("travelPalce"), "utf-8"));
                    // The amount is stored exactly as received, with no URL decoding.
                    spcc.setCcys(json.getString("money"));
                    spcc.setCcbz(URLDecoder.decode(json.getString("explain")));

                    // Every record carries the page counters, so the values from the last record
                    // in the array are the ones kept.
                    curpage = json.getInt("curPage");
                    allpages = json.getInt("allPages");
                    listcc.add(spcc);
                }
            } else {
                ToastUtil.show(CcwpzActivity.this, "该账号无对应数据！");
            }
        } catch (JSONException e) {
            // Any exception ends the loop, but records already added stay in listcc and are still
            // shown below.
            e.printStackTrace();
        } catch (Exception e1) {

        }

        // 设置数据
        list_wpz.setAdapter(adapter);
        // The adapter is attached whether or not parsing succeeded; rows have no click action.
        list_wpz.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the return text view is handled, and it closes the activity.
        switch (v.getId()) {
            case R.id.tv_locreturn:
                finish();
                break;
            default:
                break;
        }
    }

    // ---------------------------适配器代码--------------------------//
    public class MyAdapter extends BaseAdapter {
        /**
         * Used only to get a LayoutInflater for the row layout.
         */
        private Context context;

        @Override
        public int getCount() {
            // The count follows listcc, so appending records and then calling notifyDataSetChanged
            // is enough to show new rows.
            return listcc.size();
        }

        @Override
        public Object getItem(int position) {
            return listcc.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHold holder;
            // A recycled row reuses the ViewHold stored in its tag; a new row is inflated from
            // item_ccsp and gets a holder attached.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_ccsp, null);
                holder = new ViewHold(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHold) convertView.getTag();
            }
            // Each row shows the five display strings of the Spcc at this position.
            holder.getTx_name().setText(listcc.get(position).getSqr());
            holder.getTx_time().setText(listcc.get(position).getCcsj());
            holder.getTx_lj().setText(listcc.get(position).getCclj());
            holder.getTx_ys().setText(listcc.get(position).getCcys());
            holder.getTx_bz().setText(listcc.get(position).getCcbz());
            return convertView;
        }

        public MyAdapter(Context context) {
            this.context = context;
        }
    }

    /**
     * Holds a row's root view; each getter looks its TextView up by id on every call and stores it
     * in the matching field.
     */
    public class ViewHold {
        private TextView tx_name, tx_time, tx_lj, tx_ys, tx_bz;
        private View baseview;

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

    // 获取数据线程
    class QjdspRunnable implements Runnable {

        /**
         * Takes no state; run reads curpage and userid from the enclosing activity when the thread
         * starts.
         */
        public QjdspRunnable() {

        }

        @Override
        public void run() {
            // The value stored under key benjihao in the private config preferences, or null if it
            // was never saved, is sent as userid.
            String userid = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE)
                    .getString("benjihao", null);
            try {
                URL url = new URL(Setting.sys_ip + "/uMTravelServlet");
                HttpPost httpRequest = new HttpPost(url.toString());
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("type", "select"));
                params.add(new BasicNameValuePair("ispass", "2"));
                // On the first load curpage is still 1.
                params.add(new BasicNameValuePair("curPage", "" + curpage));
                params.add(new BasicNameValuePair("userid", userid));

                // Parameters are sent as a UTF-8 url-encoded form body.
                httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                // Connecting and reading each give up after 10000 ms, which surfaces as an
                // IOException and so as message 2.
                defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                defaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
                HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);

                // Only status 200 reads the body and posts message 1; any other status posts
                // message 2.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String result = EntityUtils.toString(httpResponse.getEntity());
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
                progressdialog.dismiss();
            }
        }
    }

    // 当下拉刷新时
    @Override
    public void onDownPullRefresh() {
        // 隐藏下拉刷新
        list_wpz.hideHeaderView();
    }

    // 加载更多时
    @Override
    public void onLoadingMore() {
        // Example: after the first page sets curpage 1 and allpages 3, each pull-up fetches page 2
        // and then page 3, and at 3 < 3 the else branch reports no more data.
        if (curpage < allpages) {
            // Incremented before the request so doInBackground sends the next page number.
            curpage++;
            // doInBackground runs on a worker thread; onPostExecute runs on the main thread, so
            // listcc and the adapter change only there.
            new AsyncTask<String, Void, String>() {

                @Override
                protected void onPostExecute(String result) {
                    // If the request failed, result is null: the page steps back, so the next
                    // pull-up asks for it again.
                    if (result == null) {
                        curpage--;
                        ToastUtil.show(CcwpzActivity.this, "网络连接错误！");
                        list_wpz.hideFooterView();
                        return;
                    }
                    try {
                        // Same parsing as getJsonobj, but rows are appended to the list that is
                        // already attached, so notifyDataSetChanged is used instead of setAdapter.
                        JSONArray jsonobj = new JSONArray(result);
                        if (jsonobj.length() > 0) {
                            Spcc spcc;
                            for (int i = 0; i < jsonobj.length(); i++) {
                                JSONObject json = jsonobj.getJSONObject(i);
                                spcc = new Spcc();
                                spcc.setId(json.getString("id"));
                                spcc.setSqr(URLDecoder.decode(json.getString("vehgroupname"), "utf-8") + "-"
                                        + URLDecoder.decode(json.getString("cph"), "utf-8"));
                                spcc.setCcsj(URLDecoder.decode(json.getString("startTime").substring(0, 10), "utf-8") + "~"
                                        + URLDecoder.decode(json.getString("backTime").substring(0, 10), "utf-8"));
                                spcc.setCclj(URLDecoder.decode(json.getString("startPlace"), "utf-8") + "~"
                                        + URLDecoder.decode(json.getString("travelPalce"), "utf-8"));
                                spcc.setCcys(json.getString("money"));
                                spcc.setCcbz(URLDecoder.decode(json.getString("explain")));

                                // The server's page values overwrite the local increment.
                                curpage = json.getInt("curPage");
                                allpages = json.getInt("allPages");
                                listcc.add(spcc);
                            }
                        } else {
                            ToastUtil.show(CcwpzActivity.this, "该账号无对应数据！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {

                    }

                    // 数据更新adapter
                    adapter.notifyDataSetChanged();

                    // 隐藏更多时的视图
                    list_wpz.hideFooterView();
                }

                @Override
                protected String doInBackground(String... args) {
                    // Stays null on a non-200 status or any exception; onPostExecute treats null
                    // as a failure and rolls curpage back.
                    String result = null;
                    String userid = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE)
                            .getString("benjihao", null);
                    try {
                        URL url = new URL(Setting.sys_ip + "/uMTravelServlet");
                        HttpPost httpRequest = new HttpPost(url.toString());
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("type", "select"));
                        params.add(new BasicNameValuePair("ispass", "2"));
                        params.add(new BasicNameValuePair("curPage", "" + curpage));
                        params.add(new BasicNameValuePair("userid", userid));

                        httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                        defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                        defaultHttpClient.getParams().setParameter(
                                CoreConnectionPNames.SO_TIMEOUT, 10000);
                        HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);

                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            result = EntityUtils.toString(httpResponse.getEntity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            }.execute();
        } else {
            // Reached when curpage has reached allpages, including when allpages is still 0 before
            // any response.
            ToastUtil.show(this, "无更多数据");
            list_wpz.hideFooterView();
        }
    }

}
