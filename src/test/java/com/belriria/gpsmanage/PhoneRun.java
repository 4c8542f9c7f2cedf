/*
 * Drives the app in Robolectric as if on a phone. run() builds InitSystemActivity and then works
 * the main looper one task at a time, printing a line with the current activity's visible texts,
 * any showing dialog and the latest toast whenever that line changes. On every pass it also starts
 * or destroys the services the app asked for through services(), switches to the activity the app
 * last started through next(), and reports each new value the server store holds for
 * Setting.Sys_BenJiHao. When the printed line has not changed for three seconds, the next id from
 * the tap property is tapped; when no ids are left, the loop ends.
 */
package com.belriria.gpsmanage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belriria.gpsmanage.activity.InitSystemActivity;
import com.belriria.gpsmanager.util.Setting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README, "Start"): starts the server stand-in and runs the launcher as a phone,
 * printing each screen it reaches (activity and visible texts) until the app waits for input.
 * -Dtap=id1,id2 taps those views, one each time the app waits (e.g. tv_tiyan, the demo account).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRun extends OnPhone {
    /** The activity the app started last (null if none), created and shown. */
    public static Activity next() throws Exception {
        // Robolectric only records startActivity calls, and taking the next recorded intent
        // consumes it, so each started activity is built once.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null || i.getComponent() == null) {
            return null;
        }
        // The class is loaded by name from the intent's component, so any screen of the app can be
        // built with the extras it was started with.
        Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Live service controllers keyed by class name. A repeated start of the same service reuses
     * the instance already created, and a stop can find the one to destroy.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Runs the services the app started and ends those it stopped (Robolectric only records both, a phone runs them). */
    private void services() throws Exception {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = i.getComponent().getClassName();
            if (!services.containsKey(name)) {
                // create() runs only on the first start of a service.
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
            }
            // Every start, including repeats, reaches onStartCommand with flags 0 and start id 1.
            services.get(name).startCommand(0, 1);
        }
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            // A stop for a service that was never started here finds nothing and is ignored.
            ServiceController<? extends Service> stopped = services.remove(i.getComponent().getClassName());
            if (stopped != null) {
                stopped.destroy();
            }
        }
    }

    /** The texts shown in a window (an activity's or a dialog's). */
    public static String texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return String.join(" | ", out);
    }

    /**
     * Depth-first walk. A hidden view cuts off its whole subtree, because isShown also requires
     * every ancestor to be visible.
     */
    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field shows its hint in brackets, so a hint of phone gives "[phone]". A
            // view with neither text nor hint is left out.
            String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
    }

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server at " + server.address());
        // Each comma-separated id becomes one tap, so -Dtap=a,b gives [a, b]. The next line drops
        // the empty entry that an absent or empty property yields.
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("tap", "").split(",")));
        taps.remove("");
        Activity screen = Robolectric.buildActivity(InitSystemActivity.class).setup().get();
        String shown = "";
        Object uploaded = null;
        // Time of the last change or tap; the three-second wait for input counts from here.
        long quiet = System.currentTimeMillis();
        while (true) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog and the toast are folded into the same string, so a change in either also
            // counts as a new screen and restarts the quiet timer.
            String now = screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView())
                    + (dialog != null && dialog.isShowing() ? "\n  dialog: " + texts(dialog.getWindow().getDecorView()) : "")
                    + (ShadowToast.getTextOfLatestToast() == null ? "" : "\n  toast: " + ShadowToast.getTextOfLatestToast());
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
                quiet = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quiet > 3000) {
                if (taps.isEmpty()) {
                    break;
                }
                String id = taps.remove(0);
                System.out.println("  tap " + id);
                // The id name is looked up as an id resource in the screen's own package, so names
                // are given without any R prefix, e.g. tv_tiyan.
                tap(screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName())));
                quiet = System.currentTimeMillis();
            }
            // One task per pass lets the screen be compared between tasks. When the looper is
            // idle, a 50 ms sleep gives the app's worker threads and the server time to post more
            // work.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(50);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            services();
            // Compared with the last value printed, so each new stored value is reported exactly
            // once.
            Object fix = server.store.fix(Setting.Sys_BenJiHao);
            if (fix != null && !fix.equals(uploaded)) {
                System.out.println("  stand-in stored the upload of " + Setting.Sys_BenJiHao + ": " + fix);
                uploaded = fix;
            }
            // The newest started activity becomes the screen; if none was started, the current
            // screen stays.
            Activity started = next();
            screen = started != null ? started : screen;
        }
        System.out.println("waiting for input");
    }
}
