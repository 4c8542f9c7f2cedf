/*
 * Menu screen with three rows, each opening its own list screen. A single touch listener handles
 * all three rows. On ACTION_DOWN it swaps in a pressed background. On ACTION_UP it restores the
 * normal background and starts QjdspActivity, QjypzActivity or QjwpzActivity for the row. The back
 * text finishes the screen.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belriria.gpsmanage.R;

/**
 * 请假
 *
 */
public class LeaveActivity extends Activity implements OnTouchListener, OnClickListener {

	public TextView tv_locreturn;// 返回按钮
	/**
	 * The three rows share this activity as their OnTouchListener; they get no click listener, so
	 * navigation happens only in onTouch.
	 */
	public LinearLayout linear_dsp,linear_ypz,linear_wpz;// 待审批 已批准 未批准
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去除标题栏
		setContentView(R.layout.activity_leave);
		initView();
	}
	
	/**
	 * 初始化界面控件
	 */
	public void initView() {
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		linear_dsp = (LinearLayout) findViewById(R.id.linear_dsp);
		linear_ypz = (LinearLayout) findViewById(R.id.linear_ypz);
		linear_wpz = (LinearLayout) findViewById(R.id.linear_wpz);
		
		linear_dsp.setOnTouchListener(this);
		linear_ypz.setOnTouchListener(this);
		linear_wpz.setOnTouchListener(this);
		
		tv_locreturn.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_locreturn:
			finish();			
			break;
		}
	}

	/**
	 * Touches on the rows arrive here, keyed by view id.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press feedback only; no navigation happens until the finger lifts.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.linear_dsp:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_ypz:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_wpz:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Lifting restores the normal drawable first, then opens the screen matching the row.
			switch (v.getId()) {
			case R.id.linear_dsp:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent qjsp_intent = new Intent(LeaveActivity.this,QjdspActivity.class);
				startActivity(qjsp_intent);
				break;
			case R.id.linear_ypz:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent qjypz_intent = new Intent(LeaveActivity.this,QjypzActivity.class);
				startActivity(qjypz_intent);
				break;
			case R.id.linear_wpz:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent qjwpz_intent = new Intent(LeaveActivity.this,QjwpzActivity.class);
				startActivity(qjwpz_intent);
				break;
			}
		}

		// Consuming every event keeps the row receiving the rest of the gesture, so the ACTION_UP
		// for the same touch is delivered here.
		return true;
	}

}
