/*
 * Stand-in for AMap's map SDK (com.amap.api:3dmap), which draws with Android-only native libraries
 * that cannot load on the test JVM. Only the members the app calls; it keeps what it is given
 * (markers, camera) so that a test can read them.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

/** A camera move that fits bounds with a padding in pixels. */
public class CameraUpdate {
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
