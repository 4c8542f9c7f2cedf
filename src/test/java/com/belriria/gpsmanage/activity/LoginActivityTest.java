/*
 * Drives both login screens by typing a phone number and tapping login, then reads either the next
 * screen or the toast. It also checks what the login left in the Setting.CONFIG preferences and in
 * the server's users rows. Tests seed extra users, or kqsz values, in the store first. 13800000000
 * and 13900000000 are bound to another phone, so they show the refusals. The demo buttons skip the
 * form entirely.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.belriria.gpsmanage.OnPhone;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanager.util.Setting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Both logins: the admin's LoginActivity and the employee's Login1Activity. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends OnPhone {
    /** Types the number, taps login and gives the next screen's class, or the toast. */
    private static String login(Class<? extends Activity> screen, String phone) throws Exception {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        ((EditText) a.findViewById(R.id.zhanghao_edit)).setText(phone);
        // Clears earlier toasts so a message from a previous login in the same test is not read as
        // this one's result.
        ShadowToast.reset();
        tap(a.findViewById(R.id.login_btn));
        // Holds the lambda's result, since the lambda cannot assign a local.
        String[] out = new String[1];
        // Polls until either a screen has started or a toast has appeared; a started screen wins
        // when both exist.
        StandIn.waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            out[0] = i != null ? i.getComponent().getShortClassName() : ShadowToast.getTextOfLatestToast();
            return out[0] != null;
        });
        return out[0];
    }

    private static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Setting.CONFIG, 0).getString(key, null);
    }

    @Test
    public void adminLoginBindsThePhoneAndOpensTheAdminMainScreen() throws Exception {
        // A new admin with an empty spotcode, not yet bound to any phone.
        server.store.table("users").add(new JSONObject().put("phone", "13800000001").put("name", "钱经理")
                .put("role", "admin").put("compid", "1").put("spotcode", ""));
        assertEquals(".activity.MainActivity", login(LoginActivity.class, "13800000001"));
        // Logging in binds the account to this phone's device id.
        assertEquals(DEVICE_ID, server.store.user("13800000001").getString("spotcode"));
        assertEquals("0", pref("apptype"));
        assertEquals("钱经理", pref("cph"));
    }

    @Test
    public void adminLoginAnswersWrongPhoneAndNotRegistered() throws Exception {
        // 13800000000 is bound to another phone; 13700000000 has no row at all.
        assertEquals("设备不匹配，请重试...", login(LoginActivity.class, "13800000000"));
        assertEquals("该设备未注册...", login(LoginActivity.class, "13700000000"));
        // an employee's number is no admin account
        assertEquals("该设备未注册...", login(LoginActivity.class, "13900000001"));
    }

    @Test
    public void employeeLoginTakesTheCompanysUploadIntervalAndOpensTheEmployeeMainScreen() throws Exception {
        // uptime 600 in the company's kqsz row becomes Setting.Sys_UpdateTimeSen at login.
        server.store.find("kqsz", "compid", "1").put("uptime", 600);
        assertEquals(".activity.Main1Activity", login(Login1Activity.class, "13900000001"));
        assertEquals("1", pref("apptype"));
        // cph takes the account's name from its users row.
        assertEquals("李四", pref("cph"));
        assertEquals("1", pref("compid"));
        assertEquals(600, Setting.Sys_UpdateTimeSen);
    }

    @Test
    public void employeeLoginAnswersWrongPhoneAndNotAdded() throws Exception {
        // 13900000000 gets the binding mismatch; neither an unknown number nor the admin's number
        // counts as an employee.
        assertEquals("机卡绑定不一致，请联系平台管理员...", login(Login1Activity.class, "13900000000"));
        assertEquals("该号码在平台未添加...", login(Login1Activity.class, "13700000000"));
        assertEquals("该号码在平台未添加...", login(Login1Activity.class, "13800000000"));
    }

    @Test
    public void aPhoneWithoutADeviceIdLogsInToAnUnboundAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no device id readable, the employee and a freshly added unbound admin still both
        // log in.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        assertEquals(".activity.Main1Activity", login(Login1Activity.class, "13900000001"));
        server.store.table("users").add(new JSONObject().put("phone", "13800000001").put("name", "钱经理")
                .put("role", "admin").put("compid", "1").put("spotcode", ""));
        assertEquals(".activity.MainActivity", login(LoginActivity.class, "13800000001"));
    }

    @Test
    public void demoAccountsOpenTheirMainScreens() throws Exception {
        // The tv_tiyan buttons log in without a number and finish the login screen.
        Activity employee = Robolectric.buildActivity(Login1Activity.class).setup().get();
        employee.findViewById(R.id.tv_tiyan).performClick();
        StandIn.waitFor(() -> employee.isFinishing());
        assertEquals(".activity.Main1Activity", shadowOf(employee).getNextStartedActivity().getComponent().getShortClassName());
        Activity admin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        admin.findViewById(R.id.tv_tiyan).performClick();
        StandIn.waitFor(() -> admin.isFinishing());
        assertEquals(".activity.MainActivity", shadowOf(admin).getNextStartedActivity().getComponent().getShortClassName());
    }
}
