/*
 * Checks the company message list (XxjlActivity) and a single message (MessageitActivity) under
 * Robolectric, against a StandInServer started in setUp and stopped in tearDown. The list loads
 * three messages, newest first. Clicking the third starts the detail screen with that message's id
 * and finishes the list. The detail screen fills its title, time and content asynchronously, and
 * its return button starts the list again.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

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
public class XxjlActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Setting.SetSystemHaveSettingZHorBJH("13900000000", 300, "张三", "1", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCompanysMessagesListNewestFirstAndOneOpens() throws Exception {
        XxjlActivity records = Robolectric.buildActivity(XxjlActivity.class).setup().get();
        // The list loads off the main thread, so the test waits for all three rows before reading
        // titles.
        StandIn.waitFor(() -> records.list.size() == 3);
        assertEquals("月度销售会议", records.list.get(0).getMessage_title());
        assertEquals("五一放假通知", records.list.get(2).getMessage_title());
        // Position and id 2 pick the third row, the oldest message, whose id extra is expected to
        // be "1".
        records.list_xxjl.performItemClick(records.adapter.getView(2, null, records.list_xxjl), 2, 2);
        Intent open = shadowOf(records).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("id"));
        // Opening a message finishes the list, so going back means starting a new XxjlActivity, as
        // the return button is checked to do.
        assertTrue(records.isFinishing());

        MessageitActivity message = Robolectric.buildActivity(MessageitActivity.class, open).setup().get();
        TextView title = (TextView) message.findViewById(R.id.message_title);
        // The detail is fetched by id after setup, so the title field is polled until it is
        // filled.
        StandIn.waitFor(() -> "五一放假通知".equals(title.getText().toString()));
        assertEquals("2024-04-28 10:00:00", ((TextView) message.findViewById(R.id.message_time)).getText().toString());
        assertEquals("5月1日至5月5日放假，5月6日正常上班。",
                ((TextView) message.findViewById(R.id.message_content)).getText().toString());
        message.findViewById(R.id.btn_return).performClick();
        assertEquals(XxjlActivity.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
    }
}
