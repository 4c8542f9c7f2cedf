/*
 * Receiver that maps the event_tag extra to control actions: "1" disposes the application, "2"
 * starts GpsRunServer and "4" stops it. Any other value, including a missing extra, does nothing.
 */
package com.belriria.gpsmanage.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belriria.gpsmanager.util.Setting;

/**
 * 服务控制广播 "com.gpsremote.public.action"：
 * 1 退出程序，2 员工登录后开始定位上传，4 员工注销后停止定位上传（3 为 GPS 状态，上传服务自己读取位置）
 */
public class publicReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String event = intent.getStringExtra("event_tag");
		// Built once and used for both the start and the stop.
		Intent gps = new Intent(context, GpsRunServer.class);
		if ("1".equals(event)) {
			Setting.applicationmain.Dispose();
		} else if ("2".equals(event)) {
			context.startService(gps);
		} else if ("4".equals(event)) {
			context.stopService(gps);
		}
	}
}
