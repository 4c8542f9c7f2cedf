/*
 * Submits a general expense: the user picks a category from a spinner, enters one amount and an
 * optional explanation, and submits. Releasing the submit button shows a non-cancelable progress
 * dialog and starts FeiYongRunnable on a new thread without checking any field. The thread posts a
 * UTF-8 form to the same cost-report servlet, with the trip fields zeroed, the selected category
 * in leixing and the amount in money, then reports code 1, 2 or 3 to feiyong_handler. The handler
 * shows a toast and finishes the activity for every code. leixing is shared state, written by the
 * spinner listener and read by the worker thread.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.Setting;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 提交费用界面
 */
public class FysbActivity extends Activity implements OnClickListener,
		OnTouchListener {

	private TextView tv_locreturn;// 返回
	private Spinner fysb_fylx;// 费用类型
	private EditText fysb_fyje;// 费用金额
	private EditText fysb_sm;// 说明
	private Button fysb_tj;// 提交

	ProgressDialog progressdialog;// 进度条
	AlertDialog progress_alertDialog;

	private ArrayAdapter<String> adapter;

	/**
	 * Category text sent to the server; it stays "" until the spinner reports a selection and is
	 * then an exact element of expenseTypes, leading space included.
	 */
	String leixing = "";// 类型

	/**
	 * Order matters: the spinner adapter and SpinnerSelectedListener1 both index this array, so
	 * position 2 yields " 通讯费".
	 */
	private static final String[] expenseTypes = { " 餐饮费", " 交通费", " 通讯费",
			" 办公费", " 材料费", " 招待费", " 其    他" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView; Android throws if a window feature is requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fysb);// 引入页面布局
		initView();
	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);// 返回
		fysb_fylx = (Spinner) findViewById(R.id.fysb_fylx);// 费用类型
		fysb_fyje = (EditText) findViewById(R.id.fysb_fyje);// 费用金额
		fysb_sm = (EditText) findViewById(R.id.fysb_sm);// 说明
		fysb_tj = (Button) findViewById(R.id.fysb_tj);// 提交
		tv_locreturn.setOnClickListener(this);
		// Submission is driven from onTouch, not onClick, so only the back label goes through the
		// click listener.
		fysb_tj.setOnTouchListener(this);

		// 加载下拉框值
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, expenseTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 设置下拉框,数据-适配器-监听
		fysb_fylx.setAdapter(adapter);
		// The listener writes leixing each time the spinner reports a selection.
		fysb_fylx.setOnItemSelectedListener(new SpinnerSelectedListener1());
		fysb_fylx.setVisibility(View.VISIBLE);// 显示下拉框
	}

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下后事件

			switch (v.getId()) {
			case R.id.fysb_tj:// 提交
				v.setBackgroundResource(R.drawable.long_btn1);
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {// 放开后事件

			switch (v.getId()) {
			case R.id.fysb_tj:// 提交
				v.setBackgroundResource(R.drawable.long_btn);
				findygdtInfo();
				break;
			}
		}
		// Returning true consumes every touch on the button, so no click is generated; submission
		// happens on ACTION_UP even if the finger moved off the button.
		return true;
	}

	// 提交费用信息
	private void findygdtInfo() {

		SharedPreferences preferences = getSharedPreferences("com.belriria.gpsmanage.config",
				MODE_PRIVATE);
		// Passed on to FeiYongRunnable; the request takes its phone value from
		// Setting.Sys_BenJiHao.
		String userid = preferences.getString("benjihao", null);// 登录名

		String fysm = fysb_sm.getText().toString();// 说明
		// No field is checked here; an empty amount or explanation is still submitted.
		progressdialog = new ProgressDialog(this);
		progressdialog.setTitle("温馨提示");// 设置标题
		progressdialog.setMessage("正在提交相关数据信息...");
		progressdialog.setCancelable(false);// 不可取消
		progressdialog.show();
		// Only the explanation is captured now; the amount and category are read by the worker
		// thread when it runs.
		FeiYongRunnable fry = new FeiYongRunnable(userid, fysm);
		Thread t = new Thread(fry);
		t.start();

	}

	/**
	 * 事件响应函数
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_locreturn:// 返回
			FysbActivity.this.finish();
			break;

		default:
			break;
		}

	}

	class SpinnerSelectedListener1 implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes expenseTypes directly because the adapter was built from the same
			// array in the same order.
			leixing = expenseTypes[position];
		}

		/**
		 * Leaves leixing at its last value.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * 用于提交费用
	 */
	class FeiYongRunnable implements Runnable {

		String userid;// 登录名
		String fysm;// 说明

		public FeiYongRunnable(String userid, String fysm) {
			super();
			this.userid = userid;
			this.fysm = fysm;
		}

		@Override
		public void run() {
			try {
				URL url = new URL(Setting.sys_ip + "/costReportServlet");// 获取url
				HttpPost request = new HttpPost(url.toString());// 得到请求对象
				List<NameValuePair> parms = new ArrayList<NameValuePair>();// 添加待传输数据
				parms.add(new BasicNameValuePair("type", "insert"));// 申报类型
				parms.add(new BasicNameValuePair("phone", Setting.Sys_BenJiHao));// 本机号
				// lx "0" with travelId and the four trip amounts all "0" is what separates this
				// single-amount claim from the trip claim sent by Fysb1Activity.
				parms.add(new BasicNameValuePair("lx", "0"));// 费用类型
				parms.add(new BasicNameValuePair("travelId", "0"));// 出差行程id
				parms.add(new BasicNameValuePair("hotelMoney", "0"));// 住宿费用
				parms.add(new BasicNameValuePair("trafficMoney", "0"));// 交通费用
				parms.add(new BasicNameValuePair("travelAllowance", "0"));// 出差补助
				parms.add(new BasicNameValuePair("otherMoney", "0"));// 其他费用
				parms.add(new BasicNameValuePair("leixing", leixing));// 类型
				// The amount text is read from the view on the worker thread and posted as typed,
				// with no numeric check.
				String fyje = fysb_fyje.getText().toString();
				parms.add(new BasicNameValuePair("money", fyje));// 钱
				// With no text, explain is left out of the form entirely.
				if (fysm != null && !fysm.equals("")) {// 填写说明
					parms.add(new BasicNameValuePair("explain", fysm));// 说明
				}
				// 对把要传回去的数据进行编码
				request.setEntity(new UrlEncodedFormEntity(parms, HTTP.UTF_8));
				HttpClient httpclient = new DefaultHttpClient();// 请求连接对象
				// Connect and read timeouts are both 10000 ms; running past either one throws and
				// reports code 3.
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);// 设置连接时长
				httpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpclient.execute(request);// 得到响应信息
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 如果成功处理
					String json = EntityUtils.toString(response.getEntity());
					// Success needs exactly this body; any other text, even equivalent JSON with
					// extra spaces, gives code 2.
					if (json.equals("{\"success\":\"1\"}")) {
						feiyong_handler.sendEmptyMessage(1);
					} else {
						feiyong_handler.sendEmptyMessage(2);
					}
				} else {
					feiyong_handler.sendEmptyMessage(3); // 如果连接失败
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a malformed URL built from Setting.sys_ip, maps to the
				// same code 3 as a non-200 status.
				feiyong_handler.sendEmptyMessage(3); // 网络异常
			}

		}

	}

	/**
	 * Created on the main thread along with the activity, so messages from the worker thread run
	 * on the UI thread, where toasts and finish are allowed.
	 */
	private Handler feiyong_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Toast.makeText(FysbActivity.this, "申请成功!", Toast.LENGTH_SHORT)
						.show();
				FysbActivity.this.finish();
				break;
			case 2:
				Toast.makeText(FysbActivity.this, "申请失败，请重试!",
						Toast.LENGTH_SHORT).show();
				FysbActivity.this.finish();
				break;
			// Code 3 and any unknown code share the network-error toast; every branch finishes the
			// activity.
			case 3:
			default:
				Toast.makeText(FysbActivity.this, "网络不稳定，请重试!",
						Toast.LENGTH_SHORT).show();
				FysbActivity.this.finish();
				break;
			}

			super.handleMessage(msg);
		}
	};

}
