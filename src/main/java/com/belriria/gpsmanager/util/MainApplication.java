/*
 * Singleton that closes the activities registered in ApplicationBase.ActivityList.
 */
package com.belriria.gpsmanager.util;

import android.app.Activity;

import com.belriria.gpsmanage.activity.ApplicationBase;

/**
 * 管理打开的界面（登记在 ApplicationBase.ActivityList 中）
 */
public class MainApplication {
	private static final MainApplication instance = new MainApplication();

	public static MainApplication getInstance() {
		return instance;
	}

	/** 关闭界面并移出列表 */
	public void deleteActivity(Activity activity) {
		// Removed before finishing, so the list no longer holds it.
		ApplicationBase.ActivityList.remove(activity);
		activity.finish();
	}

	/** 关闭所有登记的界面 */
	public void exit() {
		// Finishes every registered activity but leaves them in the list.
		for (Activity activity : ApplicationBase.ActivityList) {
			activity.finish();
		}
	}
}
