/*
 * Shows a paged list of expense records fetched from the server's /uMCostServlet with ispass set
 * to "1", and appends further pages on pull-up. onCreate builds the adapter and then calls
 * initView, which shows a blocking progress dialog and starts QjdspRunnable on a worker thread.
 * That thread sends the response body to handler as what=1, or sends what=2 on a non-200 status or
 * an IOException; handler then parses the body on the main thread through getJsonobj. The first
 * load and onLoadingMore parse the same JSON array shape into Spfy objects appended to listfy,
 * which MyAdapter reads directly. curpage and allpages are shared state: every parsed row
 * overwrites them with the server's curPage and allPages, and onLoadingMore uses them to decide
 * whether another page exists.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.belriria.gpsmanage.pojo.Spfy;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 费用审批功能模块
 */
public class FyypzActivity  extends Activity implements View.OnClickListener,OnRefreshListener {
    /**
     * Back control; a click reaches onClick, which finishes the activity.
     */
    public TextView tv_locreturn;
    public RefreshListView list_ypz;
    /**
     * Shown only for the first load and not cancelable, so it closes only through handler cases 1
     * and 2 or the runnable's finally block.
     */
    ProgressDialog progressdialog;
    /**
     * Created in onCreate before initView, so it already exists when getJsonobj attaches it to the
     * list.
     */
    MyAdapter adapter;
    /**
     * Backing list for MyAdapter; the shown code only appends to it, so pages accumulate in the
     * order they are fetched.
     */
    public List<Spfy> listfy=new ArrayList<Spfy>();
    /**
     * Total page count as last reported by the server; it starts at 0, so onLoadingMore refuses to
     * load more until a first page has been parsed (1 < 0 is false).
     */
    int allpages=0;
    /**
     * 1-based page number sent as curPage; the first request asks for page 1, and afterwards it
     * holds the page number the server last returned.
     */
    int curpage=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去系统标题
        setContentView(R.layout.activity_ypz);
        adapter=new MyAdapter(this);
        initView();
    }

    public void initView(){
        tv_locreturn=(TextView)findViewById(R.id.tv_locreturn);
        list_ypz=(RefreshListView)findViewById(R.id.list_ypz);
        tv_locreturn.setOnClickListener(this);
        list_ypz.setOnRefreshListener(this);

        // The dialog is shown before the thread starts, so it covers the whole first request.
        progressdialog = new ProgressDialog(this);
        progressdialog.setTitle("温馨提示");
        progressdialog.setMessage("正在加载相关数据信息...");
        progressdialog.setCancelable(false);//不会左右按钮取消
        progressdialog.show();
        // The request runs on a separate thread because Android forbids network I/O on the main
        // thread; the result comes back through handler.
        QjdspRunnable  runnable=new QjdspRunnable();
        Thread thread=new Thread(runnable);
        thread.start();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread and may touch views; what=1 carries the response body as a String in obj, and what=2
     * signals a failed request.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    String jsonstr=(String) msg.obj;
                    getJsonobj(jsonstr);
                    progressdialog.dismiss();
                    break;
                case 2:
                    ToastUtil.show(FyypzActivity.this, "网络连接错误！");
                    progressdialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Parses the first page, which is expected to be a JSON array of objects, each turned into one
     * Spfy and appended to listfy; an empty array shows a no-data toast instead. JSON errors are
     * printed and any other exception is dropped, but the adapter is attached in every case, so
     * the list shows whatever rows were parsed before the failure.
     */
    public void getJsonobj(String jsonstr){
        try {
            JSONArray jsonobj = new JSONArray(jsonstr);
            if(jsonobj.length()>0){
                for (int i = 0; i < jsonobj.length(); i++) {
                    JSONObject json = jsonobj.getJSONObject(i);
                    Spfy spfy=new Spfy();
                    spfy.setId(json.getString("id"));
                    // Sqr joins the two URL-decoded fields with a hyphen, e.g. "A" and "B" become
                    // "A-B".
                    spfy.setSqr(URLDecoder.decode(json.getString("vehgroupname"),"utf-8")+"-"+URLDecoder.decode(json.getString("cph"),"utf-8"));
                    // Keeps only the first ten characters of reportTime; a shorter value throws,
                    // and the generic catch then ends parsing of the remaining rows.
                    spfy.setSqsj(URLDecoder.decode(json.getString("reportTime").substring(0,10)));
                    spfy.setSqlx(json.getString("lx"));
                    spfy.setSqsm(URLDecoder.decode(json.getString("explain")));
                    spfy.setHotelmoney(json.getString("hotelmoney"));
                    spfy.setTrafficMoney(json.getString("trafficMoney"));
                    spfy.setTravelAllowance(json.getString("travelAllowance"));
                    spfy.setOtherMoney(json.getString("otherMoney"));
                    spfy.setFylx(URLDecoder.decode(json.getString("leixing")));
                    spfy.setMoney(json.getString("money"));
                    spfy.setCcdd(URLDecoder.decode(json.getString("travelPalce")));
                    spfy.setSpjg(json.getString("ispass"));
                    // Every row carries paging data, so the values from the last row are the ones
                    // kept.
                    curpage=json.getInt("curPage");
                    allpages=json.getInt("allPages");
                    listfy.add(spfy);
                }
            }else{
                ToastUtil.show(this, "该账号无对应数据！");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {

        }
        // Attached after parsing so that getCount sees the rows just added.
        list_ypz.setAdapter(adapter);
        //列表点击事件
        list_ypz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long arg3) {
            }
        });
    }

    /**
     * Only tv_locreturn is registered with this listener; it closes the activity.
     */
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
     * Runs off the main thread: it reads the stored user id, posts the query form for page curpage
     * and hands the outcome to handler.
     */
    class QjdspRunnable implements Runnable {
        public QjdspRunnable() {
        }
        public void run() {
            // The id comes from the "benjihao" preference; getString returns null if it was never
            // stored.
            SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
            String userid = sp.getString("benjihao", null);
            try {
                URL url = new URL(Setting.sys_ip + "/uMCostServlet");
                HttpPost httpRequest = new HttpPost(url.toString());
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("type", "select"));
                params.add(new BasicNameValuePair("ispass", "1"));
                // Read from the worker thread; on the first load it is still 1.
                params.add(new BasicNameValuePair("curPage", curpage+""));
                params.add(new BasicNameValuePair("userid", userid));
                httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                DefaultHttpClient defaultHttpClient =new DefaultHttpClient();
                // Both the connection timeout and the socket timeout are 10000 ms, so a stalled
                // server fails after about ten seconds with an IOException, which is reported as
                // what=2.
                defaultHttpClient.getParams().setParameter("http.connection.timeout", 10000);
                defaultHttpClient.getParams().setParameter("http.socket.timeout", 10000);
                HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
                // Only status 200 forwards the body; any other status sends what=2.
                if (httpResponse.getStatusLine().getStatusCode() == 200)
                {
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else
                {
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
                // Runs on every path, so the dialog closes even when no message was sent.
                progressdialog.dismiss();
            }
        }
    }

    //刷新数据
    @Override
    public void onDownPullRefresh() {
        // Pull-down refresh only hides the header; no data is fetched again.
        list_ypz.hideHeaderView();
    }
    //加载更多信息
    @Override
    public void onLoadingMore() {
        // curpage is advanced before the request, so doInBackground asks for the next page. It is
        // rolled back when the request yields null.
        if(curpage<allpages){
            curpage=curpage+1;
            // doInBackground runs on a background thread and onPostExecute on the UI thread, so
            // listfy and the views are updated on the UI thread.
            AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
                @Override
                protected void onPostExecute(String result) {
                    // A null result (non-200 response or exception) leaves the list unchanged.
                    if(result==null){
                        curpage--;
                        ToastUtil.show(FyypzActivity.this, "网络连接错误！");
                        list_ypz.hideFooterView();
                        return;
                    }
                    try {
                        // Same parsing as getJsonobj, except that the adapter is already attached
                        // and is only notified of the new rows.
                        JSONArray jsonobj = new JSONArray(result);
                        if(jsonobj.length()>0){
                            for (int i = 0; i < jsonobj.length(); i++) {
                                JSONObject json = jsonobj.getJSONObject(i);
                                Spfy spfy=new Spfy();
                                spfy.setId(json.getString("id"));
                                spfy.setSqr(URLDecoder.decode(json.getString("vehgroupname"),"utf-8")+"-"+URLDecoder.decode(json.getString("cph"),"utf-8"));
                                spfy.setSqsj(URLDecoder.decode(json.getString("reportTime").substring(0,10)));
                                spfy.setSqlx(json.getString("lx"));
                                spfy.setSqsm(URLDecoder.decode(json.getString("explain")));
                                spfy.setHotelmoney(json.getString("hotelmoney"));
                                spfy.setTrafficMoney(json.getString("trafficMoney"));
                                spfy.setTravelAllowance(json.getString("travelAllowance"));
                                spfy.setOtherMoney(json.getString("otherMoney"));
                                spfy.setFylx(URLDecoder.decode(json.getString("leixing")));
                                spfy.setMoney(json.getString("money"));
                                spfy.setCcdd(URLDecoder.decode(json.getString("travelPalce")));
                                spfy.setSpjg(json.getString("ispass"));
                                // The server's page numbers overwrite the curpage value that
                                // onLoadingMore advanced.
                                curpage=json.getInt("curPage");
                                allpages=json.getInt("allPages");
                                listfy.add(spfy);
                            }
                        }else{
                            ToastUtil.show(FyypzActivity.this, "该账号无对应数据！");
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }catch (Exception e) {

                    }
                    // Runs even after a parse failure, so rows added before the failure still show
                    // and the footer is hidden.
                    adapter.notifyDataSetChanged();
                    list_ypz.hideFooterView();
                }
                @Override
                protected String doInBackground(String... params) {
                    String result = null;
                    SharedPreferences sp = getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
                    String userid = sp.getString("benjihao", null);
                    try {
                        URL url = new URL(Setting.sys_ip + "/uMCostServlet");
                        HttpPost httpRequest = new HttpPost(url.toString());
                        List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                        params1.add(new BasicNameValuePair("type", "select"));
                        params1.add(new BasicNameValuePair("ispass", "1"));
                        params1.add(new BasicNameValuePair("curPage", curpage+""));
                        params1.add(new BasicNameValuePair("userid", userid));
                        httpRequest.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
                        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                        defaultHttpClient.getParams().setParameter("http.connection.timeout", 10000);
                        defaultHttpClient.getParams().setParameter("http.socket.timeout", 10000);
                        HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            result = EntityUtils.toString(httpResponse.getEntity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            };
            // Started with no arguments; doInBackground ignores its params.
            task.execute();
        }else{
            // Reached when curpage has caught up with allpages, or before any page has loaded
            // because allpages is still 0.
            ToastUtil.show(FyypzActivity.this, "无更多数据");
            list_ypz.hideFooterView();
        }
    }
    /**
     * Reads listfy from the enclosing activity directly, so rows appended there show after
     * setAdapter or notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {
        private Context context;
        @Override
        public int getCount() {
            return listfy.size();
        }
        @Override
        public Object getItem(int position) {
            return listfy.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold holder;
            // A row is inflated only when convertView is null; its ViewHold is stored as the tag
            // and reused when the view is recycled.
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_fysp, null);
                holder = new ViewHold(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHold) convertView.getTag();
            }
            holder.getTx_name().setText(listfy.get(position).getSqr());
            holder.getTx_time().setText(listfy.get(position).getSqsj());
            // Sqlx "0" shows the fee type and amount on one line; any other value gets the second
            // label with the location followed by each nonzero amount.
            if(listfy.get(position).getSqlx().equals("0")){
                holder.getTx_lx().setText("日常费用");
                holder.getTx_xq().setText(listfy.get(position).getFylx()+" : "+listfy.get(position).getMoney());
            }else{
                holder.getTx_lx().setText("出差费用");
                String xq="出差地点："+listfy.get(position).getCcdd();
                // Amounts are compared as strings with "0", so with hotel "200" and traffic "0"
                // the text is the location line plus only the hotel line.
                if(!listfy.get(position).getHotelmoney().equals("0")){
                    xq=xq+"\n住宿费用："+listfy.get(position).getHotelmoney();
                }
                if(!listfy.get(position).getTrafficMoney().equals("0")){
                    xq=xq+"\n交通费用："+listfy.get(position).getTrafficMoney();
                }
                if(!listfy.get(position).getTravelAllowance().equals("0")){
                    xq=xq+"\n招待费用："+listfy.get(position).getTravelAllowance();
                }
                if(!listfy.get(position).getOtherMoney().equals("0")){
                    xq=xq+"\n其他费用："+listfy.get(position).getOtherMoney();
                }
                holder.getTx_xq().setText(xq);
            }

            return convertView;
        }
        public MyAdapter(Context context) {
            this.context=context;
        }
    }
    /**
     * Wraps a row view; each getter looks its TextView up again on every call and stores it in the
     * matching field.
     */
    public class ViewHold {
        private View baseview;
        private TextView tx_name,tx_lx,tx_xq,tx_time,tx_bz;

        /**初始化基础view*/
        public ViewHold(View baseview) {
            this.baseview =baseview;
        }
        /**名称TextView*/
        public TextView getTx_name() {
            tx_name = (TextView) baseview.findViewById(R.id.wspfy_sqr);
            return tx_name;
        }
        public TextView getTx_time() {
            tx_time = (TextView) baseview.findViewById(R.id.wspfy_sqsj);
            return tx_time;
        }
        public TextView getTx_lx() {
            tx_lx = (TextView) baseview.findViewById(R.id.wspfy_sqlx);
            return tx_lx;
        }
        public TextView getTx_xq() {
            tx_xq = (TextView) baseview.findViewById(R.id.wspfy_sqxq);
            return tx_xq;
        }
        public TextView getTx_bz() {
            tx_bz = (TextView) baseview.findViewById(R.id.wspfy_fybz);
            return tx_bz;
        }
    }



}
