/*
 * Drives the SDK the way an app would, inside a Robolectric test, printing what comes back instead
 * of asserting on it. The engine is created first and given a TextureView, and the surface
 * callback is fired by hand. The device monitor singleton is then started and its static queries
 * are read. Teardown runs in reverse order, and the surface notices are printed again so the two
 * snapshots can be compared.
 */
package com.example.aoqapp;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import androidx.annotation.NonNull;

import aoqnative.ShadowAoqRenderViewAdapter;

import com.alibaba.aoq.clientsdk.AoqClientEngine;
import com.alibaba.aoq.clientsdk.AoqClientListener;
import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitor;
import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK as an app calls it, run under Robolectric with the native engine's stand-in:
 * mvn -B test -Dtest=AoqSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class AoqSdkExample {
    @Test
    public void run() throws Exception {
        // Robolectric's application object serves as the Context for both the view and the
        // monitor.
        Application app = RuntimeEnvironment.getApplication();

        AoqClientEngine engine = new AoqClientEngine(new AoqClientListener() {
            @Override
            public void onError(int code, String msg) {
                System.out.println("engine error " + code + ": " + msg);
            }
        });
        TextureView view = new TextureView(app);
        engine.setRenderView(view);
        // Relies on setRenderView having put a listener on the view, since a TextureView has none
        // by default. The test fires it directly with a 1280x720 size rather than waiting for the
        // view to be drawn.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        // Each notice prints through Notice.toString as kind(handle=N, WxH).
        System.out.println("surface notices: " + ShadowAoqRenderViewAdapter.notices);

        AoqDeviceMonitor monitor = AoqDeviceMonitor.getInstance();
        monitor.start(app, new AoqDeviceMonitor.Delegate() {
            @Override
            public void onNetStatusChanged(@NonNull AoqDeviceMonitorTypes.NetStatusInfo info) {
                System.out.println("network: " + info.reachability + ", " + info.netType);
            }

            @Override
            public void onAppStateChanged(@NonNull AoqDeviceMonitorTypes.AppStateInfo info) {
                System.out.println("app state: " + info.runState);
            }
        });
        System.out.println("platform profile: " + AoqDeviceMonitor.OnCollectPlatformProfile(true));
        System.out.println("chipset: " + AoqDeviceMonitor.OnFetchChipsetInfo());
        // Sets orientation 1 and reads it back on the next line.
        AoqDeviceMonitor.setOrientation(1);
        System.out.println("orientation: " + AoqDeviceMonitor.OnFetchDeviceOrientation());
        // Waits 2.5 s before reading performance info, so the monitor started above has been
        // running for a while.
        Thread.sleep(2500);
        System.out.println("performance: " + AoqDeviceMonitor.OnFetchPerformanceInfo());

        // Stops the monitor before destroying the engine, the reverse of the set-up order.
        monitor.stop();
        engine.destroy();
        System.out.println("after destroy, surface notices: " + ShadowAoqRenderViewAdapter.notices);
    }
}
