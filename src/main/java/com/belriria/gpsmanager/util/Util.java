/*
 * Converts dp to pixels, rounding to the nearest whole pixel: 3 dp at density 1.5 gives 4.5 + 0.5
 * = 5.0, which is 5.
 */
package com.belriria.gpsmanager.util;

import android.content.Context;

public class Util {
	/** dp 转像素 */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
