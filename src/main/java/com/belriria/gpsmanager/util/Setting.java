/*
 * Process-wide static settings. SettingInit must run first with the application, because every
 * preference helper reads through applicationmain. The login methods commit the CONFIG preferences
 * and copy key values into static fields, so running code sees them at once.
 */
package com.belriria.gpsmanager.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belriria.gpsmanage.activity.ApplicationBase;

/**
 * 系统设置：服务器地址、本机号和登录信息，保存在 "com.belriria.gpsmanage.config" 中
 */
public class Setting {
	public static final String CONFIG = "com.belriria.gpsmanage.config";

	/** 服务器地址（本机上的服务端） */
	public static String sys_ip = "http://127.0.0.1:10021/ReceivePro";
	/**
	 * The current account; empty until a login, or until SettingInit loads a saved one.
	 */
	public static String Sys_BenJiHao = "";
	public static ApplicationBase applicationmain;
	public static boolean CreateModel = false;
	/** 上传间隔（秒） */
	public static int Sys_UpdateTimeSen = 300;
	/** 电量百分比 */
	public static int Sys_BATTERY = 0;

	private static SharedPreferences config() {
		return applicationmain.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	public static void SettingInit(ApplicationBase app) {
		applicationmain = app;
		SharedPreferences sp = config();
		Sys_BenJiHao = sp.getString("benjihao", "");
		// 300 seconds when no interval has been saved.
		Sys_UpdateTimeSen = sp.getInt("uptime", 300);
	}

	public static long GetUpdateTimeAlter() {
		// Long multiplication: 300 gives 300000 ms with no int overflow.
		return Sys_UpdateTimeSen * 1000L;
	}

	public static void UpdateSystemUDPServerSetting(String address, String port) {
		config().edit().putString("SocketAddress", address).putString("SocketPort", port).commit();
	}

	/** 管理员登录（type 0）或注销 */
	public static void SetSystemHaveSettingZHorBJH(String zhanghao, String cph, int type) {
		// commit writes synchronously, so a later read of the same preferences, such as
		// RunServer's, sees the new values.
		config().edit().putString("benjihao", zhanghao).putString("cph", cph)
				.putString("apptype", String.valueOf(type)).commit();
		Sys_BenJiHao = zhanghao;
	}

	/** 员工登录（type 1） */
	public static void SetSystemHaveSettingZHorBJH(String zhanghao, int uptime, String cph, String compid, int type) {
		// The shared keys are written first, then uptime and compid in a second commit.
		// Sys_UpdateTimeSen changes at once, and GpsRunServer reads it before each wait.
		SetSystemHaveSettingZHorBJH(zhanghao, cph, type);
		config().edit().putInt("uptime", uptime).putString("compid", compid).commit();
		Sys_UpdateTimeSen = uptime;
	}

	/** 账户设置：联系人、公司名称、管理员电话 */
	public static void SetSystemzhsz(String lxr, String gsmc, String glydh) {
		config().edit().putString("lxr", lxr).putString("gsmc", gsmc).putString("glydh", glydh).commit();
	}
}
