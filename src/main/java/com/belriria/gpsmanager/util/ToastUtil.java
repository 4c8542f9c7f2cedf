/*
 * Posts each toast to a handler on the main looper, so show may be called from any thread; the
 * toast appears once the main thread runs the message.
 */
package com.belriria.gpsmanager.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示，可在子线程中调用
 */
public class ToastUtil {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void show(final Context context, final String text) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
