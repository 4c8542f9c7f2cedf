/*
 * Opens KqsjActivity for phone 13900000000 and checks that it shows company 1's kqsz row: the
 * working days, the start and end times, and the punch window around each.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.belriria.gpsmanage.OnPhone;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanager.util.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class KqsjActivityTest extends OnPhone {
    @Test
    public void showsTheCompanySchedule() throws Exception {
        // workday is a comma-ended list of day numbers. "0,6," shows as 周日 周六, so 0 is Sunday and
        // 6 is Saturday.
        server.store.find("kqsz", "compid", "1").put("workday", "0,6,");
        Setting.Sys_BenJiHao = "13900000000";
        KqsjActivity activity = Robolectric.buildActivity(KqsjActivity.class).setup().get();
        TextView days = (TextView) activity.findViewById(R.id.tv_work_day);

        // The text fills in after an asynchronous load, so the check waits for it.
        StandIn.waitFor(() -> days.getText().length() > 0);

        assertEquals("周日 周六", days.getText().toString());
        assertEquals("09:00", ((TextView) activity.findViewById(R.id.tv_sbsj)).getText().toString());
        assertEquals("08:00~10:00", ((TextView) activity.findViewById(R.id.tv_sbdksj)).getText().toString());
        assertEquals("18:00", ((TextView) activity.findViewById(R.id.tv_xbsj)).getText().toString());
        assertEquals("18:00~21:00", ((TextView) activity.findViewById(R.id.tv_xbdksj)).getText().toString());
    }
}
