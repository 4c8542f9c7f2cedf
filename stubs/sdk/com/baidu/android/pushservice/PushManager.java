/*
 * Stand-in for Baidu's push client, which is not served by any registry reachable here and
 * needs its vendor's servers. Only the member the app calls; it does nothing.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    /**
     * Empty here; Baidu's startWork starts its push service.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
