/*
 * Shows a two-row menu from the fragment_communication1 layout and turns touches on its rows into
 * screen changes. onCreateView inflates the layout. onActivityCreated then finds both rows and
 * registers the fragment itself as their touch listener. On press a row gets the pressed
 * background. On release it gets the normal background back and starts WorkspaceActivity or
 * TongXunLuActivity.
 */
package com.belriria.gpsmanage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.activity.TongXunLuActivity;
import com.belriria.gpsmanage.activity.WorkspaceActivity;

public class TongXunLuFragment extends Fragment implements View.OnTouchListener{

	/**
	 * Both rows are looked up in initView, so they stay null until onActivityCreated has run.
	 */
	private LinearLayout linear_dongtai,linear_tongxunlu;
	
	/**
	 * 界面初始化的方法
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("EEEEEEEEEEEE____onCreateView");
		return inflater.inflate(R.layout.fragment_communication1, container, 
				false);
	}
	
	/**
	 * 当一个Fragment所在的Activity被启动完成后调用。执行必要的初始化操作。
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called here rather than in onCreateView because initView reads views through getView(),
		// which only returns the inflated layout once onCreateView has returned.
		initView();
	}

	/**
	 * 初始化用户界面
	 */
	private void initView() {
		linear_dongtai = (LinearLayout) getView().findViewById(R.id.linear_dongtai);
		linear_tongxunlu = (LinearLayout) getView().findViewById(R.id.linear_tongxunlu);

		linear_dongtai.setOnTouchListener(this);
		linear_tongxunlu.setOnTouchListener(this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Only press and release are handled; other actions such as ACTION_MOVE match neither
		// branch and change nothing.
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			switch(v.getId())
			{
				case R.id.linear_dongtai:
					v.setBackgroundResource(R.drawable.linearlayout_background1);
					break;
				case R.id.linear_tongxunlu:
					v.setBackgroundResource(R.drawable.linearlayout_background1);
					break;
			}
		}
		
		else if(event.getAction()==MotionEvent.ACTION_UP)
		{
			switch(v.getId())
			{
				case R.id.linear_dongtai:
					v.setBackgroundResource(R.drawable.linearlayout_background);
					Intent dongtai_intent = new Intent(getActivity(), WorkspaceActivity.class);
					startActivity(dongtai_intent);
					break;
					
				case R.id.linear_tongxunlu:
					v.setBackgroundResource(R.drawable.linearlayout_background);
					Intent txlintent = new Intent(getActivity(), TongXunLuActivity.class);
					startActivity(txlintent);
					break;
					
			}
		}
		
		// Returning true consumes every event, which keeps ACTION_UP coming to this listener after
		// ACTION_DOWN; it also stops the rows' own click handling from running.
		return true;
	}
	
	
}
