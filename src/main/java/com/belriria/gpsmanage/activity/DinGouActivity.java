/*
 * Order details screen that shows its layout and closes when the back text is tapped.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belriria.gpsmanage.R;

/**
 * 订购详情
 * 
 */
public class DinGouActivity extends Activity implements View.OnClickListener {

	public TextView tv_locreturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dinggou);

		initView();
	}
	public void initView(){
		tv_locreturn = (TextView) findViewById(R.id.tv_locreturn);
		tv_locreturn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Finishing returns to whichever screen started this one.
		case R.id.tv_locreturn:			
			finish();
			break;	
		}
	}
}
