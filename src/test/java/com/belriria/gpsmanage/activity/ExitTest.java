/*
 * Checks the exit button of the "me" tab. For the employee, company 1's attendance rules in the
 * server store decide the outcome. During working hours, or in mode 0, exit is refused with a
 * toast and the screen stays open. In mode 1 after hours, the screen finishes and writes result
 * true to the exit preferences. For the admin, exit reaches System.exit, which a temporary
 * SecurityManager turns into an exception so the test can read status 0.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.belriria.gpsmanage.fragment.KaoqinFragmentTest.at;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioGroup;

import com.belriria.gpsmanage.OnPhone;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanager.util.Setting;

import java.security.Permission;
import java.time.Clock;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AttendanceEndpoints;

/** The exit button of the employee's and the admin's "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest extends OnPhone {
    @After
    public void realClock() {
        // The tests move the attendance clock with at(); restoring the system clock keeps other
        // tests unaffected.
        AttendanceEndpoints.clock = Clock.systemDefaultZone();
    }

    private static MainActivity meTab(Class<? extends MainActivity> screen) {
        MainActivity main = Robolectric.buildActivity(screen).setup().get();
        ((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void exitRefused(MainActivity main, String toast) throws Exception {
        // Reset so a toast left over from an earlier attempt cannot satisfy the wait.
        ShadowToast.reset();
        tap(main.findViewById(R.id.my_esc));
        StandIn.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());
    }

    @Test
    public void employeeExitIsRefusedOrDoneByTheAttendanceMode() throws Exception {
        Setting.SetSystemHaveSettingZHorBJH("13900000000", 300, "张三", "1", 1);
        MainActivity main = meTab(Main1Activity.class);
        // Later puts on this object change the rules the server applies, as the refusals that
        // follow show.
        JSONObject rules = server.store.find("kqsz", "compid", "1");
        at(4, 10, 0); // a Monday, inside the working hours 09:00-18:00
        exitRefused(main, "工作模式中，不允许退出!");
        rules.put("attmodel", 0);
        exitRefused(main, "全天考勤模式，不允许退出");

        // Mode 1 with a time after 18:00 is the case where the employee may leave.
        rules.put("attmodel", 1);
        at(4, 19, 0);
        tap(main.findViewById(R.id.my_esc));
        StandIn.waitFor(main::isFinishing);
        assertEquals("true", main.getSharedPreferences("exit", 0).getString("result", null));
    }

    @Test
    public void adminExitEndsTheApp() {
        Setting.SetSystemHaveSettingZHorBJH("13800000000", "王经理", 0);
        MainActivity main = meTab(MainActivity.class);
        // checkPermission allows everything, so installing and removing the manager still work.
        // Only checkExit throws, which stops System.exit and carries its status out in the
        // message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            tap(main.findViewById(R.id.my_esc));
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally, so the manager never outlives the test.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
    }
}
