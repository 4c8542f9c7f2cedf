/*
 * Employee clock-in and clock-out page with a map. Pressing either panel swaps its background, and
 * releasing it calls kaoqin with type "1" or "2". kaoqin takes the last known location and posts
 * it on a background thread. kaoqin_handler maps the server's code to text, shows it with the
 * current time on the matching label, and pins the location on an accepted clock. type and kqloc
 * are shared between the request and the handler so that the reply lands on the right label.
 */
package com.belriria.gpsmanage.fragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.activity.ApplicationBase;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

/**
 * 员工考勤：上班打卡、下班打卡。把手机最后的位置发到 /kaoQinsb，显示服务器的答复。
 */
public class KaoqinFragment extends Fragment implements View.OnTouchListener {
	private MapView mMapView;
	private AMap mAMap;
	private LinearLayout linear_kaoqin, linear_xbkao;
	private TextView sb_time, xb_time;
	/** 正在打卡的类型：1 上班，2 下班 */
	private String type = "1";
	/** 打卡的位置 {纬度, 经度} */
	private double[] kqloc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_kq, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The map view needs onCreate here and the onResume, onPause and onDestroy calls forwarded
		// below.
		mMapView = (MapView) getView().findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		linear_kaoqin = (LinearLayout) getView().findViewById(R.id.linear_kaoqin);
		linear_xbkao = (LinearLayout) getView().findViewById(R.id.linear_xbkao);
		sb_time = (TextView) getView().findViewById(R.id.sb_time);
		xb_time = (TextView) getView().findViewById(R.id.xb_time);
		linear_kaoqin.setOnTouchListener(this);
		linear_xbkao.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Backgrounds ending in 1 show the pressed state; the plain ones come back on release.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.linear_kaoqin:
				v.setBackgroundResource(R.drawable.sbdk1);
				break;
			case R.id.linear_xbkao:
				v.setBackgroundResource(R.drawable.xbdk1);
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.linear_kaoqin:
				v.setBackgroundResource(R.drawable.sbdk);
				kaoqin("1");
				break;
			case R.id.linear_xbkao:
				v.setBackgroundResource(R.drawable.xbdk);
				kaoqin("2");
				break;
			}
		}
		// Consumes every touch, so only the release triggers a clock action.
		return true;
	}

	/** 打卡：没有位置时先开始定位 */
	private void kaoqin(final String kqtype) {
		double[] loc = Setting.applicationmain.GetLastGpsLocation();
		if (loc == null) {
			Setting.applicationmain.RunLocationServer(true, Looper.getMainLooper());
			loc = Setting.applicationmain.GetLastGpsLocation();
		}
		if (loc == null) {
			ToastUtil.show(getActivity(), "暂无定位信息，请打开GPS后重试!");
			return;
		}
		// Stored before the thread starts so that the handler reads this request's type and
		// position; a second press before the reply overwrites them.
		type = kqtype;
		kqloc = loc;
		(type.equals("1") ? sb_time : xb_time).setText("正在打卡...");
		new Thread() {
			@Override
			public void run() {
				// 经度、纬度
				ApplicationBase.PostDataToNetworkKaoQin(Setting.Sys_BenJiHao, kqtype, kqloc[1], kqloc[0], kaoqin_handler);
			}
		}.start();
	}

	/** 0 正常，1 迟到，3 不在打卡时间内，4 非工作日，5 失败 */
	private Handler kaoqin_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text;
			switch (msg.what) {
			case 0:
				text = "打卡成功";
				break;
			case 1:
				text = "打卡成功，您迟到了";
				break;
			case 3:
				text = "不在打卡时间内";
				break;
			case 4:
				text = "今天不是工作日";
				break;
			// Code 5, code 2 and any other value fall here.
			default:
				text = "打卡失败，请重试";
				break;
			}
			// Time of the reply, not of the press, so a label reads like "08:59 打卡成功".
			String now = new SimpleDateFormat("HH:mm").format(new Date());
			(type.equals("1") ? sb_time : xb_time).setText(now + " " + text);
			ToastUtil.show(getActivity(), text);
			// Only codes 0 and 1 mean the clock was recorded; the map is cleared so that only the
			// latest clock is pinned.
			if (msg.what == 0 || msg.what == 1) {
				LatLng latlng = new LatLng(kqloc[0], kqloc[1]);
				mAMap.clear();
				mAMap.addMarker(new MarkerOptions().position(latlng).title(now + " " + text));
				// Bounds built from one point with 10 pixels of padding centre the camera on that
				// point.
				mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
						LatLngBounds.builder().include(latlng).build(), 10));
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
