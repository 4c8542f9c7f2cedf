/*
 * Records a customer visit: the customer name, notes, an optional photo and the device's last
 * known location are posted together. onCreate shows the current position, starting the location
 * service first if none is known yet. The submit button reads the location again, uploads on a
 * background thread, and the handler reports the outcome, opening WdbgActivity on success.
 * savePhoto is shared with AddWorkspaceActivity to store the camera's picture.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能：客户拜访，填写客户姓名、拜访内容，可拍照，连同当前位置一起上报
 */
public class KhbfActivity extends Activity implements View.OnClickListener {
	public Button btn_return, button_visit, khbf_an;
	public EditText khbf_kh, editText_content;
	public ImageView ImageView_paizhao;
	public TextView tv_zhaopian, tv_baifangAddress;
	/** 拍照后保存的图片路径，没有照片时为"" */
	String picturePath = "";
	/**
	 * Created anew for each submit, and only after the input checks pass.
	 */
	ProgressDialog progressdialog;
	/** 上报是否成功 */
	boolean answered;

	// 0、2 上报成功；3 上报结束（之前没有成功消息即为失败）
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 2:
				answered = true;
				progressdialog.dismiss();
				ToastUtil.show(KhbfActivity.this, "拜访记录提交成功");
				startActivity(new Intent(KhbfActivity.this, WdbgActivity.class));
				finish();
				break;
			case 3:
				progressdialog.dismiss();
				if (!answered) {
					ToastUtil.show(KhbfActivity.this, "提交失败，请重试！");
				}
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_khbf);
		btn_return = (Button) findViewById(R.id.btn_return);
		button_visit = (Button) findViewById(R.id.button_visit);
		khbf_an = (Button) findViewById(R.id.khbf_an);
		khbf_kh = (EditText) findViewById(R.id.khbf_kh);
		editText_content = (EditText) findViewById(R.id.editText_content);
		ImageView_paizhao = (ImageView) findViewById(R.id.ImageView_paizhao);
		tv_zhaopian = (TextView) findViewById(R.id.tv_zhaopian);
		tv_baifangAddress = (TextView) findViewById(R.id.tv_baifangAddress);
		btn_return.setOnClickListener(this);
		button_visit.setOnClickListener(this);
		khbf_an.setOnClickListener(this);
		ImageView_paizhao.setOnClickListener(this);
		// 位置由定位服务保存，{纬度, 经度}；定位未开启时先开启
		double[] loc = Setting.applicationmain.GetLastGpsLocation();
		if (loc == null) {
			// Starts the service on the main looper and reads the location again straight away; if
			// that read still gives null, the label says no position was found.
			Setting.applicationmain.RunLocationServer(true, Looper.getMainLooper());
			loc = Setting.applicationmain.GetLastGpsLocation();
		}
		// Index 1 is shown as longitude and index 0 as latitude, matching the {latitude,
		// longitude} order.
		tv_baifangAddress.setText(loc == null ? "当前位置：未获取到位置" : "当前位置：经度" + loc[1] + "，纬度" + loc[0]);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		// khbf_an opens WdbgActivity and closes this form, just as a successful submit does.
		case R.id.khbf_an:
			startActivity(new Intent(this, WdbgActivity.class));
			finish();
			break;
		case R.id.ImageView_paizhao:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
			break;
		case R.id.button_visit:
			final String name = khbf_kh.getText().toString().trim();
			final String content = editText_content.getText().toString().trim();
			// Read again at submit time, so a fix that arrived after the screen opened is used;
			// unlike onCreate, this path starts no location service.
			final double[] loc = Setting.applicationmain.GetLastGpsLocation();
			// The customer name and a location are required; the notes and the photo may be empty.
			if (name.equals("")) {
				ToastUtil.show(this, "请输入客户姓名");
			} else if (loc == null) {
				ToastUtil.show(this, "未获取到当前位置，请稍后再试");
			} else {
				progressdialog = new ProgressDialog(this);
				progressdialog.setTitle("温馨提示");
				progressdialog.setMessage("正在提交拜访记录...");
				progressdialog.setCancelable(false);
				progressdialog.show();
				answered = false;
				new Thread() {
					public void run() {
						// jd 为经度，wd 为纬度
						ApplicationBase.PostDataToNetworkRenWu(Setting.Sys_BenJiHao, loc[1], loc[0], 0,
								picturePath, content, name, handler);
						// Queued after the upload returns; the handler shows the failure toast
						// only if no success message has set answered first.
						handler.sendEmptyMessage(3);
					}
				}.start();
			}
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			picturePath = savePhoto(this, data, "khbf.jpg", ImageView_paizhao, tv_zhaopian);
		}
	}

	/**
	 * 保存相机返回的照片并显示，返回图片路径（失败时为""）
	 */
	static String savePhoto(Context context, Intent data, String name, ImageView view, TextView label) {
		// Without an output file, the camera returns a small bitmap in the "data" extra, and that
		// bitmap is what gets saved and shown.
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		// Kept in the app cache under a fixed name, so each new photo overwrites the previous file
		// of that name.
		File file = new File(context.getCacheDir(), name);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Written as JPEG at quality 80.
			bitmap.compress(CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write error the preview and label stay unchanged, and the caller stores "", the
			// same value as having no photo.
			return "";
		}
		view.setImageBitmap(bitmap);
		label.setText("已拍照");
		return file.getPath();
	}
}
