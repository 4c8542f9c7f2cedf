package com.belriria.gpsmanage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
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
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KaoqinFragmentTest {
    private StandInServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Setting.Sys_BenJiHao = "13900000000";
        LocationManager lm = (LocationManager) Setting.applicationmain.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.908);
        here.setLongitude(116.397);
        shadowOf(lm).simulateLocation(here);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new KaoqinFragment()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @After
    public void tearDown() {
        AttendanceEndpoints.clock = Clock.systemDefaultZone();
        server.stop();
    }

    private static void at(int day, int hour, int minute) {
        // March 2024: the 4th is a Monday, the 9th a Saturday
        ZoneId zone = ZoneId.systemDefault();
        AttendanceEndpoints.clock = Clock.fixed(LocalDateTime.of(2024, 3, day, hour, minute).atZone(zone).toInstant(), zone);
    }

    private String punch(int button, int label) throws Exception {
        View v = activity.findViewById(button);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TextView result = (TextView) activity.findViewById(label);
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
        assertEquals("√", row.getString("status"));
        assertEquals(39.908, row.getDouble("lat"), 1e-6);
        assertEquals(116.397, row.getDouble("lng"), 1e-6);
        MapView map = (MapView) activity.findViewById(R.id.map);
        assertEquals(39.908, map.getMap().getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void punchRulesLateOutsideTheWindowAndNotAWorkday() throws Exception {
        at(4, 9, 20);
        assertTrue(punch(R.id.linear_kaoqin, R.id.sb_time).endsWith("您迟到了"));
        assertEquals("迟", server.store.table("kq").get(0).getString("status"));
        at(4, 7, 30);
        assertTrue(punch(R.id.linear_kaoqin, R.id.sb_time).endsWith("不在打卡时间内"));
        at(4, 17, 0);
        assertTrue(punch(R.id.linear_xbkao, R.id.xb_time).endsWith("不在打卡时间内"));
        at(9, 8, 55);
        assertTrue(punch(R.id.linear_kaoqin, R.id.sb_time).endsWith("今天不是工作日"));
        at(4, 18, 30);
        assertTrue(punch(R.id.linear_xbkao, R.id.xb_time).endsWith("打卡成功"));
        assertEquals(2, server.store.table("kq").size());
    }
}
