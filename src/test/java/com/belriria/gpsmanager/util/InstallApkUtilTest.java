/*
 * Runs the version check of InstallApkUtil against a StandInServer. check follows the start
 * screen's order: root path, installed version code, version JSON from the server, then the
 * comparison. The same version means no update. A newer versionCode row means an update whose name
 * and download URL come from that row. An address with nothing behind it means no update.
 */
package com.belriria.gpsmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belriria.gpsmanage.StandIn;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The start screen's version check (InitSystemActivity.VersionRunnable) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstallApkUtilTest {
    private StandInServer server;
    private Activity activity;
    private InstallApkUtil util;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        activity = Robolectric.buildActivity(Activity.class).create().get();
        util = new InstallApkUtil(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean check() {
        // The calls stay in this order because isUpdate compares against the JSON fetched just
        // before it.
        util.getSdcardRootPath();
        int nowVersion = util.getVersionCode(activity);
        util.getVersionJSON();
        return util.isUpdate(nowVersion);
    }

    @Test
    public void sameVersionOnTheServerIsNoUpdate() {
        assertFalse(check());
    }

    @Test
    public void newerVersionOnTheServerIsAnUpdateWhosePackageIsServed() throws Exception {
        // Inserting versionCode "2" makes the server's newest version higher than the installed
        // one.
        server.store.insert("versions", new JSONObject().put("versionCode", "2").put("apkname", "gpsmanage_2"));

        assertTrue(check());
        assertEquals("gpsmanage_2", util.getPhonename());
        // The package URL is opened directly to show that the server serves content naming the new
        // package.
        try (InputStream in = new URL(util.getPhoneurl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("gpsmanage_2"));
        }
    }

    @Test
    public void noAnswerFromTheServerIsNoUpdate() {
        // Pointing sys_ip at a path with no handler leaves no version JSON, and isUpdate then
        // reports no update instead of failing.
        Setting.sys_ip = server.address() + "/nothing-here";
        assertFalse(check());
    }
}
