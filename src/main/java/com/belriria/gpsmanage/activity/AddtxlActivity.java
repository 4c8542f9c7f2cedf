/*
 * Menu screen with a back button and two touchable rows. Touch-down shows the pressed background
 * and touch-up restores it and acts: the back button closes the screen, and the first row replaces
 * this screen with AddygActivity.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belriria.gpsmanage.R;

public class AddtxlActivity extends Activity implements OnTouchListener {
	private Button bt_addreturn;
	private LinearLayout linear_addtxl;
	private LinearLayout linear_daorutxl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_importadd);
		bt_addreturn = (Button) findViewById(R.id.bt_addreturn);

		linear_addtxl = (LinearLayout) findViewById(R.id.linear_addtxl);
		linear_daorutxl = (LinearLayout) findViewById(R.id.linear_daorutxl);
		bt_addreturn.setOnTouchListener(this);
		linear_addtxl.setOnTouchListener(this);
		linear_daorutxl.setOnTouchListener(this);

	}

	/**
	 * Returning true consumes every touch, so these views respond only through this listener. Each
	 * action runs on ACTION_UP, after the ACTION_DOWN highlight.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.bt_addreturn:
				v.setBackgroundResource(R.drawable.btn_return);
				break;
			case R.id.linear_addtxl:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_daorutxl:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.bt_addreturn:
				v.setBackgroundResource(R.drawable.btn_return1);
				AddtxlActivity.this.finish();
				break;
			case R.id.linear_addtxl:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				// Zero animations are requested around the switch so the next screen appears
				// without a transition. Finishing afterwards keeps this menu off the back stack.
				overridePendingTransition(0, 0);
				Intent addyg_intent = new Intent(AddtxlActivity.this,
						AddygActivity.class);
				startActivity(addyg_intent);
				overridePendingTransition(0, 0);
				AddtxlActivity.this.finish();
				break;
			case R.id.linear_daorutxl:
				v.setBackgroundResource(R.drawable.linearlayout_background);

				break;
			}
		}
		return true;
	}

}
