/*
 * Checks that the employee login stored by Setting.SetSystemHaveSettingZHorBJH survives blanking
 * the static fields. SettingInit must read back the number, the 600 s update interval (which
 * GetUpdateTimeAlter gives as 600000 ms) and the apptype preference.
 */
package com.belriria.gpsmanage;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.belriria.gpsmanage.activity.ApplicationBase;
import com.belriria.gpsmanager.util.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @Test
    public void employeeLoginIsSavedAndLoadedAgainAtStart() {
        ApplicationBase app = (ApplicationBase) RuntimeEnvironment.getApplication();
        Setting.SetSystemHaveSettingZHorBJH("13900000000", 600, "张三", "1", 1);
        // Blanking the fields first means the assertions can only pass if SettingInit reloads the
        // values from storage, not from the earlier call.
        Setting.Sys_BenJiHao = "";
        Setting.Sys_UpdateTimeSen = 0;

        Setting.SettingInit(app);

        assertEquals("13900000000", Setting.Sys_BenJiHao);
        assertEquals(600, Setting.Sys_UpdateTimeSen);
        assertEquals(600000L, Setting.GetUpdateTimeAlter());
        assertEquals("1", app.getSharedPreferences(Setting.CONFIG, 0).getString("apptype", null));
    }
}
