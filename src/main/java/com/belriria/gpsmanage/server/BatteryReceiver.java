/*
 * Broadcast receiver that turns each battery-change intent into a whole percentage stored in the
 * shared static Setting.Sys_BATTERY.
 */
package com.belriria.gpsmanage.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.belriria.gpsmanager.util.Setting;

/**
 * 电量变化，记入 Setting.Sys_BATTERY（百分比）
 */
public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer math: level 76 of scale 100 gives 76, and level 3 of scale 4 gives 75. A missing
		// level counts as 0, and a scale of zero or below yields 0 rather than dividing by zero.
		Setting.Sys_BATTERY = scale > 0 ? level * 100 / scale : 0;
	}
}
