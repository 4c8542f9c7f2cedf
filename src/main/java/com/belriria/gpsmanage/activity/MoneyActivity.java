/*
 * Shows a menu of three rows that open FydspActivity, FyypzActivity and FywpzActivity. Each row
 * shows a pressed background on touch-down, then restores it and starts its screen on touch-up,
 * while tv_locreturn finishes this activity.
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

public class MoneyActivity extends Activity implements View.OnTouchListener,View.OnClickListener {
	public LinearLayout linear_dsp,linear_ypz,linear_wpz;
    public TextView tv_locreturn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_money);
		initView();
	}
	
	/**
	 * 初始化界面控件
	 */
	public void initView(){
		tv_locreturn=(TextView)findViewById(R.id.tv_locreturn);
		linear_dsp=(LinearLayout)findViewById(R.id.linear_dsp);
		linear_ypz=(LinearLayout)findViewById(R.id.linear_ypz);
		linear_wpz=(LinearLayout)findViewById(R.id.linear_wpz);
		// The rows use a touch listener rather than a click listener so the background can change
		// on press as well as on release.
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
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
			switch (v.getId()) {
			case R.id.linear_dsp:
				// Every ACTION_UP starts the screen, even if the finger has slid off the row
				// before lifting.
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent fydsp_intent = new Intent(this, FydspActivity.class);
				startActivity(fydsp_intent);
				break;
			case R.id.linear_ypz:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent fyypz_intent = new Intent(this, FyypzActivity.class);
				startActivity(fyypz_intent);
				break;
			case R.id.linear_wpz:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent fywpz_intent = new Intent(this, FywpzActivity.class);
				startActivity(fywpz_intent);
				break;

			
			}
			
		}
		
		// Returning true for ACTION_DOWN is what makes the matching ACTION_UP arrive: a
		// LinearLayout that is not clickable would otherwise decline the gesture after the down
		// event.
		return true;
	}
	
}
