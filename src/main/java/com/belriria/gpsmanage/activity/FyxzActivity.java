/*
 * Expense-type menu with two panels: the first opens FysbActivity and the second opens
 * Fysb1Activity, while the return label finishes the screen. The panels use touch handling so they
 * can show a pressed background.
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

public class FyxzActivity extends Activity implements OnTouchListener,OnClickListener{

	public TextView tv_locreturn;
	public LinearLayout linear_rcfy; 
	public LinearLayout linear_ccfy; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fyxz);
		initView();
	}
	
	public void initView(){
		tv_locreturn=(TextView) findViewById(R.id.tv_locreturn);
		linear_rcfy = (LinearLayout) findViewById(R.id.linear_rcfy);
		linear_ccfy = (LinearLayout) findViewById(R.id.linear_ccfy);
		// Touch listeners rather than click listeners drive both the pressed look and navigation.
		linear_rcfy.setOnTouchListener(this);
		linear_ccfy.setOnTouchListener(this);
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
	 * ACTION_DOWN switches a panel to the pressed background. ACTION_UP inside the panel restores it
	 * and starts that panel's activity; a cancelled touch or a release outside only restores it.
	 * Returning true consumes every event, so the panels never receive click callbacks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			switch (v.getId()) {
			case R.id.linear_rcfy:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_ccfy:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			}
		}else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP
				&& (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight())){
			// Since && binds tighter than ||, ACTION_CANCEL restores the background wherever it
			// happens, while ACTION_UP does so here only outside the view, for example at x = -5.
			v.setBackgroundResource(R.drawable.linearlayout_background);
		}else if (event.getAction() == MotionEvent.ACTION_UP){
			// Reached only for a release inside the bounds, such as x = 10 in a panel 100 wide;
			// any other action, such as a move, changes nothing.
			switch (v.getId()) {
			case R.id.linear_rcfy:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent rcfy_intent = new Intent(this, FysbActivity.class);
				startActivity(rcfy_intent);
				break;
			case R.id.linear_ccfy:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent ccfy_intent = new Intent(this, Fysb1Activity.class);
				startActivity(ccfy_intent);
				break;
			}
		}
		return true;
	}
}
