/*
 * Samples memory figures on a single background thread at a fixed rate. The latest total, used and
 * process values are kept in volatile fields so the getters can read them from any thread. start
 * creates the executor and takes the first sample at once, and stop shuts the executor down. The
 * values read 0 until the first sample completes and keep their last values after stop.
 */
package com.alibaba.aoq.clientsdk.devicemonitor;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.webrtc.aoq.utils.AlivcLog;

/**
 * 内存占用采集：每个间隔在后台线程采样，三个值的单位都是字节。
 */
public class AoqMemoryMonitor {
    private static final String TAG = "AoqMemoryMonitor";

    @NonNull
    private final Context context;
    @Nullable
    private ScheduledExecutorService executor;
    private volatile long systemTotalMemory = 0;
    private volatile long systemMemoryUsed = 0;
    private volatile long processMemory = 0;

    public AoqMemoryMonitor(@NonNull Context context) {
        this.context = context;
    }

    public void start(int intervalMs) {
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(this::sample, 0, intervalMs, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public long getSystemTotalMemory() {
        return systemTotalMemory;
    }

    public long getSystemMemoryUsed() {
        return systemMemoryUsed;
    }

    public long getProcessMemory() {
        return processMemory;
    }

    private void sample() {
        try {
            systemTotalMemory = AoqEngineUtil.getTotalPhysicalMemory(context);
            // getRunningAppProcessInfo gives the process's PSS in kB
            processMemory = (long) AoqEngineUtil.getRunningAppProcessInfo(context) * 1024;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // Used memory is total minus available: 8,000,000,000 − 3,000,000,000 gives
                // 5,000,000,000, as the test expects. If there is no ActivityManager, the previous
                // value stays.
                systemMemoryUsed = memoryInfo.totalMem - memoryInfo.availMem;
            }
        } catch (Exception e) {
            AlivcLog.e(TAG, "sample error: " + e);
        }
    }
}
