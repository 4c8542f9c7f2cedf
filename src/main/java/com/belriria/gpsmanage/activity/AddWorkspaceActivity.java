/*
 * Lets the user post a text note with an optional camera photo to the workspace. Tapping the photo
 * view starts the camera, and onActivityResult passes the returned picture to
 * KhbfActivity.savePhoto and keeps its path in picturePath. Tapping bt_addtiandian shows a
 * progress dialog that can't be cancelled and uploads on a background thread. The handler then
 * turns the reply messages into a toast and, on success, a result code and closing the screen.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

/**
 * 功能：工作台发表动态，文字加可选照片
 */
public class AddWorkspaceActivity extends Activity implements View.OnClickListener {
	public Button bt_fanhui, bt_addtiandian;
	public EditText editText_content;
	public ImageView ImageView_paizhao;
	public TextView tv_zhaopian;
	/** 拍照后保存的图片路径，没有照片时为"" */
	String picturePath = "";
	ProgressDialog progressdialog;
	/** 发表是否成功 */
	boolean answered;

	// 0、2 发表成功；3 发表结束（之前没有成功消息即为失败，如无SIM卡时不发送）
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 2:
				answered = true;
				progressdialog.dismiss();
				ToastUtil.show(AddWorkspaceActivity.this, "发表成功");
				// 工作台收到结果码0后重新加载
				setResult(0);
				finish();
				break;
			case 3:
				progressdialog.dismiss();
				if (!answered) {
					ToastUtil.show(AddWorkspaceActivity.this, "发表失败，请重试！");
				}
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addworkspace);
		bt_fanhui = (Button) findViewById(R.id.bt_fanhui);
		bt_addtiandian = (Button) findViewById(R.id.bt_addtiandian);
		editText_content = (EditText) findViewById(R.id.editText_content);
		ImageView_paizhao = (ImageView) findViewById(R.id.ImageView_paizhao);
		tv_zhaopian = (TextView) findViewById(R.id.tv_zhaopian);
		bt_fanhui.setOnClickListener(this);
		bt_addtiandian.setOnClickListener(this);
		ImageView_paizhao.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_fanhui:
			finish();
			break;
		case R.id.ImageView_paizhao:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
			break;
		case R.id.bt_addtiandian:
			final String content = editText_content.getText().toString().trim();
			// Text or a photo alone is enough; nothing is sent only when both are empty. Because
			// of the trim, content made of spaces alone counts as empty.
			if (content.equals("") && picturePath.equals("")) {
				ToastUtil.show(this, "请输入要发表的内容");
				break;
			}
			progressdialog = new ProgressDialog(this);
			progressdialog.setTitle("温馨提示");
			progressdialog.setMessage("正在发表...");
			progressdialog.setCancelable(false);
			progressdialog.show();
			// Reset before each upload so that a success from an earlier attempt can't hide the
			// failure toast for this one.
			answered = false;
			new Thread() {
				public void run() {
					ApplicationBase.PostDataToWorkspace(Setting.Sys_BenJiHao, picturePath, content, handler);
					// Sent from the same thread after the upload call returns, so any success
					// message posted to this handler from within that call is handled first and
					// has already set answered.
					handler.sendEmptyMessage(3);
				}
			}.start();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the camera launch in onClick; a cancelled capture leaves picturePath
		// as it was.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			picturePath = KhbfActivity.savePhoto(this, data, "workspace.jpg", ImageView_paizhao, tv_zhaopian);
		}
	}
}
