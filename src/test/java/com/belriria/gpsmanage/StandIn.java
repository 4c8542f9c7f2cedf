/*
 * Gives tests a freshly seeded server on a port the system chooses and points the app's
 * Setting.sys_ip at it. waitFor lets a test block until a condition holds by draining the main
 * looper over and over.
 */
package com.belriria.gpsmanage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belriria.gpsmanager.util.Setting;

import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.Store;

/** Test helper: the server stand-in on a free port, and waiting for the app's worker threads. */
public final class StandIn {
    private StandIn() {
    }

    /** A freshly seeded stand-in; Setting.sys_ip points at it. */
    public static StandInServer start() throws Exception {
        // Port 0 lets the system choose a free port, so each test gets its own server.
        StandInServer server = new StandInServer(Store.seeded()).start(0);
        Setting.sys_ip = server.address();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round drains the looper so callbacks posted by the app's worker threads are
            // delivered, since the condition usually depends on them. The 20 ms sleep gives those
            // threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
