/*
 * Stand-in for AMap's map SDK (com.amap.api:3dmap), which draws with Android-only native libraries
 * that cannot load on the test JVM. Only the members the app calls; it keeps what it is given
 * (markers, camera) so that a test can read them.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
