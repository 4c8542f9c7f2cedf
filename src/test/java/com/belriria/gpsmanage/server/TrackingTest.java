/*
 * Checks that employee tracking follows the app's broadcasts. An event_tag of "2" starts
 * GpsRunServer, whose upload of position, battery, cell id and status reaches the server's UDP
 * listener, and "4" stops it. setUp points the UDP settings at the server's port and stores the
 * login. startTracking sends the broadcast, finds the started GpsRunServer intent and runs the
 * service through create and startCommand, keeping its controller so tearDown can destroy it.
 * Other tests cover a phone with no cell location, GPS switched off and on before any fix, and an
 * exit the server allows.
 */
package com.belriria.gpsmanage.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import com.belriria.gpsmanage.OnPhone;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanage.activity.ApplicationBase;
import com.belriria.gpsmanager.util.Setting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Employee tracking: the broadcasts of "com.gpsremote.public.action" and GpsRunServer's uploads. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends OnPhone {
    private static final String PHONE = "13900000000";
    private ApplicationBase app;
    private ServiceController<GpsRunServer> gps;

    @Before
    public void setUp() throws Exception {
        app = (ApplicationBase) RuntimeEnvironment.getApplication();
        // the stand-in's UDP address as /readConfigFileservlet gives it
        Setting.UpdateSystemUDPServerSetting("127.0.0.1", String.valueOf(server.udpPort()));
        Setting.SetSystemHaveSettingZHorBJH(PHONE, 300, "张三", "1", 1);
    }

    @After
    public void tearDown() {
        if (gps != null) {
            gps.destroy();
        }
    }

    private void broadcast(String event) {
        Intent it = new Intent("com.gpsremote.public.action");
        it.putExtra("event_tag", event);
        app.sendBroadcast(it);
        // Idling the main looper delivers the broadcast to its receivers before the caller looks
        // for started services.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Event "2" (employee login) starts GpsRunServer; its upload reaches the stand-in. */
    private void startTracking() {
        broadcast("2");
        Intent started;
        // The same broadcast may start other services, so the queue is drained until
        // GpsRunServer's intent appears or the queue runs out and leaves null.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !GpsRunServer.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertNotNull("GpsRunServer started", started);
        // Robolectric does not run a service on startService, so the test creates it and calls
        // startCommand itself with the intent that was sent.
        gps = Robolectric.buildService(GpsRunServer.class, started).create().startCommand(0, 1);
    }

    @Test
    public void loginEventStartsTrackingAndTheFixReachesTheServer() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // The fix and battery level are set before tracking starts, so the first upload carries
        // them.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));

        startTracking();

        StandIn.waitFor(() -> server.store.fix(PHONE) != null);
        JSONObject up = server.store.fix(PHONE);
        // Status "1" goes with a real GPS fix; the test that toggles GPS before any fix expects
        // "0" instead.
        assertEquals("1", up.getString("status"));
        assertEquals(31.23, up.getDouble("latitude"), 1e-9);
        assertEquals(121.47, up.getDouble("longitude"), 1e-9);
        assertEquals("80", up.getString("battery"));
        assertEquals("20431", up.getString("cid"));
    }

    @Test
    public void aPhoneWithNoCellInReachStillUploadsItsFix() throws Exception {
        // With no cell location the upload still goes out, carrying cid "-1" and the default
        // position.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(null);
        startTracking();

        StandIn.waitFor(() -> server.store.fix(PHONE) != null);
        assertEquals(39.908, server.store.fix(PHONE).getDouble("latitude"), 1e-9);
        assertEquals("-1", server.store.fix(PHONE).getString("cid"));
    }

    @Test
    public void logoutEventStopsTracking() throws Exception {
        startTracking();
        broadcast("4");
        // Event "4" stops the service, and the next stopped-service intent names GpsRunServer.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(GpsRunServer.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void gpsSwitchedBackOnBeforeAnyFixKeepsTracking() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // No last known GPS location means the service has no fix when the provider is toggled.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        startTracking();
        // Switching the provider off and on must not end tracking; the upload still arrives, with
        // status "0" for no fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        StandIn.waitFor(() -> server.store.fix(PHONE) != null);
        assertEquals("0", server.store.fix(PHONE).getString("status"));
    }

    @Test
    public void exitAllowedByTheServerEndsTracking() throws Exception {
        // neither all-day nor work-hours attendance: /kaoQinsb allows the exit
        server.store.find("kqsz", "compid", "1").put("attmodel", 2);
        startTracking();

        // The answer from the server is written to the "exit" shared preferences under "result".
        app.StartExitThread();

        // The exit thread runs off the main thread, so the stored result is polled; "true" is
        // followed by GpsRunServer being stopped.
        StandIn.waitFor(() -> "true".equals(app.getSharedPreferences("exit", 0).getString("result", null)));
        assertEquals(GpsRunServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
