/*
 * Stand-in for the JPush Android client (push service), which is not served by any registry
 * reachable here and needs its vendor's servers. Only the members the app calls; they do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

/**
 * Empty here; JPush's own onResume and onPause feed its usage statistics.
 */
public class JPushInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
