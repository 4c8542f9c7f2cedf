/*
 * Drives the launcher screen InitSystemActivity under Robolectric and checks which screen it opens
 * next for each saved login state. The launch helper writes the saved phone number and apptype
 * into the Setting.CONFIG preferences before building the activity, then waits on the
 * application's queue of started activities. Tests seed the server's store beforehand and read
 * preferences or store rows afterwards. The update test instead holds the download request on a
 * latch, so the cancel is pressed while the download is still running.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.belriria.gpsmanage.OnPhone;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanager.util.Setting;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InitSystemActivityTest extends OnPhone {
    /** The launcher's first screen after the saved login (phone number, apptype), if any. */
    private String launch(String benjihao, String apptype) throws Exception {
        // A null phone number writes nothing, which gives the fresh-install case.
        if (benjihao != null) {
            // commit() writes synchronously, so the values are in place before the activity starts
            // on the next line.
            prefs().edit().putString("benjihao", benjihao).putString("apptype", apptype).commit();
        }
        Robolectric.buildActivity(InitSystemActivity.class).setup();
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the intent it found, because lambdas may only
        // capture effectively final locals. Each poll takes the next intent off the queue, so the
        // wait ends at the first screen the launcher starts.
        StandIn.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The short class name is relative to the app's package, hence the leading dot in results
        // such as ".activity.Login1Activity".
        return started[0].getComponent().getShortClassName();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Setting.CONFIG, 0);
    }

    @Test
    public void freshInstallOpensTheEmployeeLogin() throws Exception {
        assertEquals(".activity.Login1Activity", launch(null, null));
    }

    @Test
    public void cancellingTheUpdatesDownloadGoesOnToTheLogin() throws Exception {
        // A versions row with versionCode "2" makes the launcher show the alert dialog whose
        // positive button is pressed below.
        server.store.insert("versions", new JSONObject().put("versionCode", "2").put("apkname", "gpsmanage_2"));
        // The existing handler is kept so the replacement can hand the request to it once
        // released.
        StandInServer.Servlet apk = server.servlet("/downloadApkservlet");
        CountDownLatch cancelled = new CountDownLatch(1);
        // Each download request blocks on the latch on the server side. This keeps the download
        // open until after 取消 is pressed, so the cancel always meets a running download and never
        // a finished one.
        server.register("/downloadApkservlet", r -> {
            cancelled.await();
            return apk.handle(r);
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(InitSystemActivity.class).setup();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so the progress dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // the download's progress dialog and its 取消
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Released only after the cancel; the blocked request then completes through the original
        // handler.
        cancelled.countDown();
        Intent[] started = new Intent[1];
        StandIn.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(".activity.Login1Activity", started[0].getComponent().getShortClassName());
    }

    @Test
    public void savedAdminLoginOpensTheAdminMainScreen() throws Exception {
        // A spotcode equal to DEVICE_ID marks this admin as bound to this phone, which the saved
        // login needs in order to go straight in.
        server.store.table("users").add(new JSONObject().put("phone", "13800000001").put("name", "钱经理")
                .put("role", "admin").put("compid", "1").put("spotcode", DEVICE_ID));
        assertEquals(".activity.MainActivity", launch("13800000001", "0"));
        // cph receives the account's name from the server.
        assertEquals("钱经理", prefs().getString("cph", null));
    }

    @Test
    public void savedEmployeeLoginOpensTheEmployeeMainScreenAndStartsTracking() throws Exception {
        assertEquals(".activity.Main1Activity", launch("13900000001", "1"));
        // The launch binds the employee account to this phone's device id on the server.
        assertEquals(DEVICE_ID, server.store.user("13900000001").getString("spotcode"));
        assertEquals("false", RuntimeEnvironment.getApplication().getSharedPreferences("exit", 0).getString("result", null));
        assertEquals(2, Setting.applicationmain.RunCount);
    }

    @Test
    public void savedLoginWithoutTheRightToReadTheDeviceIdStillLogsIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Denies READ_PHONE_STATE on the shadowed TelephonyManager, so reading the device id is
        // refused; the saved login must still reach Main1Activity.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals(".activity.Main1Activity", launch("13900000001", "1"));
    }

    /**
     * Two launches run in one test. The first call's wait has already taken its intent off the
     * queue, so the second call sees only the intent from its own launch.
     */
    @Test
    public void savedLoginOfAnAccountBoundToAnotherPhoneOpensTheLogin() throws Exception {
        // the demo employee is bound to DEMO_SPOTCODE, not to this phone
        assertEquals(".activity.Login1Activity", launch("13900000000", "1"));
        // the admin demo never logs in by itself
        assertEquals(".activity.Login1Activity", launch("13800000000", "0"));
    }
}
