/*
 * Checks the employee's attendance tab on Main1Activity, covering clock-in and clock-out, against
 * attendance endpoints whose time is pinned by at. Each punch taps a button and waits until the
 * label no longer shows the in-progress text. It then returns the label's final text, which ends
 * with the verdict. Tests cover an on-time clock-in stored with date, time, status and
 * coordinates, a second clock-in that keeps the first, and late, outside-window and non-workday
 * punches. They also cover an HTML error page read as a failure. realClock puts the system clock
 * back after each test because AttendanceEndpoints.clock is a static field shared by all tests.
 */
package com.belriria.gpsmanage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.belriria.gpsmanage.OnPhone;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanage.activity.Main1Activity;
import com.belriria.gpsmanager.util.Setting;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AttendanceEndpoints;

/** The employee's attendance tab, the first of the employee's main screen. */
@RunWith(RobolectricTestRunner.class)
public class KaoqinFragmentTest extends OnPhone {
    private Main1Activity main;

    @Before
    public void openTheTab() {
        // Settings must be in place before Main1Activity is built.
        Setting.SetSystemHaveSettingZHorBJH("13900000000", 300, "张三", "1", 1);
        main = Robolectric.buildActivity(Main1Activity.class).setup().get();
    }

    @After
    public void realClock() {
        AttendanceEndpoints.clock = Clock.systemDefaultZone();
    }

    /** The stand-in's time: March 2024, the 4th a Monday, the 9th a Saturday. */
    public static void at(int day, int hour, int minute) {
        ZoneId zone = ZoneId.systemDefault();
        // Clock.fixed pins every reading of AttendanceEndpoints.clock to this local time in the
        // default zone, so at(4, 8, 55) means 08:55 on day 4.
        AttendanceEndpoints.clock = Clock.fixed(LocalDateTime.of(2024, 3, day, hour, minute).atZone(zone).toInstant(), zone);
    }

    private String punch(int button, int label) throws Exception {
        // tap is inherited from OnPhone.
        tap(main.findViewById(button));
        TextView result = (TextView) main.findViewById(label);
        // The label shows an in-progress text while the request runs; the wait ends on whatever
        // replaces it, success or failure.
        StandIn.waitFor(() -> !result.getText().toString().contains("正在打卡"));
        return result.getText().toString();
    }

    @Test
    public void clockInOnTimeRecordsThePunchWithItsPlace() throws Exception {
        at(4, 8, 55);
        assertTrue(punch(R.id.linear_kaoqin, R.id.sb_time).endsWith("打卡成功"));

        List<JSONObject> kq = server.store.table("kq");
        assertEquals(1, kq.size());
        JSONObject row = kq.get(0);
        assertEquals("2024-03-04", row.getString("date"));
        assertEquals("08:55:00", row.getString("time"));
        // An on-time clock-in gets the tick status; the late case below expects a different mark.
        assertEquals("√", row.getString("status"));
        // The punch carries the phone's location, the same point the tab then marks on its map.
        assertEquals(39.908, row.getDouble("lat"), 1e-6);
        assertEquals(116.397, row.getDouble("lng"), 1e-6);
        MapView map = (MapView) main.findViewById(R.id.map);
        assertEquals(39.908, map.getMap().getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);

        // a later clock-in the same day keeps the day's first
        at(4, 9, 26);
        assertTrue(punch(R.id.linear_kaoqin, R.id.sb_time).endsWith("打卡成功"));
        // Still one row with the earlier time, so the second clock-in of the day was not stored
        // over the first.
        assertEquals(1, kq.size());
        assertEquals("08:55:00", kq.get(0).getString("time"));
    }

    @Test
    public void punchRulesLateOutsideTheWindowAndNotAWorkday() throws Exception {
        // At 09:20 the clock-in still succeeds, but it is marked late.
        at(4, 9, 20);
        assertTrue(punch(R.id.linear_kaoqin, R.id.sb_time).endsWith("您迟到了"));
        assertEquals("迟", server.store.table("kq").get(0).getString("status"));
        // 07:30 is outside the clock-in window and 17:00 outside the clock-out window; neither
        // adds a row, as the final count shows.
        at(4, 7, 30);
        assertTrue(punch(R.id.linear_kaoqin, R.id.sb_time).endsWith("不在打卡时间内"));
        at(4, 17, 0);
        assertTrue(punch(R.id.linear_xbkao, R.id.xb_time).endsWith("不在打卡时间内"));
        // Day 9 is a Saturday, so the punch is refused as not a workday.
        at(9, 8, 55);
        assertTrue(punch(R.id.linear_kaoqin, R.id.sb_time).endsWith("今天不是工作日"));
        at(4, 18, 30);
        assertTrue(punch(R.id.linear_xbkao, R.id.xb_time).endsWith("打卡成功"));
        // Only the late clock-in and the 18:30 clock-out were stored.
        assertEquals(2, server.store.table("kq").size());
    }

    @Test
    public void aPunchAnsweredWithAnErrorPageFails() throws Exception {
        // An HTML page in place of the expected answer is read as a failed punch.
        server.register("/kaoQinsb", r -> "<html>error</html>");
        assertTrue(punch(R.id.linear_kaoqin, R.id.sb_time).endsWith("打卡失败，请重试"));
    }
}
