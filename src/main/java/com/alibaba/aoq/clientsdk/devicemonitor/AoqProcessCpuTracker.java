/*
 * Computes this process's CPU share and the whole system's busy share from the cumulative jiffy
 * counters in /proc, on a single background thread at a fixed rate. Each sample reads the counters
 * and compares them with the previous sample kept in the last* fields. It then publishes the
 * percentages through volatile fields for the getters. The last* fields are touched only by the
 * sampling thread.
 */
package com.alibaba.aoq.clientsdk.devicemonitor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.webrtc.aoq.utils.AlivcLog;

/**
 * CPU 占用采集：每个间隔在后台线程读取 /proc/self/stat 与 /proc/stat，
 * 百分比取最近两次采样之差，不足两次采样时为 0。
 */
public class AoqProcessCpuTracker {
    private static final String TAG = "AoqProcessCpuTracker";

    @Nullable
    private ScheduledExecutorService executor;
    // 上一次采样的 jiffies，-1 表示尚未采样
    private long lastProcessTime = -1;
    private long lastTotalTime;
    private long lastIdleTime;
    private volatile float myPidCpuPercent = 0.0f;
    private volatile float totalSysCpuPercent = 0.0f;

    public void start(@NonNull Context context, int intervalMs) {
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(this::sample, 0, intervalMs, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public float getMyPidCpuPercent() {
        return myPidCpuPercent;
    }

    public float getTotalSysCpuPercent() {
        return totalSysCpuPercent;
    }

    private void sample() {
        try {
            // /proc/self/stat: utime and stime are fields 14 and 15, counted after the ")" that
            // closes the process name, which may hold spaces.
            String self = readFirstLine("/proc/self/stat");
            // Adding 2 skips the ")" and the space after it, so index 0 is field 3 of the stat
            // line. Field N is therefore at index N − 3: utime (field 14) is index 11 and stime
            // (field 15) is index 12.
            String[] selfFields = self.substring(self.lastIndexOf(')') + 2).split(" ");
            long processTime = Long.parseLong(selfFields[11]) + Long.parseLong(selfFields[12]);

            // /proc/stat: "cpu user nice system idle iowait irq softirq steal ..."
            String[] cpuFields = readFirstLine("/proc/stat").trim().split("\\s+");
            long totalTime = 0;
            // Sums the first eight counters, user through steal. Guest time, which comes later in
            // the line, is already counted inside user and nice. The length check covers kernels
            // that print fewer columns.
            for (int i = 1; i < cpuFields.length && i <= 8; i++) {
                totalTime += Long.parseLong(cpuFields[i]);
            }
            // Idle time includes iowait (index 5) as well as idle (index 4).
            long idleTime = Long.parseLong(cpuFields[4]) + Long.parseLong(cpuFields[5]);

            // The first sample only records baselines, so both percentages stay 0 until a second
            // sample exists.
            if (lastProcessTime >= 0) {
                long totalDelta = totalTime - lastTotalTime;
                myPidCpuPercent = percent(processTime - lastProcessTime, totalDelta);
                // Busy time is total minus idle. Example: totalDelta 400 and idle delta 300 give
                // 25% for the system, and a process delta of 40 gives 10% for this process.
                totalSysCpuPercent = percent(totalDelta - (idleTime - lastIdleTime), totalDelta);
            }
            lastProcessTime = processTime;
            lastTotalTime = totalTime;
            lastIdleTime = idleTime;
        } catch (Exception e) {
            AlivcLog.e(TAG, "sample error: " + e);
        }
    }

    private static float percent(long busy, long total) {
        // A zero or negative interval gives 0 instead of dividing by zero, for example when two
        // samples land within the same jiffy.
        return total > 0 ? 100.0f * busy / total : 0.0f;
    }

    private static String readFirstLine(String path) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        }
    }
}
