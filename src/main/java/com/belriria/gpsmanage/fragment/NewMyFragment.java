/*
 * Shows a personal menu from fragment_my with six rows and two buttons, all using this fragment as
 * their touch listener. initView runs from onActivityCreated, once the view exists. It finds the
 * views, puts a stored preference value in the header and registers the listener. onTouch
 * highlights a view on press. On release it restores the view and then opens an activity, starts
 * the exit thread through Setting.applicationmain, or asks to confirm logout. A confirmed logout
 * resets state through Setting, opens Login1Activity, finishes the host activity and sends a
 * broadcast with event_tag 4.
 */
package com.belriria.gpsmanage.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.activity.AgreementActivity;
import com.belriria.gpsmanage.activity.GrxxActivity;
import com.belriria.gpsmanage.activity.GywmActivity;
import com.belriria.gpsmanage.activity.JinbiActivity;
import com.belriria.gpsmanage.activity.KqsjActivity;
import com.belriria.gpsmanage.activity.Login1Activity;
import com.belriria.gpsmanage.activity.WokeHuActivity;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

public class NewMyFragment extends Fragment implements View.OnTouchListener{

	private LinearLayout  linear_wo_grxx,linear_wo_wdkh,linear_wo_kqsj,linear_wo_lq,linear_wo_xy,linear_wo_gywm;
	private Button my_esc,my_zx;
	private TextView tv_ygname;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager attaches the returned view to
		// container.
		return inflater.inflate(R.layout.fragment_my, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null by now, and each lookup in initView depends on that.
		initView();
	}
	
	private void initView() {
		tv_ygname = (TextView)getView().findViewById(R.id.tv_cph);
		linear_wo_grxx = (LinearLayout) getView().findViewById(R.id.linear_wo_grxx);
		linear_wo_wdkh = (LinearLayout) getView().findViewById(R.id.linear_wo_wdkh);
		linear_wo_kqsj = (LinearLayout) getView().findViewById(R.id.linear_wo_kqsj);
		linear_wo_lq = (LinearLayout) getView().findViewById(R.id.linear_wo_lq);
		linear_wo_xy = (LinearLayout) getView().findViewById(R.id.linear_wo_xy);
		linear_wo_gywm = (LinearLayout) getView().findViewById(R.id.linear_wo_gywm);
		my_esc = (Button)getView().findViewById(R.id.my_esc);
		my_zx = (Button)getView().findViewById(R.id.my_zx);
		
		SharedPreferences sp = getActivity().getSharedPreferences("com.belriria.gpsmanage.config",Context.MODE_PRIVATE);
		String cph = sp.getString("cph",null);
		
		SharedPreferences sp1 = getActivity().getSharedPreferences("com.ruifenginfo.emammon.config",Context.MODE_PRIVATE);
		String ygname = sp1.getString("name",null);
		String ygid = sp1.getString("userid", null);
		
		// When the cph key is absent, getString gives null and setText(null) shows empty text.
		tv_ygname.setText(cph);
		
		// Touch rather than click listeners let onTouch react separately to the press and to the
		// release.
		linear_wo_grxx.setOnTouchListener(NewMyFragment.this);
		linear_wo_wdkh.setOnTouchListener(NewMyFragment.this);
		linear_wo_kqsj.setOnTouchListener(NewMyFragment.this);
		linear_wo_lq.setOnTouchListener(NewMyFragment.this);
		linear_wo_xy.setOnTouchListener(NewMyFragment.this);
		linear_wo_gywm.setOnTouchListener(NewMyFragment.this);
		my_esc.setOnTouchListener(NewMyFragment.this);
		my_zx.setOnTouchListener(NewMyFragment.this);
	}

	/**
	 * Returning true for every event keeps the rest of the gesture, including ACTION_UP, coming to
	 * this view. Actions other than down and up are consumed without any change.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Rows switch to linearlayout_background1 and my_esc to long_btn1 while pressed, but my_zx
		// has no case here and keeps its drawable.
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.linear_wo_grxx:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_wo_wdkh:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_wo_kqsj:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_wo_lq:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_wo_xy:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_wo_gywm:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.my_esc:
				v.setBackgroundResource(R.drawable.long_btn1);
				break;

			default:
				break;
			}
		}
		// Each case restores the normal drawable before acting. For example, releasing on
		// linear_wo_lq resets its background and starts JinbiActivity.
		if(event.getAction()==MotionEvent.ACTION_UP){
			switch (v.getId()) {
			//个人信息
			case R.id.linear_wo_grxx:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent grxx_intent = new Intent(getActivity(),GrxxActivity.class);
				startActivity(grxx_intent);
				break;
				//我的客户
			case R.id.linear_wo_wdkh:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent wdkh_intent = new Intent(getActivity(),WokeHuActivity.class);
				startActivity(wdkh_intent);
				break;
			case R.id.linear_wo_kqsj:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent kqsj_intent = new Intent(getActivity(),KqsjActivity.class);
				startActivity(kqsj_intent);
				break;
				//领取金币
			case R.id.linear_wo_lq:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent jb_intent = new Intent(getActivity(),JinbiActivity.class);
				startActivity(jb_intent);
				break;
				//协议
			case R.id.linear_wo_xy:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent xy_intent = new Intent(getActivity(),AgreementActivity.class);
				startActivity(xy_intent);
				break;
				//关于我们
			case R.id.linear_wo_gywm:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent gywm_intent = new Intent(getActivity(),GywmActivity.class);
				startActivity(gywm_intent);
				break;
				//退出应用程序
			case R.id.my_esc:
				v.setBackgroundResource(R.drawable.long_btn);
				//退出
				Setting.applicationmain.StartExitThread();
				break;
				//注销
			case R.id.my_zx:
				v.setBackgroundResource(R.drawable.long_btn);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("温馨提示：");
				builder.setMessage("请确认是否注销？");

				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes flag 0 here, where MyFragment passes 1 with the same two empty
						// strings.
						Setting.SetSystemHaveSettingZHorBJH("", "", 0);
						
						Intent intent=new Intent();  
				        intent.setClass(getActivity(), Login1Activity.class);  
				        startActivity(intent); 
				        
				        // Finishing after starting Login1Activity keeps back navigation from
				        // returning to this screen.
				        getActivity().finish();
				        
						// The broadcast is sent through Setting.applicationmain after finish(), so
						// it does not depend on the finishing activity. Receivers of
						// com.gpsremote.public.action get event_tag "4".
						Intent tuichu_intent = new Intent("com.gpsremote.public.action");
						tuichu_intent.putExtra("event_tag","4");
						Setting.applicationmain.sendBroadcast(tuichu_intent);
					}
				});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling just closes the dialog and confirms with a toast.
						dialog.dismiss();
						ToastUtil.show(getActivity(), "已取消！");
					}
				});
				builder.create().show();
				break;
			default:
				break;
			}
		}
		return true;
	}

}
