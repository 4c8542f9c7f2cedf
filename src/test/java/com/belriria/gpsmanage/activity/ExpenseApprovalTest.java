package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanager.util.Setting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExpenseApprovalTest extends ApprovalScreens {

    @Test
    public void dailyClaimIsApprovedByAdminAndMovesToApproved() throws Exception {
        login(EMPLOYEE, 1);
        // Employee login; the daily-cost entry of the kind chooser opens FysbActivity.
        FysbActivity form = through(open(FyxzActivity.class), R.id.linear_rcfy, FysbActivity.class);
        type(form, R.id.fysb_fyje, "120");
        type(form, R.id.fysb_sm, "请客户吃饭");
        submit(form, R.id.fysb_tj, "申请成功!");

        MoneyActivity money = adminHub(R.id.linear_fysp, MoneyActivity.class);
        FydspActivity pending = through(money, R.id.linear_dsp, FydspActivity.class);
        StandIn.waitFor(() -> pending.listfy.size() == 1);
        // Only the end of the row is compared: kind, type with amount, and note, each closed by
        // '|'.
        assertTrue(row(pending.list_dsp, 1).endsWith("|日常费用| 餐饮费 : 120|请客户吃饭|"));

        decideFirst(pending, pending.list_dsp, SpfyActivity.class, R.id.fy_radio0, R.id.fy_spbz, "同意", R.id.fy_qr);
        FyypzActivity approved = through(money, R.id.linear_ypz, FyypzActivity.class);
        StandIn.waitFor(() -> approved.listfy.size() == 1);
    }

    @Test
    public void tripClaimNeedsOneOfMyApprovedTripsAndANote() throws Exception {
        // Only this employee's approved trips (ispass 1) are offered, so the pending trip is left
        // out and the picker shows two.
        trip("上海", "1");
        trip("北京", "1");
        trip("上海", "0");
        login(EMPLOYEE, 1);
        Fysb1Activity form = through(open(FyxzActivity.class), R.id.linear_ccfy, Fysb1Activity.class);
        // Submitting before a trip is chosen is refused first.
        touch(form, R.id.fysb_tj);
        toast("请选择出差记录！");

        form.findViewById(R.id.ccjl).performClick();
        glccActivity picker = follow(form, glccActivity.class);
        ListView trips = (ListView) picker.findViewById(R.id.list_chuchai);
        StandIn.waitFor(() -> trips.getAdapter() != null && trips.getCount() == 2);
        type(picker, R.id.chuchai_search, "上海");
        picker.findViewById(R.id.serach_chuchai).performClick();
        StandIn.waitFor(() -> trips.getCount() == 1);
        // Searching by destination leaves only the one approved trip to that place.
        assertEquals("1|2025-04-01|上海|", row(trips, 0));
        trips.performItemClick(null, 0, 0);
        // Robolectric does not route the picker's result, so it is handed to the form by hand;
        // this fills ccjl with the destination.
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        assertEquals("上海", ((TextView) form.findViewById(R.id.ccjl)).getText().toString());

        touch(form, R.id.fysb_tj);
        toast("说明内容不能为空！");
        type(form, R.id.fysb_zsfy, "300");
        type(form, R.id.fysb_sm, "出差住宿");
        submit(form, R.id.fysb_tj, "申请成功!");

        login(ADMIN, 0);
        FydspActivity pending = open(FydspActivity.class);
        StandIn.waitFor(() -> pending.listfy.size() == 1);
        assertTrue(row(pending.list_dsp, 1).endsWith("|出差费用|出差地点：上海\n住宿费用：300|出差住宿|"));
    }

    @Test
    public void pendingClaimsComeTenAPageAndReloadFromTheFirst() throws Exception {
        // Eleven pending claims: a first page of ten and one more on page 2.
        claims(11, "0");
        login(ADMIN, 0);
        FydspActivity pending = open(FydspActivity.class);
        // The pending list reports a failed page with its own message.
        nextPageAfterAFailure("/uMCostServlet", pending.list_dsp, () -> pending.listfy.size(), "网络无数据，请重试！");
        // The claims come newest first: the eleventh row is claim 1, and after the reload the
        // first row is claim 11.
        assertTrue(row(pending.list_dsp, 11).endsWith("| 办公费 : 1|说明1|"));
        loadMore(pending.list_dsp);
        // Pulling up past the last page only reports that there is no more data.
        toast("无更多数据");

        // back from the decision screen of a row on page 2: the list starts again at page 1
        pending.list_dsp.performItemClick(null, 11, 0);
        Intent decision = shadowOf(pending).getNextStartedActivity();
        assertEquals("说明1", decision.getStringExtra("sqsm"));
        shadowOf(pending).receiveResult(decision, 0, new Intent());
        assertEquals(pending.list_dsp.getAdapter().getCount(), pending.list_dsp.getCount()); // told of the cleared rows
        // Reloading returns to a first page of ten.
        StandIn.waitFor(() -> pending.listfy.size() == 10);
        assertEquals("说明11", pending.listfy.get(0).getSqsm());
    }

    @Test
    public void rejectedClaimsAskAgainForAPageThatFailed() throws Exception {
        // ispass 2 puts all eleven claims among the rejected; that list reports a failed page with
        // the default network notice.
        claims(11, "2");
        login(ADMIN, 0);
        FywpzActivity rejected = open(FywpzActivity.class);
        nextPageAfterAFailure("/uMCostServlet", rejected.list_wpz, () -> rejected.listfy.size());
    }

    @Test
    public void decisionThatCannotReachTheServerSaysSo() throws Exception {
        claims(1, "0");
        login(ADMIN, 0);
        FydspActivity pending = open(FydspActivity.class);
        StandIn.waitFor(() -> pending.listfy.size() == 1);
        // Position 1 is the single claim.
        pending.list_dsp.performItemClick(null, 1, 0);
        SpfyActivity screen = follow(pending, SpfyActivity.class);
        decideWithTheNetworkDown(screen, R.id.fy_qr);
        // The progress dialog must close even when the request fails.
        assertFalse(screen.progress_alertDialog.isShowing());
    }

    @Test
    public void tripPickerShowsOnlyItsLatestLoadAndSaysWhenOffline() throws Exception {
        trip("上海", "1");
        trip("北京", "1");
        StandInServer.Servlet trips = server.servlet("/travelServlet");
        // Wraps the saved servlet. The first load, with an empty address, is slowed so it can be
        // cancelled while still running; searches go straight through.
        server.register("/travelServlet", r -> {
            if (r.get("address").isEmpty()) {
                Thread.sleep(500); // a slow first load, which the user cancels
            }
            return trips.handle(r);
        });
        login(EMPLOYEE, 1);
        Fysb1Activity form = through(open(FyxzActivity.class), R.id.linear_ccfy, Fysb1Activity.class);
        form.findViewById(R.id.ccjl).performClick();
        glccActivity picker = follow(form, glccActivity.class);
        // The progress dialog's positive button cancels the first load.
        picker.progressdialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(picker, R.id.chuchai_search, "上海");
        picker.findViewById(R.id.serach_chuchai).performClick();
        StandIn.waitFor(() -> !picker.progressdialog.isShowing()); // the cancelled load adds nothing
        ListView list = (ListView) picker.findViewById(R.id.list_chuchai);
        // Only the search result is listed; the late reply to the cancelled load was dropped.
        assertEquals(1, list.getCount());

        Setting.sys_ip = "http://127.0.0.1:1/ReceivePro"; // no server answers
        picker.findViewById(R.id.serach_chuchai).performClick();
        toast("\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u91cd\u8bd5");
        // The progress dialog must close after the failed search as well.
        assertFalse(picker.progressdialog.isShowing());
    }

    private void claims(int n, String ispass) throws Exception {
        for (int i = 1; i <= n; i++) {
            // Each claim carries its index in amount and note, so page order can be checked by
            // note.
            server.store.insert("costs", new JSONObject().put("phone", EMPLOYEE).put("compid", "1").put("lx", "0")
                    .put("leixing", " 办公费").put("money", "" + i).put("explain", "说明" + i)
                    .put("reportTime", "2025-03-05 10:00:00").put("ispass", ispass));
        }
    }

    private void trip(String to, String ispass) throws Exception {
        // Every trip has the same start place and dates; only the destination and ispass vary.
        server.store.insert("trips", new JSONObject().put("phone", EMPLOYEE).put("compid", "1")
                .put("startTime", "2025-04-01").put("backTime", "2025-04-03").put("startPlace", "北京")
                .put("travelPalce", to).put("money", "2000").put("explain", "").put("ispass", ispass));
    }
}
