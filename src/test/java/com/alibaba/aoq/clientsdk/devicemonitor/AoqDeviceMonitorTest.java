/*
 * Tests the AoqDeviceMonitor singleton, which starts network, app-state, CPU and memory monitoring
 * together. Delegate reports are recorded as strings in arrival order, so each assertion checks
 * both content and order. network() changes the active network and delivers the broadcast
 * synchronously. The singleton is shared across tests, so tearDown stops it after each one.
 */
package com.alibaba.aoq.clientsdk.devicemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes.AoqAppRunState;
import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes.AoqNetReachability;
import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes.AoqNetType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AoqDeviceMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowConnectivityManager connectivity =
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    /**
     * Every test gets the same instance, which is why tearDown must stop it.
     */
    private final AoqDeviceMonitor monitor = AoqDeviceMonitor.getInstance();
    private final List<String> reports = new ArrayList<>();
    private final AoqDeviceMonitor.Delegate delegate = new AoqDeviceMonitor.Delegate() {
        @Override
        public void onNetStatusChanged(@NonNull AoqDeviceMonitorTypes.NetStatusInfo info) {
            reports.add(info.reachability + " " + info.netType);
        }

        @Override
        public void onAppStateChanged(@NonNull AoqDeviceMonitorTypes.AppStateInfo info) {
            reports.add(info.runState.toString());
        }
    };

    @After
    public void tearDown() {
        monitor.stop();
    }

    /**
     * Passing null means no active network. Idling the main looper runs the broadcast receivers
     * before the next step, which keeps the report order fixed.
     */
    private void network(Integer type) {
        connectivity.setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String net(AoqNetReachability reachability, AoqNetType type) {
        return reachability + " " + type;
    }

    @Test
    public void startReportsNetworkAndAppStateUntilStop() {
        // Before start there is no delegate, so this change records nothing. start then reports
        // Disconnected with Unknown type.
        network(null);
        monitor.start(app, delegate);
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Pausing and stopping the only activity brings the count back to 0, which reports
        // Background.
        activity.pause().stop();
        monitor.stop();
        // After stop, neither a network change nor a new activity adds a report, so exactly four
        // entries remain.
        network(null);
        Robolectric.buildActivity(Activity.class).setup().pause().stop();

        assertEquals(List.of(
                net(AoqNetReachability.AoqNetReachabilityDisconnected, AoqNetType.AoqNetTypeUnknown),
                net(AoqNetReachability.AoqNetReachabilityConnected, AoqNetType.AoqNetTypeWiFi),
                AoqAppRunState.AoqAppRunStateForeground.toString(),
                AoqAppRunState.AoqAppRunStateBackground.toString()), reports);
    }

    @Test
    public void mobileAndOtherNetworksMapToTheirTypes() {
        // With the phone-state permission granted and the network type set to LTE, a mobile
        // network maps to 4G. Ethernet yields a label outside the four known ones and maps to
        // Unknown.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        network(ConnectivityManager.TYPE_MOBILE);
        monitor.start(app, delegate);
        network(ConnectivityManager.TYPE_ETHERNET);

        assertEquals(List.of(
                net(AoqNetReachability.AoqNetReachabilityConnected, AoqNetType.AoqNetType4G),
                net(AoqNetReachability.AoqNetReachabilityConnected, AoqNetType.AoqNetTypeUnknown)),
                reports);
    }

    @Test
    public void performanceInfoComesFromTheRunningMonitorsOnly() throws Exception {
        String zeros = "{\"cpu_usage\":\"0.0\",\"system_cpu_usage\":\"0.0\",\"mem_usage\":\"0\","
                + "\"system_mem_usage\":\"0\",\"system_total_mem\":\"0\"}";
        // Before start, every value is 0 and serialized as a string. The CPU values read "0.0" and
        // the memory values read "0".
        assertEquals(zeros, AoqDeviceMonitor.OnFetchPerformanceInfo());
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 8_000_000_000L;
        memoryInfo.availMem = 3_000_000_000L;
        // The memory info is set before start so that the first sample sees it: used is
        // 8,000,000,000 − 3,000,000,000 = 5,000,000,000.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);

        monitor.start(app, delegate);
        // The spin keeps this process, and so the system, busy while the trackers sample, so the
        // fetched percentages come out above zero.
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            // busy, so that this process uses CPU between the first two samples
        }
        JSONObject info = new JSONObject(AoqDeviceMonitor.OnFetchPerformanceInfo());
        float cpu = Float.parseFloat(info.getString("cpu_usage"));
        float systemCpu = Float.parseFloat(info.getString("system_cpu_usage"));
        assertTrue(cpu > 0 && cpu <= 100);
        assertTrue(systemCpu > 0 && systemCpu <= 100);
        assertEquals("5000000000", info.getString("system_mem_usage"));
        assertEquals("8000000000", info.getString("system_total_mem"));

        // another thread stops the monitor between the check of a tracker and its use
        AoqProcessCpuTracker running = ReflectionHelpers.getField(monitor, "cpuTracker");
        running.stop();
        ReflectionHelpers.setField(monitor, "cpuTracker", new AoqProcessCpuTracker() {
            @Override
            public float getMyPidCpuPercent() {
                monitor.stop();
                return 0;
            }
        });
        // A stop in the middle of a fetch still yields all five keys. The next fetch sees the
        // stopped state and returns the zeros.
        assertEquals(5, new JSONObject(AoqDeviceMonitor.OnFetchPerformanceInfo()).length());
        assertEquals(zeros, AoqDeviceMonitor.OnFetchPerformanceInfo());
    }

    @Test
    public void cpuTrackerGivesZeroUntilItHasTwoSamples() throws Exception {
        AoqProcessCpuTracker tracker = new AoqProcessCpuTracker();
        // With a 60-second interval, only the immediate first sample runs within the 300 ms wait.
        // That sample only sets baselines, so both values stay exactly 0.
        tracker.start(app, 60_000);
        Thread.sleep(300);
        assertEquals(0, tracker.getMyPidCpuPercent(), 0);
        assertEquals(0, tracker.getTotalSysCpuPercent(), 0);
        tracker.stop();
    }
}
