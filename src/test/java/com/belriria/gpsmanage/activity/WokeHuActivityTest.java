/*
 * Drives WokeHuActivity under Robolectric against a StandInServer and checks three things about
 * its customer list. Paging gives a first page of five rows, then a page of two, then a toast when
 * no rows remain. A name search replaces the list with the single match, even after paging. A
 * failed page load toasts a network message and can be retried. setUp starts the server and stores
 * the settings before building the activity, then waits for the first page, so every test begins
 * with five rows; tearDown stops the server.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;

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

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WokeHuActivityTest {
    private StandInServer server;
    private WokeHuActivity kehu;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Setting.SetSystemHaveSettingZHorBJH("13900000000", 300, "张三", "1", 1);
        kehu = Robolectric.buildActivity(WokeHuActivity.class).setup().get();
        // Rows arrive asynchronously, so listre is polled until the first page is in rather than
        // read straight after setup.
        StandIn.waitFor(() -> kehu.listre.size() == 5);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myCustomersPageOnUntilTheLastPage() throws Exception {
        assertEquals("北京华联商贸有限公司", kehu.listre.get(0).getCompany());
        kehu.onLoadingMore();
        StandIn.waitFor(() -> kehu.listre.size() == 7);
        assertEquals("卫先生", kehu.listre.get(6).getKehuname());
        assertEquals("北京市通州区新华大街3号", kehu.listre.get(6).getLoction());
        // A third request finds nothing past the seventh row, so the activity only toasts and the
        // list stays at seven.
        kehu.onLoadingMore();
        ReportActivityTest.toasted("无更多数据");
    }

    @Test
    public void searchNeedsANameAndFindsTheCustomerFromAnyPage() throws Exception {
        // With the search box empty the click is refused with a toast asking for a name.
        kehu.findViewById(R.id.btn_sousuo).performClick();
        ReportActivityTest.toasted("请输入要查找的姓名");
        kehu.onLoadingMore();
        StandIn.waitFor(() -> kehu.listre.size() == 7);
        ((EditText) kehu.findViewById(R.id.edit_sousuo)).setText("钱医生");
        kehu.findViewById(R.id.btn_sousuo).performClick();
        // The search result replaces the seven paged rows, so the size drops to one.
        StandIn.waitFor(() -> kehu.listre.size() == 1);
        assertEquals("天坛医疗器械", kehu.listre.get(0).getCompany());
        assertEquals("13700000003", kehu.listre.get(0).getTel());
    }

    @Test
    public void aPageThatFailsToLoadIsAskedForAgain() throws Exception {
        // The real handler is kept so it can be put back; the handler returning null makes the
        // next page request fail.
        StandInServer.Servlet customers = server.servlet("/uMSelectkhxxServlet");
        server.register("/uMSelectkhxxServlet", r -> null);
        kehu.onLoadingMore();
        ReportActivityTest.toasted("网络不稳定，请重试！");
        server.register("/uMSelectkhxxServlet", customers);
        // The list grows from five to seven, so the failed attempt did not move the page on; had
        // it done so, this request would find nothing and only toast.
        kehu.onLoadingMore();
        StandIn.waitFor(() -> kehu.listre.size() == 7);
    }
}
