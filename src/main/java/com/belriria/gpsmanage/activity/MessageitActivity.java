/*
 * Shows the details of one push message whose id arrives in the launching Intent's "id" extra.
 * initparmas starts findMessageRunnable on a new thread, which POSTs type=byId and the id to
 * getPushMsgServlet with 10-second timeouts. A 200 reply body goes to message_handler with what 1,
 * while HTTP errors and IOExceptions send what 4. On the UI thread, what 1 hands the body to
 * setDataListAdapter1, which parses it into a Message1 and fills the title, time and content
 * views; other codes show a toast. Both Back and the return button open XxjlActivity and finish
 * this screen.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.pojo.Message1;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageitActivity extends Activity implements View.OnClickListener {
    public Button btn_return;
    private TextView message_title, message_time, message_content;
    ProgressDialog progressdialog;

    /**
     * Code 1 carries the reply body in obj; code 4, sent for non-200 replies, IOExceptions and
     * JSON errors, falls to the default toast.
     */
    private Handler message_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 联网成功
                    String jsonStr = (String) msg.obj;
                    setDataListAdapter1(jsonStr);
                    break;
                default:
                    Toast.makeText(MessageitActivity.this, "网络无数据，请重试!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.messageit);
        initparmas();
    }

    /**
     * 类似于c语言的初始化一样，这里起到的作用。
     */
    public void initparmas() {
        btn_return = (Button) findViewById(R.id.btn_return);
        message_title = (TextView) findViewById(R.id.message_title);
        message_time = (TextView) findViewById(R.id.message_time);
        message_content = (TextView) findViewById(R.id.message_content);
        btn_return.setOnClickListener(this);
        String id = getIntent().getStringExtra("id");
        // The request runs on a separate thread because network access is not allowed on the main
        // thread; the views stay empty until the handler receives the reply.
        findMessageRunnable runnable = new findMessageRunnable(id);
        Thread thread = new Thread(runnable);
        thread.start();
    }


    /**
     * Called on the UI thread with the raw reply; title and content go through the one-argument
     * URLDecoder.decode, which uses the platform default charset.
     */
    public void setDataListAdapter1(String jsonStr) {
        // 查询详情
        Message1 message = new Message1();
        JSONObject jsonobj;
        try {
            jsonobj = new JSONObject(jsonStr);
            message.setMessage_id(jsonobj.getString("id"));
            message.setMessage_title(URLDecoder.decode(jsonobj.getString("title")));
            message.setMessage_fssj(jsonobj.getString("push_time"));
            message.setMessage_nr(URLDecoder.decode(jsonobj.getString("content")));
            // accept_time is read only when the object has exactly six keys; with five keys, for
            // example, the viewed time becomes "".
            if (jsonobj.length() != 6) {
                message.setMessage_cksj("");
            } else {
                message.setMessage_cksj(jsonobj.getString("accept_time"));
            }
        } catch (JSONException e) {
            // Code 4 only queues a toast; execution continues and the views are filled with
            // whatever fields were set before the parse failed.
            message_handler.sendEmptyMessage(4);
            e.printStackTrace();
        }

        // 填充数据
        message_title.setText(message.getMessage_title());
        message_time.setText(message.getMessage_fssj());
        message_content.setText(message.getMessage_nr());
    }

    // 根据id联网查询推送消息详情
    class findMessageRunnable implements Runnable {
        String id;

        public findMessageRunnable(String id) {
            this.id = id;
        }

        @SuppressWarnings("deprecation")
        public void run() {
            try {
                URL url = new URL(Setting.sys_ip + "/getPushMsgServlet");
                HttpPost httpRequest = new HttpPost(url.toString());
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("type", "byId"));
                params.add(new BasicNameValuePair("id", id));
                httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                // Both the connect and read timeouts are 10000 ms, so a silent server ends in an
                // IOException after about ten seconds.
                defaultHttpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
                defaultHttpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
                HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
                // Only status 200 counts as success; any other status sends code 4 without reading
                // the body.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    Message msg = new Message();
                    msg.obj = strResult;
                    msg.what = 1; // 网络连接成功
                    message_handler.sendMessage(msg);
                } else {
                    message_handler.sendEmptyMessage(4);

                }
            } catch (MalformedURLException e) {
                // A MalformedURLException or ParseException is only logged, so the handler
                // receives nothing and no toast appears.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // The 3000 ms sleep runs on the worker thread, so the failure toast appears three
                // seconds after the IOException.
                SystemClock.sleep(3000);
                message_handler.sendEmptyMessage(4);
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first Back event (repeat count 0) is handled and consumed by returning true;
        // every other key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(MessageitActivity.this, XxjlActivity.class);
            startActivity(intent);
            this.finish();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                // Does the same as Back: reopens the message list instead of relying on the back
                // stack, then finishes.
                startActivity(new Intent(this, XxjlActivity.class));
                this.finish();

                break;

        }
    }
}
