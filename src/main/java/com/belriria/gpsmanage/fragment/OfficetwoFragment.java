/*
 * Shows a second office menu from fragment_officetwo with five rows, each opening one activity.
 * init runs from onActivityCreated, after the view exists, and makes this fragment the touch
 * listener of every row. onTouch switches a row to linearlayout_background1 on press. On release
 * it restores linearlayout_background and starts QjglActivity, KhbfActivity, CcActivity,
 * FyxzActivity or XxjlActivity.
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
import com.belriria.gpsmanage.activity.CcActivity;
import com.belriria.gpsmanage.activity.FyxzActivity;
import com.belriria.gpsmanage.activity.KhbfActivity;
import com.belriria.gpsmanage.activity.QjglActivity;
import com.belriria.gpsmanage.activity.XxjlActivity;

public class OfficetwoFragment extends Fragment implements View.OnTouchListener{

	private LinearLayout linear_qjgl,linear_khbf,linear_ccsq,linear_fysb,linear_xxjl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to container.
		return inflater.inflate(R.layout.fragment_officetwo, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init calls getView(), which is only non-null after onCreateView, and this callback comes
		// after it.
		init();
	}
	
	private void init() {
		linear_qjgl = (LinearLayout) getView().findViewById(R.id.linear_qjgl);
		linear_khbf = (LinearLayout) getView().findViewById(R.id.linear_khbf);
		linear_ccsq = (LinearLayout) getView().findViewById(R.id.linear_ccsq);
		linear_fysb = (LinearLayout) getView().findViewById(R.id.linear_fysb);
		linear_xxjl = (LinearLayout) getView().findViewById(R.id.linear_xxjl);
		
		// Touch listeners let onTouch handle the press and the release separately for the
		// highlight.
		linear_qjgl.setOnTouchListener(OfficetwoFragment.this);
		linear_khbf.setOnTouchListener(OfficetwoFragment.this);
		linear_ccsq.setOnTouchListener(OfficetwoFragment.this);
		linear_fysb.setOnTouchListener(OfficetwoFragment.this);
		linear_xxjl.setOnTouchListener(OfficetwoFragment.this);
	}

	/**
	 * Returning true consumes every event, so the row keeps receiving the gesture after
	 * ACTION_DOWN and its ACTION_UP arrives here. Events other than down and up leave the row
	 * unchanged.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.linear_qjgl:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_khbf:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_ccsq:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_fysb:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_xxjl:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			default:
				break;
			}
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			switch (v.getId()) {
			case R.id.linear_qjgl:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent qjgl_intent = new Intent(getActivity(),QjglActivity.class);
				startActivity(qjgl_intent);
				break;
			case R.id.linear_khbf:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent khbf_intent = new Intent(getActivity(),KhbfActivity.class);
				startActivity(khbf_intent);
				break;
			case R.id.linear_ccsq:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent ccsq_intent = new Intent(getActivity(),CcActivity.class);
				startActivity(ccsq_intent);
				break;
			case R.id.linear_fysb:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent fysb_intent = new Intent(getActivity(),FyxzActivity.class);
				startActivity(fysb_intent);
				break;
			case R.id.linear_xxjl:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent xxjl_intent = new Intent(getActivity(),XxjlActivity.class);
				startActivity(xxjl_intent);
				break;
			default:
				break;
			}
		}
		return true;
	}

	

}
