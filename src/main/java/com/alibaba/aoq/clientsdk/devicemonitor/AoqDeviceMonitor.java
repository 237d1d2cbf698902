/*
 * Collects device and process information for native code through one shared instance. Native code
 * calls the static On* methods, which return JSON strings or plain values built from Build fields,
 * system services and the CPU and memory trackers. start stores the application context, starts
 * network, app-state, CPU and memory monitors, and forwards network and app-state events to the
 * current Delegate. stop tears them down and clears the delegate, after which performance figures
 * read as zero. Methods that need a context return a default while neither setContext nor start
 * has stored one.
 */
package com.alibaba.aoq.clientsdk.devicemonitor;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.aoq.clientsdk.devicemonitor.appstate.AoqAppStateMonitor;
import com.alibaba.aoq.clientsdk.devicemonitor.net.AoqNetMonitor;

import org.json.JSONObject;
import org.webrtc.aoq.utils.AlivcLog;

/**
 * AoqDeviceMonitor - 设备状态监控类
 *
 * <ul>
 *   <li>网络状态采集：{@link com.alibaba.aoq.clientsdk.devicemonitor.net.AoqNetMonitor}</li>
 *   <li>应用前后台采集：{@link com.alibaba.aoq.clientsdk.devicemonitor.appstate.AoqAppStateMonitor}</li>
 *   <li>CPU 占用采集：{@link AoqProcessCpuTracker}</li>
 *   <li>内存占用采集：{@link AoqMemoryMonitor}</li>
 * </ul>
 *
 * <p>平台信息、设备方向、芯片平台、性能信息、音频设备信息等通过 OnXxx 静态方法提供给 native 层。</p>
 */
public class AoqDeviceMonitor {
    private static final String TAG = "AoqDeviceMonitor";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AoqDeviceMonitor sInstance = new AoqDeviceMonitor();
    public static AoqDeviceMonitor getInstance() {
        return sInstance;
    }

    /**
     * Set by start and cleared by stop; the monitor lambdas read it at event time, so events that
     * arrive after stop are dropped.
     */
    @Nullable
    private Delegate delegate;
    /**
     * Static and shared by all callers; only the application context is kept, so this field never
     * holds an Activity.
     */
    private static Context sContext;
    /**
     * Stored by OnAliEngineDeviceMonitorInit and reset to 0 by OnAliEngineDeviceMonitorUnInit.
     */
    private long nativeMonitorHandler = 0L;
    /**
     * Lets stop return early when nothing runs, and makes a second start stop the running monitors
     * first.
     */
    private boolean started = false;

    private AoqProcessCpuTracker cpuTracker;
    private AoqMemoryMonitor memoryMonitor;
    private AoqNetMonitor netMonitor;
    private AoqAppStateMonitor appStateMonitor;

    private AoqDeviceMonitor() {
    }

    public interface Delegate {
        void onNetStatusChanged(@NonNull AoqDeviceMonitorTypes.NetStatusInfo info);
        void onAppStateChanged(@NonNull AoqDeviceMonitorTypes.AppStateInfo info);
    }

    public static void setContext(Context context) {
        sContext = context != null ? context.getApplicationContext() : null;
    }

    /**
     * Stays 0 until setOrientation is called; the value is stored and returned unchecked.
     */
    private static int sOrientation = 0;

    public static void setOrientation(int orientation) {
        sOrientation = orientation;
    }

    /// <summary>
    /// 硬件信息的创建与销毁
    /// </summary>
    public native void nativeCreateHardWareInfo();
    public native void nativeDestroyHardWareInfo();

    /// <summary>
    /// 操作系统版本，设备机型与厂商，芯片平台等
    /// </summary>
    /// <returns>
    /// json 字符串，字段包括：os_name、os_sdk、os_version、os_cpuabi、devicename、brand、platform
    /// </returns>
    public static String OnCollectPlatformProfile(boolean isOnline) {
        // 结果只生成一次并缓存，之后直接返回缓存字符串
        try {
            // isOnline is not read, so both values give the same string. An exception leaves the
            // cache empty and returns "", so the next call tries again.
            if (!osInfoCache.isEmpty()) {
                return osInfoCache;
            }

            synchronized (AoqDeviceMonitor.class) {
                // 双重检查锁: 进来后再检查一次, 避免重复初始化
                if (!osInfoCache.isEmpty()) {
                    return osInfoCache;
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("os_name", "android");
                jsonObject.putOpt("os_sdk", Build.VERSION.SDK_INT);
                jsonObject.putOpt("os_version", Build.VERSION.RELEASE);
                jsonObject.putOpt("os_cpuabi", Build.CPU_ABI);
                jsonObject.putOpt("devicename", Build.MODEL);
                jsonObject.putOpt("brand", Build.BRAND);
                jsonObject.putOpt("platform", Build.HARDWARE);
                String platform_info = jsonObject.toString();

                if (platform_info.isEmpty()) {
                    return "";
                }

                osInfoCache = platform_info;
            }
            return osInfoCache;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /// <summary>
    /// 设备方向，由底层主动调用 Java 层
    /// </summary>
    /// <returns>通过 setOrientation 设置的方向值</returns>
    public static int OnFetchDeviceOrientation() {
        return sOrientation;
    }

    /// <summary>
    /// 芯片平台，由底层主动调用 Java 层
    /// </summary>
    /// <returns>硬件芯片平台</returns>
    public static String OnFetchChipsetInfo() {
        return Build.HARDWARE;
    }
    /// <summary>
    /// 性能信息，由底层主动调用 Java 层
    /// </summary>
    /// <returns>
    /// json 字符串，字段包括：cpu_usage、system_cpu_usage、mem_usage、system_mem_usage、system_total_mem
    /// </returns>
    public static String OnFetchPerformanceInfo() {
        // If any put or tracker call throws, the keys added so far are still returned; with none
        // added the result is "{}".
        JSONObject jsonObject = new JSONObject();
        try {
            // 从已启动的监控器获取数据
            float appCpuPercent = 0.0f;
            float totalSysCpuPercent = 0.0f;
            long totalSystemMemory = 0;
            long systemMemoryUsed = 0;
            long processMemory = 0;

            // Before start or after stop the trackers are null, and every field reports "0.0" or
            // "0". All values are strings, e.g. a CPU figure of 12.5 becomes "12.5".
            // Each tracker is read once, so a stop on another thread can't null it between the
            // check and its use.
            AoqDeviceMonitor monitor = getInstance();
            AoqProcessCpuTracker cpuTracker = monitor.cpuTracker;
            AoqMemoryMonitor memoryMonitor = monitor.memoryMonitor;
            if (cpuTracker != null) {
                appCpuPercent = cpuTracker.getMyPidCpuPercent();
                totalSysCpuPercent = cpuTracker.getTotalSysCpuPercent();
            }
            if (memoryMonitor != null) {
                totalSystemMemory = memoryMonitor.getSystemTotalMemory();
                systemMemoryUsed = memoryMonitor.getSystemMemoryUsed();
                processMemory = memoryMonitor.getProcessMemory();
            }

            jsonObject.putOpt("cpu_usage", String.valueOf(appCpuPercent));
            jsonObject.putOpt("system_cpu_usage", String.valueOf(totalSysCpuPercent));
            jsonObject.putOpt("mem_usage", String.valueOf(processMemory));
            jsonObject.putOpt("system_mem_usage", String.valueOf(systemMemoryUsed));
            jsonObject.putOpt("system_total_mem", String.valueOf(totalSystemMemory));
        } catch (Exception e) {
            AlivcLog.e(TAG, "OnFetchPerformanceInfo error: " + e);
        }
        return jsonObject.toString();
    }


    /// <summary>
    /// 音频设备信息，由底层主动调用 Java 层
    /// </summary>
    /// <returns>
    /// json 字符串，字段：AudioPortType（固定为 0）
    /// </returns>
    public static String OnFetchAudioDeviceInfo() {
        // The only key is a constant 0; the empty catch means a failure would return "{}".
        JSONObject jsonObject = new JSONObject();
        try {
            int audioPortType = 0;
            jsonObject.putOpt("AudioPortType", audioPortType);
        }
        catch (Exception e) {
        }
        return jsonObject.toString();
    }

    /**
     * Returns false while no context is stored; otherwise it checks the permission for this
     * process's own pid and uid.
     */
    public static boolean OnFetchFileWritePermissionInfoJNI() {
        if(sContext == null) {
            return false;
        }
        // 检查写外部存储权限
        int writePermission = sContext.checkPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                android.os.Process.myPid(),
                android.os.Process.myUid());
        return writePermission == PackageManager.PERMISSION_GRANTED;
    }


    /// <summary>
    /// 获取 WiFi 网络 RSSI
    /// </summary>
    /// <returns>RSSI 值，无法获取时返回 -1</returns>
    public static int OnGetNetWorkRSSIJNI() {
        if(sContext == null) {
            return -1;
        }

        // -1 stays the result when the service or connection info is missing, or when any step
        // throws before getRssi returns.
        int rssi = -1;
        try {
            WifiManager wm = (WifiManager)sContext.getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                return -1;
            }

            WifiInfo info = wm.getConnectionInfo();
            if (info == null) {
                return -1;
            }

            // 信号强度（dBm）
            rssi = info.getRssi();
        } catch (Exception e) {
            AlivcLog.e(TAG, "OnGetNetWorkRSSIJNI error: " + e);
        }
        return rssi;
    }


    /// <summary>
    /// 调试信息回调，仅打印日志
    /// </summary>
    public static void OnShowDebugInfoJNI(int modelType, byte[] infojson) {
        // Only the length of the payload is logged; with a null array the length shows as 0.
        AlivcLog.d(TAG, "OnShowDebugInfoJNI, modelType=" + modelType + ", dataLen=" + (infojson != null ? infojson.length : 0));
    }


    // native 层设备监控模块初始化，保存其句柄
    public void OnAliEngineDeviceMonitorInit(long handler) {
        AlivcLog.i(TAG, "OnAliEngineDeviceMonitorInit, handler=" + handler);
        // Saved for the lifetime of the native module until the matching UnInit call resets it.
        this.nativeMonitorHandler = handler;
    }
    public void OnAliEngineDeviceMonitorUnInit(long handler) {
        AlivcLog.i(TAG, "OnAliEngineDeviceMonitorUnInit, handler=" + handler);
        this.nativeMonitorHandler = 0;
    }
    // 平台信息的缓存字符串
    private static String osInfoCache = "";

    /**
     * Restarting is allowed: a second call stops every running monitor first, so no monitor is
     * started twice.
     */
    public void start(@NonNull Context context, @NonNull Delegate delegate) {
        if(started) {
            stop();
        }

        this.delegate = delegate;
        started = true;

        // 先保存 context，其他方法依赖它
        sContext = context.getApplicationContext();

        // 初始化并启动监听器
        this.netMonitor = new AoqNetMonitor();
        // The lambda reads this.delegate at each event instead of capturing the delegate passed
        // in, so after stop clears it, late events are ignored.
        this.netMonitor.start(sContext, status -> {
            // 使用外部 delegate 而不是监控器自己的 delegate
            Delegate d = this.delegate;
            if (d != null) {
                d.onNetStatusChanged(status);
            }
        });

        this.appStateMonitor = new AoqAppStateMonitor();
        // The cast needs the application context to be an Application instance.
        this.appStateMonitor.start((Application) sContext, status -> {
            // 使用外部 delegate 而不是监控器自己的 delegate
            Delegate d = this.delegate;
            if (d != null) {
                d.onAppStateChanged(status);
            }
        });

        // 启动 CPU 和内存监控（间隔时间设为2秒）
        this.cpuTracker = new AoqProcessCpuTracker();
        this.cpuTracker.start(sContext, 2000);
        
        this.memoryMonitor = new AoqMemoryMonitor(sContext);
        this.memoryMonitor.start(2000);
    }

    /**
     * Does nothing unless start ran; clears started first, then stops the monitors in the order
     * start created them.
     */
    public void stop() {
        if (!started) return;
        started = false;

        if (netMonitor != null) {
            netMonitor.stop();
            netMonitor = null;
        }

        if (appStateMonitor != null) {
            appStateMonitor.stop();
            appStateMonitor = null;
        }

        // 停止 CPU 和内存监控
        if (cpuTracker != null) {
            cpuTracker.stop();
            // With the trackers null, OnFetchPerformanceInfo reports "0.0" and "0" for every
            // field.
            cpuTracker = null;
        }
        if (memoryMonitor != null) {
            memoryMonitor.stop();
            memoryMonitor = null;
        }

        delegate = null;
    }
}
