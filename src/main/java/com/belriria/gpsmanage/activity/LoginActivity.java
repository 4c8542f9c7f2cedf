/*
 * Shows the login screen and sends the typed phone number with the device identifier to the
 * server's userManagerServlet on a background thread. The raw response string comes back through a
 * main-thread Handler, which parses it as JSON. On success it starts push work, saves the returned
 * id and decoded cph through Setting, initialises JMessageClient and replaces this screen with
 * MainActivity. Other "success" values and empty or unparseable replies only show a toast. Text
 * links open registration, the other login screen, or a login with fixed credentials, and Back
 * must be pressed twice within two seconds to exit.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

import com.baidu.android.pushservice.PushManager;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.HttpRequestUtil;
import com.belriria.gpsmanager.util.MainApplication;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;
import com.belriria.gpsmanager.util.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnTouchListener, View.OnClickListener {

    private Button login_btn;
    private EditText userid;
    private TextView textview_zhuce, tv_tiyan, tv_ygdl;

    /**
     * Built with the no-argument constructor on the main thread, so handleMessage runs on the UI
     * thread and may show toasts and start activities; msg.obj is the response string from
     * LoginRunnable.run and msg.what is not checked.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String jsonstr = (String) msg.obj;
            try {
                // A null or empty reply gets the same network-failure toast as a reply that fails
                // to parse in the catch below.
                if (jsonstr != null && !jsonstr.equals("")) {
                    JSONObject jsonObj = new JSONObject(jsonstr);
                    // "success" is compared as a string: "true" logs in, "0" reports a device
                    // mismatch, and any other value, for example "false", reports an unregistered
                    // device; a missing key throws and lands in the catch.
                    String success = jsonObj.getString("success");
                    if (success.equals("true")) {
                        // 注册百度云推送服务
                        PushManager.startWork(getApplicationContext(), 0,
                                Utils.getMetaValue(LoginActivity.this, "api_key"));
                        String zhanghao = jsonObj.getString("id");
                        // cph arrives URL-encoded and is decoded as UTF-8 before it is stored
                        // alongside the id.
                        String cph = URLDecoder.decode(jsonObj.getString("cph"), "utf-8");
                        Setting.SetSystemHaveSettingZHorBJH(zhanghao, cph, 0); // 保存账号和本机号
                        JMessageClient.init(getApplicationContext());
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        MainApplication.getInstance().deleteActivity(LoginActivity.this);
                        // Finishing after startActivity keeps Back on MainActivity from returning
                        // to the login screen.
                        LoginActivity.this.finish();
                    } else if (success.equals("0")) {
                        Toast.makeText(LoginActivity.this, "设备不匹配，请重试...", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, "该设备未注册...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "网络连接失败，请重试...", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(LoginActivity.this, "网络连接失败，请重试...", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        initParams();
    }

    /**
     * 登录界面初始化控件
     */
    public void initParams() {
        // A missing "benjihao" entry comes back as null and is turned into "" below, so the equals
        // check cannot throw.
        String telephone = getSharedPreferences("com.belriria.gpsmanage.config", MODE_PRIVATE).getString("benjihao", null);
        userid = (EditText) findViewById(R.id.zhanghao_edit);
        login_btn = (Button) findViewById(R.id.login_btn);
        if (telephone == null) {
            telephone = "";
        }
        // The stored number equal to the fixed userid sent by the tv_tiyan link is not prefilled,
        // so the field starts empty after that kind of login.
        if (telephone.equals("13800000000")) {
            userid.setText("");
        } else {
            userid.setText((telephone));
        }
        // A touch listener rather than a click listener lets the button swap its background on
        // press and release; the request itself is sent on ACTION_UP.
        login_btn.setOnTouchListener(this);
        tv_tiyan = (TextView) findViewById(R.id.tv_tiyan);
        tv_tiyan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
        tv_tiyan.getPaint().setAntiAlias(true); // 抗锯齿
        tv_tiyan.setOnClickListener(this);
        textview_zhuce = (TextView) findViewById(R.id.tv_zhuce);
        textview_zhuce.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
        textview_zhuce.getPaint().setAntiAlias(true); // 抗锯齿
        textview_zhuce.setOnClickListener(this);
        tv_ygdl = (TextView) findViewById(R.id.tv_ygdl);
        tv_ygdl.setOnClickListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.login_btn:
                    v.setBackgroundResource(R.drawable.long_btn1);
                    break;
            }


        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.login_btn:
                    v.setBackgroundResource(R.drawable.long_btn2);
                    // 获取手机识别码
                    TelephonyManager mTm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceid = ""; // 没有识别码或无权读取时为空
                    try {
                        if (mTm.getDeviceId() != null)
                            deviceid = mTm.getDeviceId().trim();
                    } catch (SecurityException e) {
                    }
                    // 获取输入的手机号
                    String shoujihao = userid.getText().toString().trim();
                    // The HTTP call runs on its own thread because Android does not allow network
                    // access on the main thread; every release of the button starts a new thread
                    // and request.
                    LoginRunnable loginRunnable = new LoginRunnable(shoujihao, deviceid);
                    Thread thread = new Thread(loginRunnable);
                    thread.start();
                    break;

            }

        }
        // Returning false leaves the event to the Button's own touch handling, which keeps
        // delivering the later events of the gesture after ACTION_DOWN.
        return false;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_zhuce:
                startActivity(new Intent(this, SendsmsActivity.class));
                MainApplication.getInstance().deleteActivity(this);
                break;

            case R.id.tv_tiyan:
                // Goes through the same request and handler path as the login button, but with
                // fixed userid and spotcode values instead of the field and device identifier.
                LoginRunnable loginRunnable = new LoginRunnable("13800000000", "ios00000000");
                Thread thread = new Thread(loginRunnable);
                thread.start();
                break;
            case R.id.tv_ygdl:
                startActivity(new Intent(this, Login1Activity.class));
                // Login1Activity replaces this screen, and finish removes this one from the back
                // stack.
                finish();
                break;
        }


    }

    /**
     * Inner class so that run can reach the enclosing activity's handler; it sends userid and
     * spotcode as form fields and forwards whatever httpRequestPost returns, null included.
     */
    class LoginRunnable implements Runnable {
        String userid;
        String spotcode;

        public LoginRunnable(String shoujihao, String deviceid) {
            this.userid = shoujihao;
            this.spotcode = deviceid;
        }

        @Override
        public void run() {

            String urlStr = Setting.sys_ip + "/userManagerServlet";

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", userid));
            params.add(new BasicNameValuePair("spotcode", spotcode));
            String json = HttpRequestUtil.httpRequestPost(urlStr, params);

            Message message = new Message();
            message.obj = json;
            handler.sendMessage(message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back never reaches super.onKeyDown, so the default finish is skipped and exit() decides;
        // the method still returns false for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Time of the last Back press that showed the prompt, in milliseconds; starting at 0 makes the
     * first press always show it.
     */
    private long exitTime = 0;

    public void exit() {
        // Example: a press at 10000 shows the toast and stores 10000; a press at 11500 differs by
        // 1500, which is not over 2000, so the activity finishes and the process exits; a press at
        // 12500 would prompt again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {

            ToastUtil.show(getApplicationContext(), "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }


}
