/*
 * Opens the admin's MainActivity and the employee's Main1Activity, walks each tab and taps its
 * rows, checking the screen or intent action that each row opens. It then confirms logout and
 * checks the login screen it returns to, and that Setting.Sys_BenJiHao is cleared. tab and logout
 * both run the main looper after their clicks, so tab switches and dialog results apply before
 * intents are read.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belriria.gpsmanage.OnPhone;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanager.util.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The admin's and the employee's main screens: tabs, their rows, logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends OnPhone {
    /** Opens tab i and taps each row, checking the screen (or intent action) that each opens. */
    private static void tab(MainActivity main, int i, Object... rowsAndScreens) {
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs_rg);
        // Tabs are the RadioGroup's children, counted from 0; the tests walk tabs 1 to 3 only.
        tabs.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Arguments alternate: a view id, then the expected class name or action. An odd count or
        // a swapped pair fails on the index or the cast.
        for (int r = 0; r < rowsAndScreens.length; r += 2) {
            tap(main.findViewById((Integer) rowsAndScreens[r]));
            Intent started = shadowOf(main).getNextStartedActivity();
            // Implicit intents such as ACTION_SENDTO have no component, so their action is
            // compared instead.
            assertEquals(rowsAndScreens[r + 1], started.getComponent() != null
                    ? started.getComponent().getClassName() : started.getAction());
        }
    }

    /** Confirms the logout dialog; gives the screen it opens. */
    private static String logout(MainActivity main) {
        tap(main.findViewById(R.id.my_zx));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button confirms the logout.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void adminTabsShowTheirScreensAndRowsOpenTheirs() throws Exception {
        // Admin login uses the three-argument form with role 0.
        Setting.SetSystemHaveSettingZHorBJH("13800000000", "王经理", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.findViewById(R.id.gdmapsView));
        tab(main, 1, R.id.linear_ygrb, ReportActivity.class.getName(), R.id.linear_kqjl, KqjlActivity.class.getName(),
                R.id.linear_sp, CheckActivity.class.getName());
        tab(main, 2, R.id.linear_dongtai, WorkspaceActivity.class.getName(),
                R.id.linear_tongxunlu, TongXunLuActivity.class.getName());
        tab(main, 3, R.id.linear_wo_rygl, ReYanGuanLiActivity.class.getName(), R.id.linear_wo_kqsz, KqszActivity.class.getName(),
                R.id.linear_wo_zhsz, ZhszActivity.class.getName(), R.id.linear_wo_fwys, FortuneActivity.class.getName(),
                R.id.linear_wo_dg, DinGouActivity.class.getName(), R.id.linear_wo_yqqy, Intent.ACTION_SENDTO,
                R.id.linear_wo_gywm, GywmActivity.class.getName());
        // With checkActivities(true), Robolectric throws when no activity resolves an intent; the
        // invite row must then show 没有可发送短信的应用 and not crash.
        shadowOf(main.getApplication()).checkActivities(true); // a phone without a messaging app
        tap(main.findViewById(R.id.linear_wo_yqqy));
        assertEquals("没有可发送短信的应用", ShadowToast.getTextOfLatestToast());
        assertEquals("王经理", ((TextView) main.findViewById(R.id.tv_cph)).getText().toString());
        assertEquals(".activity.LoginActivity", logout(main));
        // Logout clears the saved phone number to an empty string.
        assertEquals("", Setting.Sys_BenJiHao);
    }

    @Test
    public void employeeTabsShowTheirScreensAndRowsOpenTheirs() throws Exception {
        // Employee login uses the five-argument form ending in 1.
        Setting.SetSystemHaveSettingZHorBJH("13900000000", 300, "张三", "1", 1);
        // Main1Activity can be held as MainActivity because it is its subclass, so the same
        // helpers serve both screens.
        MainActivity main = Robolectric.buildActivity(Main1Activity.class).setup().get();
        assertNotNull(main.findViewById(R.id.linear_kaoqin));
        tab(main, 1, R.id.linear_qjgl, QjglActivity.class.getName(), R.id.linear_khbf, KhbfActivity.class.getName(),
                R.id.linear_ccsq, CcActivity.class.getName(), R.id.linear_fysb, FyxzActivity.class.getName(),
                R.id.linear_xxjl, XxjlActivity.class.getName());
        // On this screen, the id linear_tongxunlu opens WorkQuanActivity rather than
        // TongXunLuActivity.
        tab(main, 2, R.id.linear_dongtai, WorkspaceActivity.class.getName(),
                R.id.linear_tongxunlu, WorkQuanActivity.class.getName());
        tab(main, 3, R.id.linear_wo_grxx, GrxxActivity.class.getName(), R.id.linear_wo_wdkh, WokeHuActivity.class.getName(),
                R.id.linear_wo_kqsj, KqsjActivity.class.getName(), R.id.linear_wo_lq, JinbiActivity.class.getName(),
                R.id.linear_wo_xy, AgreementActivity.class.getName(), R.id.linear_wo_gywm, GywmActivity.class.getName());
        assertEquals("张三", ((TextView) main.findViewById(R.id.tv_cph)).getText().toString());
        // Employee logout returns to Login1Activity, while the admin's returns to LoginActivity.
        assertEquals(".activity.Login1Activity", logout(main));
        assertEquals("", Setting.Sys_BenJiHao);
    }
}
