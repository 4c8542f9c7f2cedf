/*
 * Stand-in for AMap's map SDK (com.amap.api:3dmap), which draws with Android-only native libraries
 * that cannot load on the test JVM. Only the members the app calls; it keeps what it is given
 * (markers, camera) so that a test can read them.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

/** A plain View holding one AMap. */
public class MapView extends View {
    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty here; AMap's MapView creates, pauses and frees its native map in these calls.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
