/*
 * Checks the admin's map tab on MainActivity. A position stored on the server for one phone
 * becomes a single map marker carrying a name, time and address. The drawer starts with a group
 * entry that, when picked, is replaced by a "<<" entry and the group's members. Picking a member
 * without a stored position shows a no-data time, and picking the one with a position fills time,
 * battery, address and name. pick builds the row view from the adapter and clicks it directly, so
 * no layout or scrolling is needed.
 */
package com.belriria.gpsmanage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.belriria.gpsmanage.OnPhone;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanage.activity.MainActivity;
import com.belriria.gpsmanager.util.Setting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Geocoder;

/** The admin's map, the first tab of the admin's main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends OnPhone {
    private static void pick(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void mapShowsTheStaffPositionsTheServerGotAndNoDataForAPhoneWithout() throws Exception {
        // the latest upload of 张三's phone, as the UDP listener keeps it
        server.store.putFix("13900000000", new JSONObject("{shoujihao:'13900000000',latitude:'39.908',longitude:'116.397',"
                + "battery:'85',time:'2024-03-04 10:00:00'}"));
        // The settings are stored before MainActivity is built; this overload takes three
        // arguments, where the employee tests pass five.
        Setting.SetSystemHaveSettingZHorBJH("13800000000", "王经理", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AMap map = ((MapView) activity.findViewById(R.id.gdmapsView)).getMap();
        ListView drawer = (ListView) activity.findViewById(R.id.listview_drawer);
        // The marker and the camera update arrive only after the server answers, so both are
        // awaited.
        StandIn.waitFor(() -> map.getMapScreenMarkers().size() == 1 && map.getCameraUpdate() != null);

        Marker marker = map.getMapScreenMarkers().get(0);
        assertEquals(39.908, marker.getPosition().latitude, 1e-6);
        // The title joins name, time and the Geocoder address with CR LF breaks; startsWith leaves
        // room for anything appended after the address.
        assertTrue(marker.getTitle().startsWith("张三\r\n2024-03-04 10:00:00\r\n" + Geocoder.address(39.908, 116.397)));
        // Before any pick the drawer holds three entries, with the group first.
        assertEquals(3, drawer.getAdapter().getCount());
        assertEquals("销售部", drawer.getAdapter().getItem(0));

        pick(drawer, 0);
        assertEquals("<<", drawer.getAdapter().getItem(0));
        TextView time = (TextView) activity.findViewById(R.id.time);
        // Row 2 is the member with no stored position, so the time field shows the no-data text.
        pick(drawer, 2);
        StandIn.waitFor(() -> time.getText().toString().equals("无数据"));
        // Row 1 is the member whose position was stored; battery shows 85 with a percent sign, and
        // time, address and name follow from the same stored entry.
        pick(drawer, 1);
        TextView battery = (TextView) activity.findViewById(R.id.battery);
        StandIn.waitFor(() -> battery.getText().toString().equals("85%"));

        assertEquals("2024-03-04 10:00:00", time.getText().toString());
        assertEquals(Geocoder.address(39.908, 116.397), ((TextView) activity.findViewById(R.id.address)).getText().toString());
        assertEquals("(张三)", ((TextView) activity.findViewById(R.id.tv_locname)).getText().toString());
        // the map fits the staff with a position, not the point 0, 0 of those without
        assertEquals(39.908, map.getCameraUpdate().bounds.southwest.latitude, 1e-6);
    }
}
