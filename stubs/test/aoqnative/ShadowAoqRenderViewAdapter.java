/*
 * Stand-in for the native side of AoqRenderViewAdapter, as a Robolectric shadow: it records each
 * surface notice (kind, native handle, Surface, size) instead of rendering into the Surface.
 */
package aoqnative;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each surface call appends one Notice, in call order, to a static list shared by every adapter;
 * created and destroyed notices record a 0x0 size because those calls pass none.
 */
@Implements(className = "com.alibaba.aoq.clientsdk.AoqRenderViewAdapter", isInAndroidSdk = false)
public class ShadowAoqRenderViewAdapter {
    public static final class Notice {
        public final String kind;
        public final long handle;
        public final Surface surface;
        public final int width;
        public final int height;

        Notice(String kind, long handle, Surface surface, int width, int height) {
            this.kind = kind;
            this.handle = handle;
            this.surface = surface;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return kind + "(handle=" + handle + ", " + width + "x" + height + ")";
        }
    }

    public static final List<Notice> notices = new ArrayList<>();

    @Implementation
    protected static void nativeNotifySurfaceCreated(long nativeManagedSurface, Surface surface) {
        notices.add(new Notice("created", nativeManagedSurface, surface, 0, 0));
    }

    @Implementation
    protected static void nativeNotifySurfaceChanged(long nativeManagedSurface, Surface surface,
                                                     int width, int height) {
        notices.add(new Notice("changed", nativeManagedSurface, surface, width, height));
    }

    @Implementation
    protected static void nativeNotifySurfaceDestroyed(long nativeManagedSurface, Surface surface) {
        notices.add(new Notice("destroyed", nativeManagedSurface, surface, 0, 0));
    }
}
