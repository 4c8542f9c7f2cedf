/*
 * Shows a settings screen whose seven rows and two buttons all share one touch listener, this
 * fragment. After the host activity is created, initView finds the views, puts a stored preference
 * value in the header and registers the listener on each view. onTouch then swaps a view's
 * background on press and release. On release it opens the matching activity, composes an
 * invitation SMS, shuts the app down, or asks whether to log out. initView needs views that exist
 * only after onCreateView, and calling it from onActivityCreated guarantees that order.
 */
package com.belriria.gpsmanage.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.belriria.gpsmanage.activity.DinGouActivity;
import com.belriria.gpsmanage.activity.FortuneActivity;
import com.belriria.gpsmanage.activity.GywmActivity;
import com.belriria.gpsmanage.activity.KqszActivity;
import com.belriria.gpsmanage.activity.LoginActivity;
import com.belriria.gpsmanage.activity.ReYanGuanLiActivity;
import com.belriria.gpsmanage.activity.ZhszActivity;
import com.belriria.gpsmanager.util.MainApplication;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

public class MyFragment extends Fragment implements View.OnTouchListener{

	private TextView tv_wotime,tv_ygname;
	private LinearLayout linear_wo_rygl,linear_wo_kqsz,linear_wo_zhsz,linear_wo_fwys,linear_wo_dg,linear_wo_yqqy,linear_wo_gywm;
	private Button my_esc,my_zx;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_setting, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView has already returned, and every
		// findViewById in initView relies on that.
		initView();
	}
	
	private void initView() {
		linear_wo_rygl = (LinearLayout) getView().findViewById(R.id.linear_wo_rygl);
		linear_wo_kqsz = (LinearLayout) getView().findViewById(R.id.linear_wo_kqsz);
		linear_wo_zhsz = (LinearLayout) getView().findViewById(R.id.linear_wo_zhsz);
		linear_wo_fwys = (LinearLayout) getView().findViewById(R.id.linear_wo_fwys);
		linear_wo_dg = (LinearLayout) getView().findViewById(R.id.linear_wo_dg);
		linear_wo_yqqy = (LinearLayout) getView().findViewById(R.id.linear_wo_yqqy);
		linear_wo_gywm = (LinearLayout) getView().findViewById(R.id.linear_wo_gywm);
		my_esc = (Button)getView().findViewById(R.id.my_esc);
		my_zx = (Button)getView().findViewById(R.id.my_zx);
		tv_ygname = (TextView)getView().findViewById(R.id.tv_cph);
		
		// The header shows the cph value from this private preferences file. If the key is
		// missing, getString returns null, and setText(null) leaves the TextView empty.
		SharedPreferences sp = getActivity().getSharedPreferences("com.belriria.gpsmanage.config",Context.MODE_PRIVATE);
		String cph = sp.getString("cph",null);
		
		SharedPreferences sp1 = getActivity().getSharedPreferences("com.ruifenginfo.emammon.config",Context.MODE_PRIVATE);
		String ygname = sp1.getString("name",null);
		String ygid = sp1.getString("userid", null);
		
		tv_ygname.setText(cph);
		
		// Touch listeners are used instead of click listeners so the handler sees both the press
		// and the release and can set a background for each.
		linear_wo_rygl.setOnTouchListener(MyFragment.this);
		linear_wo_kqsz.setOnTouchListener(MyFragment.this);
		linear_wo_zhsz.setOnTouchListener(MyFragment.this);
		linear_wo_fwys.setOnTouchListener(MyFragment.this);
		linear_wo_dg.setOnTouchListener(MyFragment.this);
		linear_wo_yqqy.setOnTouchListener(MyFragment.this);
		linear_wo_gywm.setOnTouchListener(MyFragment.this);
		my_esc.setOnTouchListener(MyFragment.this);
		my_zx.setOnTouchListener(MyFragment.this);
	}

	/**
	 * Returns true for every event so the view keeps getting the rest of the gesture after
	 * ACTION_DOWN; without that, ACTION_UP would never reach this method. Other actions, such as
	 * ACTION_MOVE, change nothing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A cancelled touch only restores the background.
		if (event.getAction()==MotionEvent.ACTION_CANCEL) {
			// Buttons go back to long_btn and rows to linearlayout_background, the same drawables
			// ACTION_UP sets.
			v.setBackgroundResource(v instanceof Button?R.drawable.long_btn:R.drawable.linearlayout_background);
		}
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			// Press feedback: rows switch to linearlayout_background1 and my_esc to long_btn1,
			// while my_zx falls to default and keeps its background.
			switch (v.getId()) {
			case R.id.linear_wo_rygl:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_wo_kqsz:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_wo_zhsz:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_wo_fwys:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_wo_dg:
				v.setBackgroundResource(R.drawable.linearlayout_background1);
				break;
			case R.id.linear_wo_yqqy:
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
		// Release restores the normal drawable first and then runs the row's action. For example,
		// lifting a finger on linear_wo_kqsz resets its background and starts KqszActivity.
		if(event.getAction()==MotionEvent.ACTION_UP){
			switch (v.getId()) {
			//人员管理
			case R.id.linear_wo_rygl:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent rygl_intent = new Intent(getActivity(),ReYanGuanLiActivity.class);
				startActivity(rygl_intent);
				break;
				//考勤设置
			case R.id.linear_wo_kqsz:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent kqsz_intent = new Intent(getActivity(),KqszActivity.class);
				startActivity(kqsz_intent);
				break;
				//账户设置
			case R.id.linear_wo_zhsz:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent zhsz_intent = new Intent(getActivity(),ZhszActivity.class);
				startActivity(zhsz_intent);
				break;
				//服务与费用
			case R.id.linear_wo_fwys:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent fortune_intent = new Intent(getActivity(),FortuneActivity.class);
				startActivity(fortune_intent);
				break;
				//订购
			case R.id.linear_wo_dg:
				v.setBackgroundResource(R.drawable.linearlayout_background);
				Intent dg_intent = new Intent(getActivity(),DinGouActivity.class);
				startActivity(dg_intent);
				break;
				//邀请企业
			case R.id.linear_wo_yqqy:
				v.setBackgroundResource(R.drawable.linearlayout_background);

			     // smsto: with no recipient opens a compose screen, and the sms_body extra
			     // pre-fills the invitation text. If no app handles ACTION_SENDTO, the exception
			     // is caught and a toast is shown instead.
			     Uri smsToUri = Uri.parse("smsto:");  
			     Intent sendIntent = new  Intent(Intent.ACTION_SENDTO, smsToUri);  
			     
			     String body = "我正在使用绩效红APP，快来下载试用吧 www.download.example/JXH.apk";
			     
			     sendIntent.putExtra("sms_body", body);   
			     try {
			     	startActivity(sendIntent);
			     } catch (ActivityNotFoundException e) {
			     	ToastUtil.show(getActivity(), "没有可发送短信的应用");
			     }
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
				getActivity().moveTaskToBack(false);
				MainApplication.getInstance().exit();
				getActivity().finish();
				System.exit(0);
				break;
				//注销
			case R.id.my_zx:
				v.setBackgroundResource(R.drawable.long_btn);
				// Logout is confirmed through a dialog, and nothing changes until the positive
				// button is pressed.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("温馨提示：");
				builder.setMessage("请确认是否注销？");

				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes two empty strings and 1 to Setting, then opens LoginActivity.
						// Finishing the host activity afterwards stops the back button from
						// returning to this screen.
						Setting.SetSystemHaveSettingZHorBJH("", "", 1);
						Intent intent=new Intent();  
				        intent.setClass(getActivity(), LoginActivity.class);  
				        startActivity(intent); 
				        
				        getActivity().finish();
					}
				});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only shows a toast and closes the dialog.
						ToastUtil.show(getActivity(), "已取消！");
						dialog.dismiss();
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
