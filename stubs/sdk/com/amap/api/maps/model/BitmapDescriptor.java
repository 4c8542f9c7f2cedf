/*
 * Stand-in for AMap's map SDK (com.amap.api:3dmap), which draws with Android-only native libraries
 * that cannot load on the test JVM. Only the members the app calls; it keeps what it is given
 * (markers, camera) so that a test can read them.
 */
package com.amap.api.maps.model;

/** A marker icon: here only the hue of a default marker. */
public class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
