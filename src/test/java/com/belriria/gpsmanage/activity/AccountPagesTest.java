package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belriria.gpsmanage.OnPhone;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanage.server.GpsRunServer;
import com.belriria.gpsmanager.util.Setting;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountEndpoints;

/** Account settings, personal info, the day's almanac, the static pages, the invite and the employee's logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest extends OnPhone {
    @After
    public void resetClock() {
        // The almanac test replaces this shared static clock. Restoring it after every test keeps
        // later tests on real time.
        AccountEndpoints.clock = Clock.system(ZoneId.of("Asia/Shanghai"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void accountSettingsAreLoadedSavedAndShownOnTheNextVisit() throws Exception {
        // The three-argument form with apptype 0 is the admin login used in these tests; the
        // company fields are then loaded from the server.
        Setting.SetSystemHaveSettingZHorBJH("13800000000", "王经理", 0);
        ZhszActivity a = Robolectric.buildActivity(ZhszActivity.class).setup().get();
        // A filled company field shows that the server reply has been applied, so the other fields
        // can be checked after it.
        StandIn.waitFor(() -> text(a, R.id.ed_gsmc).length() > 0);
        assertEquals("王经理", text(a, R.id.ed_lxr));
        assertEquals("演示公司", text(a, R.id.ed_gsmc));
        assertEquals("13800000000", text(a, R.id.ed_glydh));

        ((EditText) a.findViewById(R.id.ed_lxr)).setText("陈经理");
        ((EditText) a.findViewById(R.id.ed_gsmc)).setText("演示科技公司");
        // Saving finishes the screen once the server has replied. Waiting on isFinishing therefore
        // places the toast and preference checks after the save.
        tap(a.findViewById(R.id.zhsz_bc));
        StandIn.waitFor(a::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("演示科技公司", a.getSharedPreferences(Setting.CONFIG, 0).getString("gsmc", null));

        // A new screen must read the saved values back from the server, not from the first
        // activity's fields.
        ZhszActivity again = Robolectric.buildActivity(ZhszActivity.class).setup().get();
        StandIn.waitFor(() -> text(again, R.id.ed_gsmc).length() > 0);
        assertEquals("陈经理", text(again, R.id.ed_lxr));
        assertEquals("演示科技公司", text(again, R.id.ed_gsmc));
        // tv_ygname still shows the name given at login; editing the contact field does not change
        // it.
        assertEquals("王经理", text(again, R.id.tv_ygname));
    }

    @Test
    public void personalInfoShowsTheEmployeesStaffRecord() throws Exception {
        // Employee login (apptype 1) with a 300 s update interval. The job and department shown
        // come from the server's record for this number.
        Setting.SetSystemHaveSettingZHorBJH("13900000000", 300, "张三", "1", 1);
        GrxxActivity a = Robolectric.buildActivity(GrxxActivity.class).setup().get();
        StandIn.waitFor(() -> text(a, R.id.tv_name).length() > 0);
        assertEquals("张三", text(a, R.id.tv_name));
        assertEquals("13900000000", text(a, R.id.tv_phone));
        assertEquals("销售员", text(a, R.id.tv_job));
        assertEquals("销售部", text(a, R.id.tv_bumen));
        tap(a.findViewById(R.id.but_return));
        // The back control finishes the screen synchronously, so no wait is needed.
        assertTrue(a.isFinishing());
    }

    @Test
    public void fortuneShowsTheAlmanacOfTheDay() throws Exception {
        // 1949-10-01 was a 甲子 day
        ZoneId china = ZoneId.of("Asia/Shanghai");
        // Fixed at 09:00 local time, so the day cannot change while the screen loads.
        AccountEndpoints.clock = Clock.fixed(LocalDateTime.of(1949, 10, 1, 9, 0).atZone(china).toInstant(), china);
        FortuneActivity a = Robolectric.buildActivity(FortuneActivity.class).setup().get();
        StandIn.waitFor(() -> text(a, R.id.text_one).length() > 0);
        assertEquals("今日是甲子日。", text(a, R.id.text_one));
        assertEquals("今日冲马。", text(a, R.id.text_two));
        assertTrue(text(a, R.id.text_three), text(a, R.id.text_three).startsWith("喜神在东北方，贵神在西南方，财神在东北方，"));
        assertTrue(text(a, R.id.text_three), text(a, R.id.text_three).contains("噩神在正南方"));
    }

    /**
     * Child 3 of the tab bar is the "me" tab. Idling lets the tab switch complete before its views
     * are looked up.
     */
    private static void myTab(MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void staticPagesGoBackAndTheInviteRowWritesTheInvitation() {
        Activity about = Robolectric.buildActivity(GywmActivity.class).setup().get();
        about.findViewById(R.id.tv_locreturn).performClick();
        Activity order = Robolectric.buildActivity(DinGouActivity.class).setup().get();
        order.findViewById(R.id.tv_locreturn).performClick();
        Activity coins = Robolectric.buildActivity(JinbiActivity.class).setup().get();
        coins.findViewById(R.id.bt_fanhui).performClick();
        // All three static pages close through their back control without any server call.
        assertTrue(about.isFinishing() && order.isFinishing() && coins.isFinishing());

        Setting.SetSystemHaveSettingZHorBJH("13800000000", "王经理", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        myTab(main);
        tap(main.findViewById(R.id.linear_wo_yqqy));
        // The invite does not go through the server: it is an SMS compose intent with an empty
        // recipient and the message in sms_body.
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, invite.getAction());
        assertEquals("smsto:", invite.getDataString());
        assertTrue(invite.getStringExtra("sms_body").contains("快来下载试用"));
    }

    @Test
    public void employeeLogoutStopsTracking() {
        Setting.SetSystemHaveSettingZHorBJH("13900000000", 300, "张三", "1", 1);
        // Main1Activity is the employee's main screen, held through its MainActivity type.
        MainActivity main = Robolectric.buildActivity(Main1Activity.class).setup().get();
        myTab(main);
        tap(main.findViewById(R.id.my_zx));
        // Logout asks for confirmation first; only the positive button stops GpsRunServer and
        // clears benjihao.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the stop, so the test reads the stop back instead of waiting
        // for the service to end.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(GpsRunServer.class.getName(), stopped.getComponent().getClassName());
        assertEquals("", main.getSharedPreferences(Setting.CONFIG, 0).getString("benjihao", null));
    }
}
