/*
 * Shows the account details after a successful registration and leads on to login. init binds the
 * views and fills them from the Intent extras phone, qizh and password that RegisterActivity puts
 * there. Pressing the button swaps its drawable. Releasing it opens LoginActivity and finishes
 * this screen.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belriria.gpsmanage.R;

public class RegistersuccessActivity extends Activity implements View.OnTouchListener{

	private Button bt_zusuccess;
	private TextView tv_gezh;
	private TextView tv_qiyezh;
	private TextView tv_password;
	private TextView tv_biaozhi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
		setContentView(R.layout.registr_success);
		init();
	}
	
	private void init() {
		tv_biaozhi=(TextView)findViewById(R.id.tv_biaozhi);
		tv_password=(TextView)findViewById(R.id.tv_password);
		bt_zusuccess=(Button)findViewById(R.id.bt_zusuccess);
		bt_zusuccess.setOnTouchListener(this);
		tv_qiyezh=(TextView)findViewById(R.id.tv_qiyezh);
		tv_gezh=(TextView)findViewById(R.id.tv_gezh);
		Intent intent = getIntent();
		String gezh = intent.getStringExtra("phone");
		String qyzh = intent.getStringExtra("qizh");
		// A missing extra comes back as null from getStringExtra.
		String password = intent.getStringExtra("password");
		
		tv_qiyezh.setText(qyzh);
		tv_gezh.setText(gezh);
		tv_password.setText(password);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			switch (v.getId()) {
			case R.id.bt_zusuccess:
				v.setBackgroundResource(R.drawable.long_btn1);
				break;
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			switch (v.getId()) {
			case R.id.bt_zusuccess:
				v.setBackgroundResource(R.drawable.long_btn);
				Intent nex_Intent=new Intent(this,LoginActivity.class);
				startActivity(nex_Intent);
				finish();
				break;
			}
		}
		// Consumes every touch, so the pressed look is handled here and no click callback fires.
		return true;
	}

	
}
