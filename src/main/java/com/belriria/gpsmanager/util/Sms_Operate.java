/*
 * Caches the SIM's subscriber id in a static field. It reads through Setting.applicationmain, so
 * Setting must be initialized first.
 */
package com.belriria.gpsmanager.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机卡信息
 */
public class Sms_Operate {
	private static String imsi;

	/** 本机 IMSI，读不到时为空 */
	public static String GetGsmImsi() {
		// While nothing is cached, the lookup is retried on every call; callers get "" rather than
		// null.
		if (imsi == null || imsi.length() == 0) {
			try {
				TelephonyManager tm = (TelephonyManager) Setting.applicationmain
						.getSystemService(Context.TELEPHONY_SERVICE);
				imsi = tm.getSubscriberId();
			} catch (RuntimeException e) {
				imsi = null;
			}
		}
		return imsi == null ? "" : imsi;
	}
}
