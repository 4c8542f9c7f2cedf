/*
 * Shows the activity_vip layout as a fixed page whose only action is bt_fanhui, which closes the
 * screen.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belriria.gpsmanage.R;

/**
 * 领取金币界面 (activity_vip): a static page; bt_fanhui goes back.
 */
public class JinbiActivity extends Activity implements View.OnClickListener {
	public Button bt_fanhui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vip);
		bt_fanhui = (Button) findViewById(R.id.bt_fanhui);
		bt_fanhui.setOnClickListener(this);
	}

	/**
	 * Only the back button is registered in onCreate, so the default branch does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_fanhui:
			finish();
			break;
		default:
			break;
		}
	}
}
