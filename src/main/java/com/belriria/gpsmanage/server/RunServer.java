/*
 * Sticky service that, on each start, resumes location uploading only when the saved state shows
 * an employee still logged in: the "exit" preference is "false", apptype is "1" and benjihao is
 * non-empty.
 */
package com.belriria.gpsmanage.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.belriria.gpsmanager.util.Setting;

/**
 * 接受消息服务：程序重新启动时，已登录且未退出的员工继续定位上传
 */
public class RunServer extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences config = getSharedPreferences(Setting.CONFIG, Context.MODE_PRIVATE);
		// A missing value defaults to "true", so a device with no saved state never starts
		// uploading.
		String exit = getSharedPreferences("exit", Context.MODE_PRIVATE).getString("result", "true");
		if ("false".equals(exit) && "1".equals(config.getString("apptype", ""))
				&& config.getString("benjihao", "").length() > 0) {
			startService(new Intent(this, GpsRunServer.class));
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs this
		// check again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
