/*
 * Checks the static helpers of AoqEngineUtil against Robolectric's system services, and checks the
 * default each helper gives when the context is null.
 */
package com.alibaba.aoq.clientsdk.devicemonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AoqEngineUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "w400dp-h600dp-mdpi")
    public void memoryAndWindowSizeComeFromTheSystem() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4_000_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);

        assertEquals(4_000_000_000L, AoqEngineUtil.getTotalPhysicalMemory(app));
        assertEquals(400, AoqEngineUtil.getWindowWidth(app));
        assertEquals(600, AoqEngineUtil.getWindowHeight(app));
        // With the telephony shadow left at its defaults, the operator name comes back as
        // "UNKNOWN".
        assertEquals("UNKNOWN", AoqEngineUtil.getOperators(app));
    }

    @Test
    public void withoutAContextEveryHelperGivesItsDefault() {
        // A null context gives 0 for the numeric helpers and "UNKNOWN" for the string helpers. The
        // process-memory helper returns a floating value, so it is compared with a delta.
        assertEquals(0, AoqEngineUtil.getRunningAppProcessInfo(null), 0);
        assertEquals(0, AoqEngineUtil.getTotalPhysicalMemory(null));
        assertEquals(0, AoqEngineUtil.getWindowWidth(null));
        assertEquals(0, AoqEngineUtil.getWindowHeight(null));
        assertEquals("UNKNOWN", AoqEngineUtil.getNetWorkStatus(null));
        assertEquals("UNKNOWN", AoqEngineUtil.getNetWorkClass(null));
    }
}
