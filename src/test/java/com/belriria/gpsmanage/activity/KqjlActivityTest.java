/*
 * Seeds one day of attendance rows and a leave, opens KqjlActivity as the admin and picks that day
 * in its date dialog. It checks the day's counts and per-person status rows, then opens the first
 * row's KqxqActivity detail from the intent produced by the list click. punch builds a kq row for
 * company 1 on 2024-03-04 at a fixed place. status reads one text view from a row view that the
 * list's adapter builds fresh.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.gpsmanage.OnPhone;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanager.util.Setting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Geocoder;

@RunWith(RobolectricTestRunner.class)
public class KqjlActivityTest extends OnPhone {
    private static JSONObject punch(String phone, String type, String time, String status) throws Exception {
        return new JSONObject().put("phone", phone).put("compid", "1").put("date", "2024-03-04").put("type", type)
                .put("time", time).put("lat", 39.9).put("lng", 116.4).put("addr", Geocoder.address(39.9, 116.4))
                .put("status", status);
    }

    private static String status(ListView list, int row, int column) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(column)).getText().toString();
    }

    @Test
    public void recordsOfAPickedDayWithLeaveAndOnePersonsPunches() throws Exception {
        // 13900000000 punches type "1" at 08:50 and type "2" at 18:05 with status √; 13900000001
        // has only a type "1" punch, marked 迟.
        server.store.insert("kq", punch("13900000000", "1", "08:50:00", "√"));
        server.store.insert("kq", punch("13900000000", "2", "18:05:00", "√"));
        server.store.insert("kq", punch("13900000001", "1", "09:12:00", "迟"));
        // An approved leave (ispass "1") from 03-03 to 03-05 covers the picked day for a third
        // person, who has no punches.
        server.store.insert("leaves", new JSONObject().put("phone", "13900000002").put("compid", "1")
                .put("type", " 事假").put("startdate", "2024-03-03").put("enddate", "2024-03-05").put("ispass", "1"));
        Setting.SetSystemHaveSettingZHorBJH("13800000000", "王经理", 0);
        KqjlActivity activity = Robolectric.buildActivity(KqjlActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_kqjl);
        // Waits for the list's first load to finish before the date is picked.
        StandIn.waitFor(() -> list.getAdapter() != null);

        activity.findViewById(R.id.time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2024, 2, 4) is 2024-03-04, the day of the seeded
        // rows.
        picker.updateDate(2024, 2, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 1 shows 迟到 only once the picked day's rows have arrived, since the seeded 迟 punch
        // exists only on that day.
        StandIn.waitFor(() -> status(list, 1, R.id.sb_zt).equals("迟到"));

        // The counts agree with the seed: two type "1" punches, one of them late, and one type "2"
        // punch.
        assertEquals("2", ((TextView) activity.findViewById(R.id.sb_1)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.sb_2)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.xb_1)).getText().toString());
        assertEquals("正常", status(list, 0, R.id.sb_zt));
        assertEquals("正常", status(list, 0, R.id.xb_zt));
        assertEquals("迟到", status(list, 1, R.id.sb_zt));
        // 13900000001 has no type "2" punch, so this column stays empty.
        assertEquals("", status(list, 1, R.id.xb_zt));
        assertEquals("请假", status(list, 2, R.id.sb_zt));

        // Row 0 is 13900000000; the click starts the detail screen with the day in the "date"
        // extra.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("2024-03-04", detail.getStringExtra("date"));
        // The detail screen is built from that intent, as the system would start it.
        KqxqActivity kqxq = Robolectric.buildActivity(KqxqActivity.class, detail).setup().get();
        TextView sbtime = (TextView) kqxq.findViewById(R.id.kqxq_sbtime);
        StandIn.waitFor(() -> sbtime.getText().length() > 0);

        // The name and both times come from the two punches of 13900000000.
        assertEquals("张三", ((TextView) kqxq.findViewById(R.id.kqxq_name)).getText().toString());
        assertEquals("08:50:00", sbtime.getText().toString());
        assertEquals(Geocoder.address(39.9, 116.4), ((TextView) kqxq.findViewById(R.id.kqxq_sbaddr)).getText().toString());
        assertEquals("18:05:00", ((TextView) kqxq.findViewById(R.id.kqxq_xbtime)).getText().toString());
    }
}
