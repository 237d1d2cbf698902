/*
 * Calls the static OnXxx entry points of AoqDeviceMonitor under Robolectric, using ShadowBuild,
 * permission grants and the WifiManager shadow to set what each one reads. It checks the
 * platform-profile JSON and its caching, and the orientation, chipset and audio-device answers. It
 * also checks the CPU-name fallback, that write permission and RSSI depend on a set context, and
 * what the native hooks log.
 */
package com.alibaba.aoq.clientsdk.devicemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The OnXxx calls that the native engine makes into AoqDeviceMonitor.
 */
@RunWith(RobolectricTestRunner.class)
public class AoqDeviceMonitorCallbacksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void platformProfileIsMadeOnceAndCached() throws Exception {
        // The profile from the first call is kept. After the model changes, a later call still
        // returns the very same string.
        String profile = AoqDeviceMonitor.OnCollectPlatformProfile(true);
        JSONObject json = new JSONObject(profile);
        assertEquals("android", json.getString("os_name"));
        assertEquals(Build.VERSION.SDK_INT, json.getInt("os_sdk"));
        assertEquals(Build.MODEL, json.getString("devicename"));
        assertEquals(Build.HARDWARE, json.getString("platform"));

        ShadowBuild.setModel("another model");
        assertEquals(profile, AoqDeviceMonitor.OnCollectPlatformProfile(false));
    }

    @Test
    public void orientationChipsetAndAudioDeviceInfo() {
        AoqDeviceMonitor.setOrientation(3);
        assertEquals(3, AoqDeviceMonitor.OnFetchDeviceOrientation());
        ShadowBuild.setHardware("aoqchip");
        assertEquals("aoqchip", AoqDeviceMonitor.OnFetchChipsetInfo());
        // The audio device info is a fixed JSON object that reports port type 0 in this
        // environment.
        assertEquals("{\"AudioPortType\":0}", AoqDeviceMonitor.OnFetchAudioDeviceInfo());
    }

    @Test
    public void cpuNameFallsBackToTheHardwareName() throws Exception {
        ShadowBuild.setHardware("aoqchip");
        // Robolectric runs on the host JVM, so this reads the host's /proc/cpuinfo. The expected
        // result depends on whether that file has a Hardware line.
        String cpuInfo = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo")));
        String cpuName = AoqEngineUtil.getCpuName();
        if (cpuInfo.contains("Hardware")) {
            assertFalse(cpuName.isEmpty());
        } else {
            assertEquals("aoqchip", cpuName);
        }
    }

    @Test
    public void writePermissionNeedsAContextAndTheGrant() {
        // The context is cleared first, so the grant alone is not enough and the answer is false.
        // With the context set, the answer then follows the grant or the denial.
        AoqDeviceMonitor.setContext(null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(AoqDeviceMonitor.OnFetchFileWritePermissionInfoJNI());

        AoqDeviceMonitor.setContext(app);
        assertTrue(AoqDeviceMonitor.OnFetchFileWritePermissionInfoJNI());
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(AoqDeviceMonitor.OnFetchFileWritePermissionInfoJNI());
    }

    @Test
    public void wifiRssiNeedsAContext() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-55);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        AoqDeviceMonitor.setContext(null);
        // Without a context the RSSI is -1. With one it is the -55 set on the shadow WifiInfo.
        assertEquals(-1, AoqDeviceMonitor.OnGetNetWorkRSSIJNI());

        AoqDeviceMonitor.setContext(app);
        assertEquals(-55, AoqDeviceMonitor.OnGetNetWorkRSSIJNI());
    }

    @Test
    public void nativeHooksStoreTheHandleAndLog() {
        AoqDeviceMonitor monitor = AoqDeviceMonitor.getInstance();
        monitor.nativeCreateHardWareInfo();
        monitor.nativeDestroyHardWareInfo();
        AoqDeviceMonitor.OnShowDebugInfoJNI(2, new byte[5]);

        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AoqDeviceMonitor")) {
            logs.add(item.msg);
        }
        // The handle is the text after "=" in the first log line. It must be nonzero, and the same
        // value must appear in both the init and uninit messages. The debug-info line logs the
        // data length, 5, not the data itself.
        String handle = logs.get(0).substring(logs.get(0).indexOf('=') + 1);
        assertNotEquals("0", handle);
        assertEquals(List.of("OnAliEngineDeviceMonitorInit, handler=" + handle,
                "OnAliEngineDeviceMonitorUnInit, handler=" + handle,
                "OnShowDebugInfoJNI, modelType=2, dataLen=5"), logs);
    }
}
