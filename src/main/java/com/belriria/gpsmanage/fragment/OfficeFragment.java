/*
 * Shows an office menu from fragment_office with three rows, each of which opens one activity.
 * init runs from onActivityCreated, once the view exists, and registers this fragment as each
 * row's touch listener. onTouch shows linearlayout_background1 while a row is pressed. On release
 * it restores linearlayout_background and starts ReportActivity, KqjlActivity or CheckActivity.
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
import com.belriria.gpsmanage.activity.CheckActivity;
import com.belriria.gpsmanage.activity.KqjlActivity;
import com.belriria.gpsmanage.activity.ReportActivity;

public class OfficeFragment extends Fragment implements View.OnTouchListener{

	private LinearLayout linear_ygrb,linear_kqjl,linear_sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_office, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView has returned, so init can look up the
		// rows.
		init();
	}
	
	private void init() {
		linear_ygrb = (LinearLayout) getView().findViewById(R.id.linear_ygrb);
		linear_kqjl = (LinearLayout) getView().findViewById(R.id.linear_kqjl);
		linear_sp = (LinearLayout) getView().findViewById(R.id.linear_sp);
		
		linear_ygrb.setOnTouchListener(OfficeFragment.this);
		linear_kqjl.setOnTouchListener(OfficeFragment.this);
		linear_sp.setOnTouchListener(OfficeFragment.this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The method returns true below, so the rest of each gesture keeps coming here; events
		// other than down and up change nothing.
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.linear_ygrb:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_kqjl:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_sp:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			default:
				break;
			}
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			switch (v.getId()) {
			case R.id.linear_ygrb:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent ygrb_intent = new Intent(getActivity(),ReportActivity.class);
				startActivity(ygrb_intent);
				break;
			case R.id.linear_kqjl:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent kqjl_intent = new Intent(getActivity(),KqjlActivity.class);
				startActivity(kqjl_intent);
				break;
			// This case has no break of its own and runs on into default, which only breaks, so
			// its result matches the other cases.
			case R.id.linear_sp:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent sp_intent = new Intent(getActivity(),CheckActivity.class);
				startActivity(sp_intent);
			default:
				break;
			}
		}
		return true;
	}

	

}
