/*
 * Stand-in for AMap's map SDK (com.amap.api:3dmap), which draws with Android-only native libraries
 * that cannot load on the test JVM. Only the members the app calls; it keeps what it is given
 * (markers, camera) so that a test can read them.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

/** The map: its markers and the last camera move. */
public class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;
    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener l) {
        // The listener is only stored and never called here, whereas AMap calls it once the map
        // has loaded.
        mapLoadedListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerClickListener = l;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
        infoWindowClickListener = l;
    }

    /** The markers on the map now (a copy). */
    public List<Marker> getMapScreenMarkers() {
        // Counts every marker not destroyed; AMap returns only the markers on the visible screen.
        markers.removeIf(Marker::isRemoved);
        return new ArrayList<>(markers);
    }

    /** The last camera move, or null. */
    public CameraUpdate getCameraUpdate() {
        return camera;
    }
}
