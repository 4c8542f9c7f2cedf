/*
 * Opens KqszActivity as the admin and checks three things: it loads company 1's kqsz row, it saves
 * edited values back to that row, and it refuses to save an empty working-day list. The @Before
 * step waits until the working-day button shows the five days from the stored "1,2,3,4,5,", so
 * every test starts after the load has finished.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.belriria.gpsmanage.OnPhone;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanager.util.Setting;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class KqszActivityTest extends OnPhone {
    private KqszActivity activity;

    @Before
    public void openTheSettings() throws Exception {
        Setting.SetSystemHaveSettingZHorBJH("13800000000", "王经理", 0);
        activity = Robolectric.buildActivity(KqszActivity.class).setup().get();
        Button days = (Button) activity.findViewById(R.id.btn_gzr);
        StandIn.waitFor(() -> days.getText().toString().equals("周一 周二 周三 周四 周五"));
    }

    @Test
    public void loadsTheCompanySettingsAndSavesChanges() throws Exception {
        assertEquals("09:00", ((TextView) activity.findViewById(R.id.spinne_sbsj)).getText().toString());
        // Position 1 is the stored mode before the edit; selecting 0 is saved as attmodel 0.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinne_kqms)).getSelectedItemPosition());
        ((Spinner) activity.findViewById(R.id.spinne_kqms)).setSelection(0);
        ((Spinner) activity.findViewById(R.id.spinne_sbjg)).setSelection(1);
        ((TextView) activity.findViewById(R.id.spinne_sbsj)).setText("08:30");
        // Runs the spinners' selection callbacks on the main thread before the save reads them.
        shadowOf(Looper.getMainLooper()).idle();

        tap(activity.findViewById(R.id.zhsz_bc));
        StandIn.waitFor(() -> activity.isFinishing());

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JSONObject kqsz = server.store.find("kqsz", "compid", "1");
        assertEquals(0, kqsz.getInt("attmodel"));
        // Interval spinner position 1 is saved as uptime 600.
        assertEquals(600, kqsz.getInt("uptime"));
        assertEquals("08:30", kqsz.getString("startworktime"));
        // The working days were not touched, so the stored list is written back unchanged.
        assertEquals("1,2,3,4,5,", kqsz.getString("workday"));
    }

    @Test
    public void aCompanyWithNoWorkdaysSavedStillLoadsItsSettings() throws Exception {
        // The workday is emptied after the @Before activity has already loaded, so a second
        // activity is built to read the change.
        server.store.find("kqsz", "compid", "1").put("workday", "");
        KqszActivity none = Robolectric.buildActivity(KqszActivity.class).setup().get();
        TextView start = (TextView) none.findViewById(R.id.spinne_sbsj);
        StandIn.waitFor(() -> start.getText().toString().equals("09:00"));
        // No days leaves the button label empty while the times still load.
        assertEquals("", ((Button) none.findViewById(R.id.btn_gzr)).getText().toString());
    }

    @Test
    public void anEmptyWorkdayListIsRefused() throws Exception {
        // Confirming the day dialog without ticking any day puts 你还没有选! on the button.
        activity.findViewById(R.id.btn_gzr).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你还没有选!", ((Button) activity.findViewById(R.id.btn_gzr)).getText().toString());

        // The save then stops at the empty-list check: a toast appears, the activity stays open
        // and the stored list keeps its five days.
        tap(activity.findViewById(R.id.zhsz_bc));

        assertEquals("工作日不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        assertEquals("1,2,3,4,5,", server.store.find("kqsz", "compid", "1").getString("workday"));
    }
}
