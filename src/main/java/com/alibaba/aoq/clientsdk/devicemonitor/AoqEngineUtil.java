/*
 * Static helpers that read memory, screen, network and CPU details from Android system services
 * and /proc. Most methods return a fallback instead of failing: 0 or "UNKNOWN" for a null context,
 * a missing service or a caught exception, and Build.HARDWARE when no CPU name is found. The two
 * screen-size methods check only for null and let other exceptions propagate. getNetWorkStatus
 * tells Wi-Fi from mobile and passes mobile networks to getNetWorkClass, which maps the telephony
 * network type to a generation string.
 */
package com.alibaba.aoq.clientsdk.devicemonitor;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.webrtc.aoq.utils.AlivcLog;

public class AoqEngineUtil {
    private static final String TAG = "AoqEngineUtil";
    /**
     * Integer network classes, numbered differently from AoqNetType; the string methods in this
     * class do not return them.
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;

    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_CLASS_2_G = 2;
    public static final int NETWORK_CLASS_3_G = 3;
    public static final int NETWORK_CLASS_4_G = 4;

    /**
     * Private so the class is used only through its static methods.
     */
    private AoqEngineUtil() {

    }

    /**
     * Returns this process's total PSS, which Debug.MemoryInfo reports in kilobytes, as a float;
     * it returns 0 when the context, service, process list or memory info is missing.
     */
    public static float getRunningAppProcessInfo(Context context) {
        if (context == null) return 0;

        float pss = 0;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) return 0;

            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
            if (procList == null) return 0;

            // 查找当前进程的内存信息
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procList) {
                // Matches on the current pid and stops at the first match; if no entry matches,
                // pss stays 0.
                if (runningAppProcessInfo.pid == android.os.Process.myPid()) {
                    int[] pids = new int[]{runningAppProcessInfo.pid};
                    Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(pids);
                    if (memInfo != null && memInfo.length > 0) {
                        pss = memInfo[0].getTotalPss();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            AlivcLog.e(TAG, "getRunningAppProcessInfo error: " + e);
        }
        return pss;
    }

    // 获取设备总物理内存
    public static long getTotalPhysicalMemory(Context cx) {
        // ActivityManager.MemoryInfo.totalMem is in bytes; 0 means the context or service was
        // missing or the query threw.
        if (cx == null) return 0;

        long totalMem = 0;
        try {
            ActivityManager activityManager = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) return 0;

            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            totalMem = memoryInfo.totalMem;
        } catch (Exception e) {
            AlivcLog.e(TAG, "getTotalPhysicalMemory error: " + e);
        }
        return totalMem;
    }



    /**
     * 获取屏幕宽度（像素）
     * @param context Context
     * @return 当前屏幕的宽度（像素）, 默认返回0
     */
    public static int getWindowWidth(Context context) {
        if (context == null)
            return 0;
        // No try/catch here, so an exception from the display query reaches the caller; only a
        // null context or service gives 0.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null)
            return 0;
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度（像素）
     * @param context Context
     * @return 当前屏幕的高度（像素）, 默认返回0
     */
    public static int getWindowHeight(Context context) {
        if (context == null)
            return 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null)
            return 0;
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取当前的网络状态
     *
     * @param context Context
     * @return 判断结果
     */
    public static String getNetWorkStatus(Context context) {
        // Possible results are "WiFi", "2G", "3G", "4G" and "UNKNOWN"; a missing or disconnected
        // active network also gives "UNKNOWN".
        if (context == null) return "UNKNOWN";

        String netWorkStatus = "UNKNOWN";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) return "UNKNOWN";

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) return "UNKNOWN";

            // Connection types other than Wi-Fi and mobile, for example Ethernet, leave the result
            // at "UNKNOWN".
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                netWorkStatus = "WiFi";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                return AoqEngineUtil.getNetWorkClass(context);
            }
        } catch (Exception e) {
            AlivcLog.e(TAG, "getNetWorkStatus error: " + e);
        }
        return netWorkStatus;
    }


    /**
     * 判断当前网络类型
     *
     * @param context Context
     * @return 网络类型
     */
    public static String getNetWorkClass(Context context) {
        // Any network type not listed in the switch, including newer ones, keeps "UNKNOWN", so
        // "5G" is never returned. For example NETWORK_TYPE_HSPA gives "3G" and NETWORK_TYPE_LTE
        // gives "4G"; an exception from the query, such as a denied permission, also gives
        // "UNKNOWN".
        if (context == null) return "UNKNOWN";

        String netWorkClass = "UNKNOWN";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) return "UNKNOWN";

            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netWorkClass = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    netWorkClass = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netWorkClass = "4G";
                    break;
            }
        } catch (Exception e) {
            AlivcLog.e(TAG, "getNetWorkClass error: " + e);
        }
        return netWorkClass;
    }


    /**
     * 获取当前网络运营商的类型
     *
     * @param context Context
     * @return 类型，运营商
     */
    public static String getOperators(Context context) {
        // Always returns "UNKNOWN"; the context is not read.
        return "UNKNOWN";
    }

    /**
     * 获取CPU名称
     * @return String: CPU名称
     */
    public static String getCpuName() {
        // Scans /proc/cpuinfo for the first line containing "Hardware" and returns the trimmed
        // text after its first colon; if there is no such line or the value is empty, it falls
        // back to Build.HARDWARE.
        FileReader fr = null;
        BufferedReader br = null;
        String text = "";
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("Hardware")) {
                    // Only array[1] is kept, so a value that contains a colon is cut there:
                    // "Hardware : a:b" gives "a". A matching line with no colon still ends the
                    // search, and the fallback applies.
                    String[] array = line.split(":");
                    if (array.length > 1) {
                        text = array[1].trim();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            AlivcLog.e(TAG, "getCpuName error: " + e);
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException closeException) {
            }
        }
        if (TextUtils.isEmpty(text)) {
            text = Build.HARDWARE;
        }

        return text;
    }

}
