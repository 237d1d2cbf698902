/*
 * Stand-in for the native engine library behind AoqClientEngine's native methods, as a
 * Robolectric shadow: it gives each engine a non-zero handle, keeps the listeners that the engine
 * hands it, and hands its handle to a render-view adapter as the native layer does through JNI.
 * It does no audio, video or networking.
 */
package aoqnative;

import com.alibaba.aoq.clientsdk.AoqClientEngine;
import com.alibaba.aoq.clientsdk.AoqClientListener;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = AoqClientEngine.class, isInAndroidSdk = false)
public class ShadowAoqClientEngine {
    private static final AtomicLong nextHandle = new AtomicLong(1);

    public long handle;
    public AoqClientListener listener;
    public AoqClientListener.AoqAudioFrameListener audioFrameListener;
    public AoqClientListener.AoqVideoFrameListener videoFrameListener;
    public Object renderViewAdapter;
    public boolean destroyed;

    @Implementation
    protected void nativeCreate(AoqClientListener listener) {
        this.handle = nextHandle.getAndIncrement();
        this.listener = listener;
    }

    @Implementation
    protected void nativeSetAudioFrameListener(AoqClientListener.AoqAudioFrameListener listener) {
        audioFrameListener = listener;
    }

    @Implementation
    protected void nativeSetVideoFrameListener(AoqClientListener.AoqVideoFrameListener listener) {
        videoFrameListener = listener;
    }

    @Implementation
    protected void nativeSetRenderView(
            @ClassName("com.alibaba.aoq.clientsdk.AoqRenderViewAdapter") Object adapter) {
        renderViewAdapter = adapter;
        if (adapter != null) {
            ReflectionHelpers.callInstanceMethod(adapter, "setNative",
                    ClassParameter.from(long.class, handle));
        }
    }

    @Implementation
    protected void nativeDestroy() {
        destroyed = true;
    }
}
