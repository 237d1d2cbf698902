/*
 * Stand-in for the native hardware-info module behind AoqDeviceMonitor's native methods, as a
 * Robolectric shadow: create makes a non-zero handle and calls the monitor's
 * OnAliEngineDeviceMonitorInit with it, destroy calls OnAliEngineDeviceMonitorUnInit, as the
 * native layer does through JNI.
 */
package aoqnative;

import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitor;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = AoqDeviceMonitor.class, isInAndroidSdk = false)
public class ShadowAoqDeviceMonitor {
    private static final AtomicLong nextHandle = new AtomicLong(1);

    @RealObject
    private AoqDeviceMonitor realMonitor;
    private long handle;

    @Implementation
    protected void nativeCreateHardWareInfo() {
        handle = nextHandle.getAndIncrement();
        realMonitor.OnAliEngineDeviceMonitorInit(handle);
    }

    @Implementation
    protected void nativeDestroyHardWareInfo() {
        realMonitor.OnAliEngineDeviceMonitorUnInit(handle);
    }
}
