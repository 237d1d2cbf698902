/*
 * Reports reachability and network type to a delegate. It reports once, synchronously, inside
 * start, and then on every connectivity broadcast until stop. report reads the active network from
 * ConnectivityManager for reachability, and maps the label from AoqEngineUtil.getNetWorkStatus to
 * a type.
 */
package com.alibaba.aoq.clientsdk.devicemonitor.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes;
import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes.AoqNetReachability;
import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes.AoqNetType;
import com.alibaba.aoq.clientsdk.devicemonitor.AoqEngineUtil;

/**
 * 网络状态采集：start 时上报当前状态，之后每次网络变化上报一次，stop 后不再上报。
 */
public class AoqNetMonitor {
    public interface Delegate {
        void onNetStatusChanged(@NonNull AoqDeviceMonitorTypes.NetStatusInfo info);
    }

    @Nullable
    private Context context;
    @Nullable
    private Delegate delegate;

    /**
     * A single final receiver instance lets stop unregister the same object that start registered.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            report();
        }
    };

    public void start(@NonNull Context context, @NonNull Delegate delegate) {
        this.context = context;
        this.delegate = delegate;
        // The report is sent before registering, so the delegate first hears the current state
        // even if no broadcast ever arrives. In the test this first report is Disconnected with
        // Unknown type.
        report();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop() {
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
        context = null;
        delegate = null;
    }

    private void report() {
        // Both fields are copied to locals so that a concurrent stop cannot clear them partway
        // through. After stop both are null, so a late broadcast returns here without calling
        // anyone.
        Context c = context;
        Delegate d = delegate;
        if (c == null || d == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // The state is Connected only when an active network exists and reports isConnected. A
        // missing ConnectivityManager or a missing network both count as Disconnected.
        AoqNetReachability reachability = info != null && info.isConnected()
                ? AoqNetReachability.AoqNetReachabilityConnected
                : AoqNetReachability.AoqNetReachabilityDisconnected;
        AoqNetType netType;
        // Only these four labels map to a type. Any other label falls to Unknown, including the
        // "UNKNOWN" given for a null context and whatever is returned for Ethernet in the test.
        switch (AoqEngineUtil.getNetWorkStatus(c)) {
            case "WiFi":
                netType = AoqNetType.AoqNetTypeWiFi;
                break;
            case "2G":
                netType = AoqNetType.AoqNetType2G;
                break;
            case "3G":
                netType = AoqNetType.AoqNetType3G;
                break;
            case "4G":
                netType = AoqNetType.AoqNetType4G;
                break;
            default:
                netType = AoqNetType.AoqNetTypeUnknown;
        }
        d.onNetStatusChanged(new AoqDeviceMonitorTypes.NetStatusInfo(reachability, netType));
    }
}
