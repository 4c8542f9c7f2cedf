/*
 * Shows a menu of three touchable rows, each opening its own list screen, plus a back text view
 * that closes this screen. Pressing a row swaps in a highlighted background, and lifting the
 * finger restores the normal background and starts the matching activity. The activity itself
 * listens for touches on the rows and clicks on the back view, and both callbacks pick their
 * branch by view id.
 */
package com.belriria.gpsmanage.activity;

import android.annotation.SuppressLint;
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

public class TransActivity extends Activity implements OnTouchListener, OnClickListener{
	
	public TextView tv_locreturn;
	public LinearLayout  linear_dsp,linear_ypz,linear_wpz;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trans);
		initView();
		
	}
	
	/**
	 * Must run after setContentView in onCreate, because each findViewById lookup searches the
	 * inflated activity_trans layout; called earlier, the lookups return null and the listener
	 * calls fail.
	 */
	public void initView() {
		tv_locreturn = (TextView)findViewById(R.id.tv_locreturn);
		linear_dsp = (LinearLayout)findViewById(R.id.linear_dsp);
		linear_ypz = (LinearLayout)findViewById(R.id.linear_ypz);
		linear_wpz = (LinearLayout)findViewById(R.id.linear_wpz);
		
		//设置触屏触摸事件
		linear_dsp.setOnTouchListener(this);
		linear_ypz.setOnTouchListener(this);
		linear_wpz.setOnTouchListener(this);
		tv_locreturn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回上一页
		case R.id.tv_locreturn:
			this.finish();
			break;

		default:
			break;
			
		}
		
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only DOWN and UP are acted on; MOVE events fall through both branches but are still
		// consumed by the return below.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			switch (v.getId()) {
			//触屏选择待审批车票里面的触发
			case R.id.linear_dsp:
				//更换背景
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			//触屏选择已批准车票里面的触发
			case R.id.linear_ypz:
				//更换背景
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			//触屏选择未批准车票里面的触发
			case R.id.linear_wpz:
				//更换背景
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			default:
				break;
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			// The UP branch checks only the action, so the list screen opens even if the finger
			// slid off the row before lifting.
			switch (v.getId()) {
			//触屏松开待审批车票,恢复背景并打开待审批列表
			case R.id.linear_dsp:
				//更换背景
				v.setBackgroundResource(R.drawable.linearlayout_background);
			    Intent ccdsp_intent = new Intent(this,CcdspActivity.class);
			    this.startActivity(ccdsp_intent);
				break;
			//触屏松开已批准车票,恢复背景并打开已批准列表
			case R.id.linear_ypz:
				 //更换背景
				 v.setBackgroundResource(R.drawable.linearlayout_background);
				 Intent ccypz_intent = new Intent(this,CcypzActivity.class);
				 this.startActivity(ccypz_intent);
				 break;
			//触屏松开未批准车票,恢复背景并打开未批准列表
			case R.id.linear_wpz:
				 //更换背景
				 v.setBackgroundResource(R.drawable.linearlayout_background);
				 Intent ccwpz_intent = new Intent(this,CcwpzActivity.class);
				 this.startActivity(ccwpz_intent);
				 break;
			default:
				break;
			}
		}
		// Returning true claims the whole gesture, which keeps the later UP event coming to this
		// listener after DOWN; the rows therefore never get ordinary click callbacks.
		return true;
	}
	

}
