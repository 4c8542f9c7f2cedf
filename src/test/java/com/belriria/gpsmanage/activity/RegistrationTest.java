/*
 * Drives company registration under Robolectric against the StandIn server. A code is requested
 * and checked on SendsmsActivity, and the verified phone travels by intent extra to
 * RegisterActivity, then through RegistersuccessActivity to LoginActivity and the main screen.
 * Each screen is built from the intent the previous one launched, read back with next(), so the
 * test follows the same hand-offs the app makes. Records are read and altered through the
 * inherited server.store. AccountEndpoints.clock is a static shared with the server side, so a
 * test that moves it relies on resetClock to put it back.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belriria.gpsmanage.OnPhone;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanager.util.Setting;

import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AccountEndpoints;

/** Registration: SMS code, company and admin account, then the admin's first login. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends OnPhone {
    /**
     * Runs after every test so that the six-minute jump made in aWrongOrExpiredCodeIsRefused
     * cannot carry into later tests that read the same static clock.
     */
    @After
    public void resetClock() {
        AccountEndpoints.clock = Clock.system(ZoneId.of("Asia/Shanghai"));
    }

    /**
     * Sets the text directly instead of sending keystrokes, so text watchers see one change; the
     * cast requires the id to name an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for a code for the number and returns the one the SMS stand-in got. */
    private String requestCode(SendsmsActivity a, String phone) throws Exception {
        // The click sends the request away from the test thread, so the code is only read once the
        // store holds an sms row for this number.
        type(a, R.id.register_activity_et_account, phone);
        a.findViewById(R.id.register_activity_b_get_code).performClick();
        StandIn.waitFor(() -> !server.store.where("sms", "telphone", phone).isEmpty());
        List<JSONObject> sent = server.store.where("sms", "telphone", phone);
        // Takes the last row, so a second request for the same number returns the newer code; with
        // two rows, index 1 is read.
        return sent.get(sent.size() - 1).getString("code");
    }

    /**
     * Returns right after the click; the verdict arrives later, so callers wait on a toast or on
     * isFinishing.
     */
    private static void checkCode(SendsmsActivity a, String code) {
        type(a, R.id.register_activity_et_code, code);
        a.findViewById(R.id.register_activity_b_register).performClick();
    }

    /**
     * Polls because the toast is posted only after the server's answer is handled, not during the
     * click.
     */
    private static void toastAfter(String toast) throws Exception {
        StandIn.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds a RegisterActivity with the phone extra as SendsmsActivity passes it, and fills in a
     * fixed company name and contact. It returns without waiting, so synchronous validation toasts
     * can be read at once, and callers that need the server's verdict wait themselves.
     */
    private static RegisterActivity register(String account, String password, String again) {
        Intent verified = new Intent().putExtra("phone", "13700000000");
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, verified).setup().get();
        type(r, R.id.ed_zhanhao, account);
        type(r, R.id.ed_qyzhanhao, "新企业");
        type(r, R.id.ed_lianxiren, "刘总");
        type(r, R.id.ed_password, password);
        type(r, R.id.ed_zcpassword, again);
        tap(r.findViewById(R.id.bt_zuce));
        return r;
    }

    /**
     * Pops the next started activity recorded by the shadow and checks its class; the returned
     * intent is used to build that screen with the same extras.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void aNewCompanyRegistersAndItsAdminLogsIn() throws Exception {
        SendsmsActivity sms = Robolectric.buildActivity(SendsmsActivity.class).setup().get();
        // The agreement link opens AgreementActivity without needing a phone number or code.
        sms.findViewById(R.id.register_activity_tv_agreement).performClick();
        next(sms, AgreementActivity.class);
        checkCode(sms, requestCode(sms, "13700000000"));
        // SendsmsActivity finishes once the server accepts the code, and only then is
        // RegisterActivity's intent expected.
        StandIn.waitFor(sms::isFinishing);
        Intent verified = next(sms, RegisterActivity.class);
        assertEquals("13700000000", verified.getStringExtra("phone"));

        RegisterActivity r = register("xinqiye", "abc123", "abc123");
        StandIn.waitFor(r::isFinishing);
        RegistersuccessActivity done = Robolectric.buildActivity(RegistersuccessActivity.class,
                next(r, RegistersuccessActivity.class)).setup().get();
        // Both values must arrive through the intent from RegisterActivity, since this screen is
        // built from nothing else.
        assertEquals("13700000000", ((TextView) done.findViewById(R.id.tv_gezh)).getText().toString());
        assertEquals("xinqiye", ((TextView) done.findViewById(R.id.tv_qiyezh)).getText().toString());
        tap(done.findViewById(R.id.bt_zusuccess));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(done, LoginActivity.class)).setup().get();
        // Only the account is typed; no password field is filled before the login button is
        // pressed.
        type(login, R.id.zhanghao_edit, "13700000000");
        tap(login.findViewById(R.id.login_btn));
        StandIn.waitFor(login::isFinishing);
        next(login, MainActivity.class);
        // The contact name entered in register() is expected to be saved under the "cph"
        // preference key after login.
        assertEquals("刘总", login.getSharedPreferences(Setting.CONFIG, 0).getString("cph", null));

        // the admin adds an employee into the company's first department, on a purchased seat
        server.store.find("companies", "account", "xinqiye").put("seats", 1); // this test's own purchase
        AddrenyuanActivity add = Robolectric.setupActivity(AddrenyuanActivity.class);
        // The department spinner gets its adapter only after the departments arrive from the
        // server, and the add needs a selected department.
        StandIn.waitFor(() -> ((Spinner) add.findViewById(R.id.spinner_bm)).getAdapter() != null);
        type(add, R.id.et_oaname, "吴九");
        type(add, R.id.et_oaphone, "13700000009");
        tap(add.findViewById(R.id.bt_oaadd));
        toastAfter("添加成功");
        assertEquals("管理部", server.store.user("13700000009").getString("dept"));
        Login1Activity employee = Robolectric.buildActivity(Login1Activity.class).setup().get();
        type(employee, R.id.zhanghao_edit, "13700000009");
        tap(employee.findViewById(R.id.login_btn));
        StandIn.waitFor(employee::isFinishing);
        next(employee, Main1Activity.class);
    }

    /**
     * Empty-phone checks toast at once, before any request, so they are asserted without waiting;
     * the taken number is refused only after a round trip.
     */
    @Test
    public void aCodeNeedsANumberThatHasNoAccountYet() throws Exception {
        SendsmsActivity sms = Robolectric.buildActivity(SendsmsActivity.class).setup().get();
        sms.findViewById(R.id.register_activity_b_get_code).performClick();
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
        checkCode(sms, "123456");
        assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
        type(sms, R.id.register_activity_et_account, "13800000000");
        sms.findViewById(R.id.register_activity_b_get_code).performClick();
        toastAfter("该手机已存在!");
    }

    @Test
    public void aWrongOrExpiredCodeIsRefused() throws Exception {
        SendsmsActivity sms = Robolectric.buildActivity(SendsmsActivity.class).setup().get();
        String code = requestCode(sms, "13700000000");
        // Appending a digit makes a string that cannot equal the code that was sent.
        checkCode(sms, code + "0");
        toastAfter("验证码错误！");
        // Moves the server's clock six minutes ahead, so the correct code is checked after its
        // validity window; this passes only if that window is shorter than six minutes.
        AccountEndpoints.clock = Clock.offset(AccountEndpoints.clock, Duration.ofMinutes(6));
        checkCode(sms, code);
        toastAfter("验证码超时！");
    }

    @Test
    public void passwordsMustBeLongEnoughAndMatch() {
        register("xinqiye", "abc12", "abc12");
        assertEquals("你输入的密码长度不够！", ShadowToast.getTextOfLatestToast());
        register("xinqiye", "abc123", "");
        assertEquals("请再次确认密码!", ShadowToast.getTextOfLatestToast());
        register("xinqiye", "abc123", "abc124");
        assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerThatIsNoNumberLeavesTheFormUp() throws Exception {
        // on a phone an exception on any thread ends the app
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] crash = new Throwable[1];
        // Collects any exception thrown on a background thread so the test can assert that none
        // happened, instead of losing it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        boolean[] asked = new boolean[1];
        // Makes the registration endpoint answer with HTML instead of the expected reply, and
        // records that the request arrived.
        server.register("/RegisterServlet", r -> {
            asked[0] = true;
            return "<html>error</html>";
        });
        try {
            RegisterActivity r = register("xinqiye", "abc123", "abc123");
            StandIn.waitFor(() -> asked[0]);
            // asked only proves the request was received, so a short pause lets the app's callback
            // parse the reply and crash if it is going to.
            Thread.sleep(500);
            assertNull(crash[0]);
            assertFalse(r.isFinishing());
        } finally {
            // Restored in finally so a failed assertion cannot leave the collecting handler
            // installed for later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aTakenAccountIsRefused() throws Exception {
        RegisterActivity r = register("demo", "abc123", "abc123");
        toastAfter("该用户名已注册！");
        // One row for "demo" proves the refused registration added no second company with that
        // account.
        assertEquals(1, server.store.where("companies", "account", "demo").size());
    }
}
