/*
 * JUnit base class for Robolectric tests. Before each test it configures the shadowed phone and
 * starts a fresh server, and after each test it stops that server. phone() sets the device
 * identity and SIM, a connected mobile network, a cell, an enabled GPS provider with a fix and a
 * sticky battery broadcast. tap() sends a press and release, then drains the main looper so posted
 * work runs before assertions.
 */
package com.belriria.gpsmanage;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** Test base: the app runs on a phone (set on Robolectric's shadows) against a fresh server stand-in. */
public abstract class OnPhone {
    protected StandInServer server;

    @Before
    public void startPhoneAndServer() throws Exception {
        phone();
        server = StandIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Public so tests can match what the shadowed TelephonyManager returns as the device id.
     */
    public static final String DEVICE_ID = "860000000000017";

    /** The phone: a device id and SIM, a mobile network and its cell, a GPS provider with a fix, and a battery. */
    public static void phone() {
        try {
            // as on Android, URLConnection.getContent() of an image is its stream (a JVM decodes it with AWT)
            URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // one factory a JVM
        }
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the app's phone-state and location reads are not refused.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(DEVICE_ID);
        shadowOf(tm).setSimOperator("46000");
        shadowOf(tm).setSubscriberId("460000000000017");
        shadowOf(tm).setNetworkOperator("46000");
        GsmCellLocation cell = new GsmCellLocation();
        // Cell reported through the shadowed TelephonyManager's cell location.
        cell.setLacAndCid(4301, 20431);
        shadowOf(tm).setCellLocation(cell);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as a connected mobile connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.908);
        here.setLongitude(116.397);
        // The GPS fix, 39.908 and 116.397, that the app's location reads will see.
        shadowOf(lm).simulateLocation(here);
        // Sticky, so a BatteryReceiver registered later still gets level 76 of scale 100, which is
        // 76%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** A finger's press and release on a view (the app's buttons and rows act on touch). */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share one time and position, so the pair counts as a tap rather than a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Drains the main looper so handlers posted by the click, such as ToastUtil's, run before
        // the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
