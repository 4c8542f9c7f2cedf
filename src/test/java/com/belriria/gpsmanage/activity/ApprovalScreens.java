/*
 * Base class of the approval tests. Before each test it starts a seeded server and adds an admin
 * of company 1; after each test it stops the server. Helpers log in as the employee (apptype 1) or
 * the admin (apptype 0), open screens and follow the intents they start, press views with real
 * touch events, fill text fields and date pickers, read list rows as the adapter draws them, and
 * wait for toasts and dialogs. decideFirst and nextPageAfterAFailure chain these into the flows
 * the subclasses share: deciding a pending request, and loading the next page after a server
 * failure.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanager.util.RefreshListView;
import com.belriria.gpsmanager.util.Setting;

import java.time.Duration;
import java.util.function.IntSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Shared steps of the approval tests: an employee and a second (non-demo) admin of company 1. */
abstract class ApprovalScreens {
    static final String EMPLOYEE = "13900000000";
    static final String ADMIN = "13700000000";
    StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.start();
        // Added before every test because the store is seeded afresh each time. The admin role and
        // compid 1 place this user in the employee's company.
        server.store.table("users").add(new JSONObject().put("phone", ADMIN).put("name", "刘主管")
                .put("role", "admin").put("compid", "1").put("dept", "管理部"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void login(String phone, int apptype) {
        Setting.SetSystemHaveSettingZHorBJH(phone, "", apptype);
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The screen the activity started last, opened as the app would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Consumes the next recorded start, fails unless it targets the expected class, and builds
        // the screen with that intent so its extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Press and release, as the screens act on their own touch listeners. */
    static void touch(Activity a, int id) {
        View v = a.findViewById(id);
        // Both events share the down time t. The up event comes 50 ms later at (1,1), inside the
        // view, so listeners that act on ACTION_UP see a complete tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Touches an entry and opens the screen it starts. */
    static <T extends Activity> T through(Activity a, int id, Class<T> screen) {
        touch(a, id);
        return follow(a, screen);
    }

    /** Submits a request form and sees it accepted and closed. */
    static void submit(Activity form, int button, String accepted) throws InterruptedException {
        touch(form, button);
        toast(accepted);
        // isFinishing shows that the form closed itself after the accepted toast.
        assertEquals(true, form.isFinishing());
    }

    /** The admin's approvals hub (from CheckActivity) for one kind of request. */
    static <T extends Activity> T adminHub(int entry, Class<T> hub) {
        login(ADMIN, 0);
        return through(open(CheckActivity.class), entry, hub);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void pickDate(Activity a, int id, int year, int month, int day) {
        a.findViewById(id).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so callers pass 1–12 and, for example, 4 becomes 3.
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date listener post the picked date to the field before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void toast(String text) throws InterruptedException {
        StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The filled-in texts of one list row as the adapter draws it (position as the list counts it). */
    static String row(ListView list, int position) {
        StringBuilder s = new StringBuilder();
        // A fresh row view is inflated for the position, so the list does not need to be laid out
        // to be read.
        texts(list.getAdapter().getView(position, null, list), s);
        return s.toString();
    }

    private static void texts(View v, StringBuilder s) {
        // Only text views that have an id are appended, each followed by '|'. Views showing A and
        // B give "A|B|", and labels without an id are left out.
        if (v instanceof TextView && v.getId() != View.NO_ID) {
            s.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), s);
            }
        }
    }

    /** Scrolled to the bottom and let go: the list asks for more. */
    static void loadMore(RefreshListView list) {
        // Reports the last item as visible, then the idle state, which the list takes as being let
        // go at the bottom.
        list.onScroll(list, 0, list.getCount(), list.getCount());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Opens the first pending row's decision screen, picks the radio, writes the remark, confirms,
     * waits out the delayed request and closes the "done" dialog; back in the list, which reloads,
     * nothing is pending any more.
     */
    static void decideFirst(Activity list, ListView rows, Class<? extends Activity> screenClass, int radio,
            int remark, String text, int confirm) throws InterruptedException {
        // Position 1 is the first request row; position 0 is the list's own first item.
        rows.performItemClick(null, 1, 0);
        Activity screen = follow(list, screenClass);
        screen.findViewById(radio).performClick();
        type(screen, remark, text);
        touch(screen, confirm);
        // The first dialog asks for confirmation, and its positive button sends the decision.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> {
            // The request is sent after a delay, so each round moves the clock on 200 ms until the
            // done message appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return dialogMessage().contains("审批完成!");
        });
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, screen.isFinishing());
        // Robolectric does not pass results between activities. Handing the screen's result to the
        // list by hand is what makes the list reload.
        shadowOf(list).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        // After the reload nothing is pending, so the list reports that there is no data.
        toast("该账号无对应数据！");
    }

    /**
     * A list showing its first ten rows asks for the next page and the server fails (404): the user
     * is told, and pulling up again, once the server is back, brings that page.
     */
    void nextPageAfterAFailure(String path, RefreshListView list, IntSupplier rows) throws InterruptedException {
        nextPageAfterAFailure(path, list, rows, "网络连接错误！");
    }

    void nextPageAfterAFailure(String path, RefreshListView list, IntSupplier rows, String notice)
            throws InterruptedException {
        // Ten rows means the first page has arrived, so the failure hits the second page.
        StandIn.waitFor(() -> rows.getAsInt() == 10);
        StandInServer.Servlet servlet = server.servlet(path);
        // The original servlet is kept aside; a servlet that returns null makes the server answer
        // with the failure the list must report.
        server.register(path, r -> null);
        // Clears earlier toasts so the wait can only match the notice from this failure.
        ShadowToast.reset();
        loadMore(list);
        toast(notice);
        // With the servlet restored, each round of the wait pulls up again until the eleventh row
        // arrives, because one request may still fail or be in flight.
        server.register(path, servlet);
        StandIn.waitFor(() -> {
            if (rows.getAsInt() == 11) {
                return true;
            }
            loadMore(list);
            return false;
        });
    }

    /** The network is down when the decision is sent: the wait ends in the network failure notice. */
    static void decideWithTheNetworkDown(Activity screen, int confirm) throws InterruptedException {
        // Nothing normally listens on port 1 of localhost, so the connection fails at once.
        Setting.sys_ip = "http://127.0.0.1:1/ReceivePro";
        touch(screen, confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return dialogMessage().equals("网络无数据，请重试!");
        });
    }
}
