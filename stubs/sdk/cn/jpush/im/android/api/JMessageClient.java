/*
 * Stand-in for the JMessage IM client, which is not served by any registry reachable here and
 * needs its vendor's servers. Only the member the app calls; it does nothing.
 */
package cn.jpush.im.android.api;

import android.content.Context;

public class JMessageClient {
    /**
     * Empty here; JMessage's init sets up its IM client.
     */
    public static void init(Context context) {
    }
}
