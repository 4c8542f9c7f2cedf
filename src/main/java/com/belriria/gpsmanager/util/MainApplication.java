package com.belriria.gpsmanager.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 管理打开的界面
 */
public class MainApplication {
	private static final MainApplication instance = new MainApplication();
	private final List<Activity> activityList = new LinkedList<Activity>();

	public static MainApplication getInstance() {
		return instance;
	}

	/** 关闭界面并移出列表 */
	public void deleteActivity(Activity activity) {
		activityList.remove(activity);
		activity.finish();
	}

	/** 关闭所有界面 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
