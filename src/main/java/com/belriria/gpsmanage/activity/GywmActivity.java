/*
 * Shows the fixed activity_gywm layout, where the only control wired up is a back view that
 * finishes the activity.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belriria.gpsmanage.R;

/**
 * 关于我们界面
 */
public class GywmActivity extends Activity implements View.OnClickListener {
	public TextView tv_locreturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去系统标题
		setContentView(R.layout.activity_gywm);
		initView();
	}

	public void initView() {
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		tv_locreturn.setOnClickListener(this);
	}

	/**
	 * Only tv_locreturn is registered with this listener, so every other id reaches the empty
	 * default branch.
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
}
