/*
 * Tests the paged report list of ReportActivity against a fresh StandIn server per test. setUp
 * stores an account through Setting, builds the activity, and waits for its first page of five
 * rows. The tests then drive paging with onLoadingMore, search by name, and replace the report
 * servlet to simulate a lost answer. tearDown clears the executor override one test installs and
 * stops the server.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.EditText;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanager.util.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    private StandInServer server;
    private ReportActivity report;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Stored before the activity is built, so its first load already runs for this account.
        Setting.SetSystemHaveSettingZHorBJH("13800000000", "王经理", 0);
        report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        StandIn.waitFor(() -> report.listyg.size() == 5);
    }

    @After
    public void tearDown() {
        // Undoes overrideExecutor from aPageThatFailsToLoadKeepsTheRowsShown; otherwise AsyncTasks
        // would keep running inline in later tests.
        ShadowPausedAsyncTask.reset();
        server.stop();
    }

    static void toasted(String text) throws InterruptedException {
        StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pagingAppendsTheNextPageAndStopsAfterTheLast() throws Exception {
        // The second page holds one row, taking the list from five to six; a third request finds
        // nothing and leaves six.
        report.onLoadingMore();
        StandIn.waitFor(() -> report.listyg.size() == 6);
        assertEquals("技术部-赵六", report.listyg.get(0).getYg());
        assertEquals("销售部-张三", report.listyg.get(5).getYg());
        report.onLoadingMore();
        toasted("无更多数据");
        assertEquals(6, report.listyg.size());
    }

    @Test
    public void aPageThatFailsToLoadKeepsTheRowsShown() throws Exception {
        StandInServer.Servlet reports = server.servlet("/uMKhbfServlet");
        // A handler returning null stands for a page the server never answered.
        server.register("/uMKhbfServlet", r -> null);
        // Runs AsyncTask work inline, so idling the main looper finishes the whole load and the
        // assertions need no polling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        report.onLoadingMore();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, report.listyg.size());
        assertEquals("网络连接错误！", ShadowToast.getTextOfLatestToast());
        // Restoring the servlet and getting six rows shows the failed request did not move the
        // page counter past the page it lost.
        server.register("/uMKhbfServlet", reports); // and it is asked for again
        report.onLoadingMore();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, report.listyg.size());
    }

    @Test
    public void searchByNameAfterPagingStartsAtItsFirstPage() throws Exception {
        // With an empty search field the app toasts and sends no request.
        report.findViewById(R.id.btn_so).performClick();
        toasted("请输入要查找的姓名");
        report.onLoadingMore();
        StandIn.waitFor(() -> report.listyg.size() == 6);
        ((EditText) report.findViewById(R.id.edit_search)).setText("赵六");
        report.findViewById(R.id.btn_so).performClick();
        // After paging to six rows, a name search replaces the list with its own first page, here
        // one row, instead of appending to it.
        StandIn.waitFor(() -> report.listyg.size() == 1);
        assertEquals("技术部-赵六", report.listyg.get(0).getYg());
        assertEquals("客户姓名：吴工", report.listyg.get(0).getKhxm());
    }
}
