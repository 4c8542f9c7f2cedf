/*
 * Service that, for as long as it exists, keeps the application's location listening and power
 * handling switched on and runs a thread that posts this device's position. onCreate switches both
 * on and starts the thread; onDestroy interrupts the thread and switches them off in reverse
 * order. Each cycle tries the upload up to four times, six seconds apart, then waits
 * Setting.Sys_UpdateTimeSen seconds. An interrupt during any wait ends the thread.
 */
package com.belriria.gpsmanage.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.belriria.gpsmanage.activity.ApplicationBase;
import com.belriria.gpsmanager.util.Setting;

/**
 * 定位上传服务：每 Setting.Sys_UpdateTimeSen 秒上传一次本机位置（有 GPS 定位时为 GPS，否则为基站）
 */
public class GpsRunServer extends Service {
	private Thread uploadThread;

	@Override
	public void onCreate() {
		super.onCreate();
		Setting.applicationmain.setPowerManger(true);
		Setting.applicationmain.RunLocationServer(true, Looper.getMainLooper());
		uploadThread = new Thread() {
			@Override
			public void run() {
				while (!isInterrupted()) {
					// Stops at the first successful upload. After four failures, each followed by
					// a 6 s pause, the cycle gives up and waits for the next period.
					for (int i = 0; i < 4 && !upload(); i++) {
						if (!pause(6000)) {
							return;
						}
					}
					// Multiplied as long, so a large interval cannot overflow int milliseconds;
					// the field is read anew each cycle, so a changed interval applies from the
					// next wait.
					if (!pause(Setting.Sys_UpdateTimeSen * 1000L)) {
						return;
					}
				}
			}
		};
		uploadThread.start();
	}

	private boolean upload() {
		// A non-null result is posted as the two coordinates with trailing arguments 0, 1; without
		// a fix, zeros are posted with 0, 0.
		double[] loc = Setting.applicationmain.GetLastGpsLocation();
		if (loc != null) {
			return ApplicationBase.PostDataToNetwork(Setting.Sys_BenJiHao, loc[0], loc[1], 0, 1);
		}
		return ApplicationBase.PostDataToNetwork(Setting.Sys_BenJiHao, 0, 0, 0, 0);
	}

	private static boolean pause(long ms) {
		try {
			Thread.sleep(ms);
			return true;
		} catch (InterruptedException e) {
			// The interrupt from onDestroy lands here, and returning false makes run() return.
			return false;
		}
	}

	@Override
	public void onDestroy() {
		uploadThread.interrupt();
		Setting.applicationmain.RunLocationServer(false, null);
		Setting.applicationmain.setPowerManger(false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
