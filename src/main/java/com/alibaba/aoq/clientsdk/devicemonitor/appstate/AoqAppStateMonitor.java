/*
 * Derives foreground and background from a count of started activities, which it keeps through
 * application-wide lifecycle callbacks. The delegate hears only the transitions 0→1 (foreground)
 * and 1→0 (background). start registers the callbacks, and stop unregisters them and drops the
 * delegate, so no reports follow stop.
 */
package com.alibaba.aoq.clientsdk.devicemonitor.appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes;
import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes.AoqAppRunState;

/**
 * 应用前后台采集：第一个 Activity 启动时上报前台，最后一个 Activity 停止时上报后台。
 */
public class AoqAppStateMonitor implements Application.ActivityLifecycleCallbacks {
    public interface Delegate {
        void onAppStateChanged(@NonNull AoqDeviceMonitorTypes.AppStateInfo info);
    }

    @Nullable
    private Application application;
    @Nullable
    private Delegate delegate;
    /**
     * Counts activities that have passed onActivityStarted and not yet onActivityStopped.
     * Lifecycle callbacks arrive on the main thread, so a plain int is enough here.
     */
    private int startedActivities = 0;

    public void start(@NonNull Application application, @NonNull Delegate delegate) {
        this.application = application;
        this.delegate = delegate;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void stop() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = null;
        delegate = null;
    }

    private void report(AoqAppRunState state) {
        // The delegate is read once into a local so that a stop between the check and the call
        // cannot make it null.
        Delegate d = delegate;
        if (d != null) {
            d.onAppStateChanged(new AoqDeviceMonitorTypes.AppStateInfo(state));
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Only the first start reports. During a switch between activities, B starts (count 2)
        // before A stops (count 1), so no false background report appears.
        if (++startedActivities == 1) {
            report(AoqAppRunState.AoqAppRunStateForeground);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (--startedActivities == 0) {
            report(AoqAppRunState.AoqAppRunStateBackground);
        }
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
