/*
 * Fills and submits the form in KhbfActivity with a camera photo. It then follows the saved record
 * into the employee's WdbgActivity list and the admin's ReportActivity list, and checks that a
 * submission without a customer name is refused. Setup logs in as employee 13900000000, and the
 * first test switches to the admin login partway through, so the order of its steps matters.
 * takePhoto answers the camera intent directly through the activity's shadow, and hasBitmap tells
 * when an image view has finished loading a picture.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriria.gpsmanage.OnPhone;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanager.util.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KhbfActivityTest extends OnPhone {
    @Before
    public void setUp() throws Exception {
        Setting.SetSystemHaveSettingZHorBJH("13900000000", 300, "张三", "1", 1);
    }

    static boolean hasBitmap(ImageView v) {
        // Returns false for any other drawable type and for a BitmapDrawable without a bitmap, so
        // waiting on it waits for a loaded picture.
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
    }

    /** Takes a photo through the screen's camera button. */
    static void takePhoto(Activity a) {
        a.findViewById(R.id.ImageView_paizhao).performClick();
        // The button must launch for result with ACTION_IMAGE_CAPTURE; the test returns the
        // picture itself and runs no camera app.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        // A 40x30 bitmap in the "data" extra matches how ACTION_IMAGE_CAPTURE returns a thumbnail
        // when no output file is given; the solid fill gives it real pixel content.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    @Test
    public void visitWithPhotoShowsInMyReportsAndInTheStaffReports() throws Exception {
        KhbfActivity khbf = Robolectric.buildActivity(KhbfActivity.class).setup().get();
        ((EditText) khbf.findViewById(R.id.khbf_kh)).setText("马总");
        ((EditText) khbf.findViewById(R.id.editText_content)).setText("洽谈续约");
        takePhoto(khbf);
        khbf.findViewById(R.id.button_visit).performClick();
        // The form finishes after the save, and only then is the next started activity checked.
        StandIn.waitFor(khbf::isFinishing);
        assertEquals(WdbgActivity.class.getName(), shadowOf(khbf).getNextStartedActivity().getComponent().getClassName());

        // the employee's own reports, newest first, with the photo viewer
        WdbgActivity wdbg = Robolectric.buildActivity(WdbgActivity.class).setup().get();
        // Three rows: the new visit plus this employee's rows already in the store. Row 0 is the
        // new one, because the list runs newest first.
        StandIn.waitFor(() -> wdbg.list_wdbgs.size() == 3);
        View row = wdbg.adapter.getView(0, null, wdbg.list_wdbg);
        assertEquals("马总", ((TextView) row.findViewById(R.id.wdbg_name)).getText().toString());
        assertEquals("洽谈续约", ((TextView) row.findViewById(R.id.wdbg_bgnr)).getText().toString());
        // The address line is built from latitude and longitude, each to four decimals.
        assertEquals("北纬39.9080 东经116.3970", ((TextView) row.findViewById(R.id.wdbg_bgaddr)).getText().toString());
        // Row 1 has no photo, so its photo view is hidden.
        assertEquals(View.GONE, wdbg.adapter.getView(1, null, wdbg.list_wdbg).findViewById(R.id.wdbg_tp).getVisibility());
        // Tapping the thumbnail opens mPopupWindows, whose large image fills in later, hence the
        // wait.
        row.findViewById(R.id.wdbg_tp).performClick();
        ImageView big = (ImageView) wdbg.mPopupWindows.getContentView().findViewById(R.id.iamge);
        StandIn.waitFor(() -> hasBitmap(big));

        // the admin's staff reports show it too, with its photo
        Setting.SetSystemHaveSettingZHorBJH("13800000000", "王经理", 0);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // The admin's list holds five rows. Row 0 is the new visit, labelled department-name.
        StandIn.waitFor(() -> report.listyg.size() == 5);
        View first = report.adapter.getView(0, null, report.list_report);
        assertEquals("销售部-张三", ((TextView) first.findViewById(R.id.yg_name)).getText().toString());
        assertEquals("客户姓名：马总", ((TextView) first.findViewById(R.id.clientname)).getText().toString());
        ImageView tp = (ImageView) first.findViewById(R.id.tp);
        assertEquals(View.VISIBLE, tp.getVisibility());
        StandIn.waitFor(() -> hasBitmap(tp));
        // The store holds six visits before a save, as the other test asserts, so the new one is
        // the seventh, which matches the stored image name visit7.jpg.
        assertNotNull(server.store.image("visit7.jpg"));
    }

    @Test
    public void aVisitNeedsTheCustomersName() throws Exception {
        KhbfActivity khbf = Robolectric.buildActivity(KhbfActivity.class).setup().get();
        khbf.findViewById(R.id.button_visit).performClick();
        StandIn.waitFor(() -> "请输入客户姓名".equals(ShadowToast.getTextOfLatestToast()));
        // Six is the store's starting count, so the refused visit added nothing.
        assertEquals(6, server.store.table("visits").size());
    }
}
