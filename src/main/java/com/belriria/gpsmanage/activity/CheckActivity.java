/*
 * Approval menu with three entries that open LeaveActivity, TransActivity and MoneyActivity, plus
 * a back link. The entries are driven by a touch listener rather than clicks. A press swaps in the
 * highlighted background, and the release restores the normal one and starts the matching screen.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belriria.gpsmanage.R;

/**
 * 审批
 * 
 */
public class CheckActivity extends Activity implements View.OnTouchListener,
		View.OnClickListener {

	public LinearLayout linear_qjsp;
	public LinearLayout linear_ccsp;
	public LinearLayout linear_fysp;
	public TextView tv_locreturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check);
		
		initView();
		
	}

	/**
	 * 获取组件
	 */
	public void initView() {
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		linear_qjsp = (LinearLayout) findViewById(R.id.linear_qjsp);
		linear_ccsp = (LinearLayout) findViewById(R.id.linear_ccsp);
		linear_fysp = (LinearLayout) findViewById(R.id.linear_fysp);

		// 给控件添加触摸和点击事件监听器
		linear_qjsp.setOnTouchListener(this);
		linear_ccsp.setOnTouchListener(this);
		linear_fysp.setOnTouchListener(this);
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

	// 触摸事件
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN and ACTION_UP change anything; other actions such as a move or a cancel
		// leave the background as it is.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.linear_qjsp:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_ccsp:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_fysp:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The release starts the screen whether or not the finger is still over the entry.
			switch (v.getId()) {
			case R.id.linear_qjsp:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent qjsp_intent = new Intent(CheckActivity.this,
						LeaveActivity.class);
				startActivity(qjsp_intent);
				break;
			case R.id.linear_ccsp:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent ccsp_intent = new Intent(CheckActivity.this,
						TransActivity.class);
				startActivity(ccsp_intent);
				break;
			case R.id.linear_fysp:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent fysp_intent=new Intent(CheckActivity.this,MoneyActivity.class);				
				startActivity(fysp_intent);
				break;
			}
		}
		// Returning true consumes every event, so the layouts get no click callbacks and this
		// method is the only path to the sub-screens.
		return true;
	}


}
