/*
 * Covers the business-trip request flow using screens and helpers from ApprovalScreens. An
 * employee fills CcActivity and submits it. The admin goes through the TransActivity hub to the
 * pending list, rejects the request, and finds it under the rejected list, with the stored trip's
 * ispass set to "2". Other tests cover the order of the form's field checks, asking for a list
 * page again after a failed load on each of the three lists, and a decision sent while the network
 * is down.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripApprovalTest extends ApprovalScreens {

    @Test
    public void tripAskedByEmployeeIsRejectedByAdminAndMovesToRejected() throws Exception {
        login(EMPLOYEE, 1);
        CcActivity form = open(CcActivity.class);
        type(form, R.id.cc_cfdd, "北京");
        type(form, R.id.cc_ccdd, "上海");
        type(form, R.id.cc_ccys, "2000");
        type(form, R.id.cc_sm, "拜访客户");
        pickDate(form, R.id.cc_one, 2025, 4, 1);
        pickDate(form, R.id.cc_two, 2025, 4, 3);
        submit(form, R.id.cc_tj, "申请成功!");

        TransActivity trans = adminHub(R.id.linear_ccsp, TransActivity.class);
        CcdspActivity pending = through(trans, R.id.linear_dsp, CcdspActivity.class);
        StandIn.waitFor(() -> pending.listcc.size() == 1);
        // The row's texts are joined with "|": department and name, date range, from and to
        // places, budget, and explanation.
        assertEquals("销售部-张三|2025-04-01~2025-04-03|北京~上海|2000|拜访客户|", row(pending.list_dsp, 1));

        // The first pending row is opened in SpccActivity, the cc_radio1 choice is made with a
        // remark, and cc_qr confirms.
        decideFirst(pending, pending.list_dsp, SpccActivity.class, R.id.cc_radio1, R.id.cc_spbz, "预算过高",
                R.id.cc_qr);
        CcwpzActivity rejected = through(trans, R.id.linear_wpz, CcwpzActivity.class);
        StandIn.waitFor(() -> rejected.listcc.size() == 1);
        // The rejected list shows the row, and the stored trip must carry ispass "2".
        assertEquals("2", server.store.find("trips", "phone", EMPLOYEE).getString("ispass"));
    }

    @Test
    public void tripFormNamesTheFirstMissingField() throws Exception {
        login(EMPLOYEE, 1);
        CcActivity form = open(CcActivity.class);
        // Submitting an empty form; each toast names the first field still missing, in screen
        // order, ending with the return date.
        touch(form, R.id.cc_tj);
        toast("请输入出发地点！");
        type(form, R.id.cc_cfdd, "北京");
        touch(form, R.id.cc_tj);
        toast("请输入出差地点！");
        type(form, R.id.cc_ccdd, "上海");
        touch(form, R.id.cc_tj);
        toast("请输入出差预算！");
        type(form, R.id.cc_ccys, "2000");
        touch(form, R.id.cc_tj);
        toast("请选择出发日期！");
        pickDate(form, R.id.cc_one, 2025, 4, 1);
        touch(form, R.id.cc_tj);
        toast("请选择返回日期！");
        // None of the refused submissions may have stored a trip.
        assertEquals(0, server.store.table("trips").size());
    }

    @Test
    public void tripListPageThatFailsToLoadIsAskedForAgain() throws Exception {
        // Eleven trips for each ispass value "0", "1" and "2" give each of the three lists enough
        // rows to page through.
        for (String ispass : new String[] {"0", "1", "2"}) {
            for (int i = 0; i < 11; i++) {
                server.store.insert("trips", new JSONObject().put("phone", EMPLOYEE).put("compid", "1")
                        .put("startTime", "2025-04-01").put("backTime", "2025-04-03").put("startPlace", "北京")
                        .put("travelPalce", "上海").put("money", "2000").put("explain", "").put("ispass", ispass));
            }
        }
        login(ADMIN, 0);
        CcdspActivity pending = open(CcdspActivity.class);
        // The same check runs on each list, with that list's own ListView and row count read
        // through a lambda.
        nextPageAfterAFailure("/uMTravelServlet", pending.list_dsp, () -> pending.listcc.size());
        CcypzActivity approved = open(CcypzActivity.class);
        nextPageAfterAFailure("/uMTravelServlet", approved.list_ypz, () -> approved.listcc.size());
        CcwpzActivity rejected = open(CcwpzActivity.class);
        nextPageAfterAFailure("/uMTravelServlet", rejected.list_wpz, () -> rejected.listcc.size());
    }

    @Test
    public void decisionThatCannotBeSentIsReported() throws Exception {
        login(ADMIN, 0);
        SpccActivity spcc = open(SpccActivity.class);
        decideWithTheNetworkDown(spcc, R.id.cc_qr);
        // After the failed send, the progress dialog must be closed rather than left over the
        // screen.
        assertFalse(spcc.progress_alertDialog.isShowing());
    }
}
