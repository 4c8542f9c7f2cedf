/*
 * Runs the leave flow through the ApprovalScreens helpers. An employee fills QjglActivity, the
 * admin approves the request from the pending list and finds it in the approved list, and the
 * server's leaves row records the decision. Other tests cover the form's date checks, the demo
 * admin's refusal, paging of the three lists through /uMQingJiaServlet, and a decision sent while
 * the network is down.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Spinner;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaveApprovalTest extends ApprovalScreens {

    @Test
    public void leaveAskedByEmployeeIsApprovedByAdminAndMovesToApproved() throws Exception {
        login(EMPLOYEE, 1);
        QjglActivity form = open(QjglActivity.class);
        ((Spinner) form.findViewById(R.id.qjgl_qjlx)).setSelection(1);
        // pickDate takes a 1-based month: (2025, 3, 5) shows as 2025-03-05 in the pending row
        // below.
        pickDate(form, R.id.qjgl_two, 2025, 3, 5);
        pickDate(form, R.id.qjgl_three, 2025, 3, 7);
        submit(form, R.id.qjgl_tj, "请假成功!");

        LeaveActivity leave = adminHub(R.id.linear_qjsp, LeaveActivity.class);
        QjdspActivity pending = through(leave, R.id.linear_dsp, QjdspActivity.class);
        StandIn.waitFor(() -> pending.listjt.size() == 1);
        // Row fields are separated by |: department-name, the type at spinner position 1 (with its
        // leading space), the date range and a whole-day time range.
        assertEquals("销售部-张三| 病假|2025-03-05~2025-03-07|00:00-23:59|", row(pending.list_dsp, 1));

        // Approves the first pending row, with 同意 as the note.
        decideFirst(pending, pending.list_dsp, SpjtActivity.class, R.id.jt_radio0, R.id.jt_spbz, "同意", R.id.jt_qr);
        // A decided row leaves the pending list at once.
        assertEquals(0, pending.listjt.size());

        QjypzActivity approved = through(leave, R.id.linear_ypz, QjypzActivity.class);
        StandIn.waitFor(() -> approved.listjt.size() == 1);
        JSONObject stored = server.store.find("leaves", "phone", EMPLOYEE);
        assertEquals("1", stored.getString("ispass"));
        assertEquals("同意", stored.getString("spbz"));
    }

    @Test
    public void leaveFormWantsBothDatesInOrder() throws Exception {
        login(EMPLOYEE, 1);
        QjglActivity form = open(QjglActivity.class);
        // The checks come in order: a start date first, then an end date after it.
        touch(form, R.id.qjgl_tj);
        toast("请选择开始日期！");
        pickDate(form, R.id.qjgl_three, 2025, 3, 7);
        // Setting an end date with no start date is refused at once, before any submit.
        toast("请设置开始日期！");
        pickDate(form, R.id.qjgl_two, 2025, 3, 5);
        touch(form, R.id.qjgl_tj);
        toast("请选择结束日期！");
        // An end date before the start date is refused and not kept, so the next submit asks for
        // an end date again.
        pickDate(form, R.id.qjgl_three, 2025, 3, 4);
        toast("请设置正确的日期！");
        touch(form, R.id.qjgl_tj);
        toast("请选择结束日期！");
        // None of the attempts stored a leave.
        assertEquals(0, server.store.table("leaves").size());
    }

    @Test
    public void demoAdminMayNotDecide() throws Exception {
        // 13800000000 is the demo admin; deciding is refused with a dialog message rather than a
        // toast.
        login("13800000000", 0);
        SpjtActivity spjt = open(SpjtActivity.class);
        touch(spjt, R.id.jt_qr);
        assertEquals("体验账号无权限审批", dialogMessage());
    }

    @Test
    public void leaveListPageThatFailsToLoadIsAskedForAgain() throws Exception {
        // Eleven leaves for each ispass value, 33 in all, so each of the three lists below has
        // rows to page through.
        for (String ispass : new String[] {"0", "1", "2"}) {
            for (int i = 0; i < 11; i++) {
                server.store.insert("leaves", new JSONObject().put("phone", EMPLOYEE).put("compid", "1")
                        .put("type", " 事假").put("startdate", "2025-03-05").put("enddate", "2025-03-05")
                        .put("ispass", ispass));
            }
        }
        login(ADMIN, 0);
        QjdspActivity pending = open(QjdspActivity.class);
        nextPageAfterAFailure("/uMQingJiaServlet", pending.list_dsp, () -> pending.listjt.size());
        QjypzActivity approved = open(QjypzActivity.class);
        nextPageAfterAFailure("/uMQingJiaServlet", approved.list_ypz, () -> approved.listjt.size());
        QjwpzActivity rejected = open(QjwpzActivity.class);
        nextPageAfterAFailure("/uMQingJiaServlet", rejected.list_wpz, () -> rejected.listjt.size());
    }

    @Test
    public void decisionThatCannotBeSentIsReported() throws Exception {
        login(ADMIN, 0);
        SpjtActivity spjt = open(SpjtActivity.class);
        decideWithTheNetworkDown(spjt, R.id.jt_qr);
        // After the failed send, the progress dialog must be dismissed.
        assertFalse(spjt.progress_alertDialog.isShowing());
    }
}
