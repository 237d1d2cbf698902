/*
 * Runs AoqClientEngine under Robolectric with aoqnative shadows that record what reaches the
 * native methods. ShadowAoqClientEngine exposes the handle, the listeners and a destroyed flag.
 * ShadowAoqRenderViewAdapter collects surface notices in a static list, each with its kind,
 * handle, surface and size. The tests drive real TextureView and SurfaceView callbacks and check
 * the notices the engine's adapter produces. They also check the state each view is left in after
 * detach or destroy.
 */
package com.alibaba.aoq.clientsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import aoqnative.ShadowAoqClientEngine;
import aoqnative.ShadowAoqRenderViewAdapter;
import aoqnative.ShadowAoqRenderViewAdapter.Notice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class AoqClientEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The list is static and shared by every test, so setUp clears it before each one.
     */
    private final List<Notice> notices = ShadowAoqRenderViewAdapter.notices;
    private final AoqClientListener listener = new AoqClientListener() {
    };
    private AoqClientEngine engine;
    private ShadowAoqClientEngine nativeEngine;

    @Before
    public void setUp() {
        notices.clear();
        engine = new AoqClientEngine(listener);
        // The shadow attached to this engine records what the native calls received.
        nativeEngine = Shadow.extract(engine);
    }

    /**
     * Comparing the handle ties each notice to this engine's native object, not just to some
     * adapter.
     */
    private void assertNotice(Notice notice, String kind, Surface surface, int width, int height) {
        assertEquals(kind, notice.kind);
        assertEquals(nativeEngine.handle, notice.handle);
        assertSame(surface, notice.surface);
        assertEquals(width, notice.width);
        assertEquals(height, notice.height);
    }

    @Test
    public void listenersAreHandedToNativeAndDestroyFreesIt() {
        AoqClientListener.AoqAudioFrameListener audio = new AoqClientListener.AoqAudioFrameListener() {
        };
        AoqClientListener.AoqVideoFrameListener video = new AoqClientListener.AoqVideoFrameListener() {
        };
        engine.setAudioFrameListener(audio);
        engine.setVideoFrameListener(video);

        // A nonzero handle shows that nativeCreate ran in the constructor. No separate init call
        // is needed.
        assertNotEquals(0, nativeEngine.handle);
        assertSame(listener, nativeEngine.listener);
        assertSame(audio, nativeEngine.audioFrameListener);
        assertSame(video, nativeEngine.videoFrameListener);
        assertFalse(nativeEngine.destroyed);
        engine.destroy();
        assertTrue(nativeEngine.destroyed);
    }

    @Test
    public void textureViewNoticesReachNativeAndANewViewDetachesIt() {
        TextureView view = new TextureView(context);
        List<String> appCalls = new ArrayList<>();
        TextureView.SurfaceTextureListener appListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                appCalls.add("available " + width + "x" + height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                appCalls.add("size " + width + "x" + height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                appCalls.add("destroyed");
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        };
        // The app's listener is set before setRenderView, so the adapter has to forward to it;
        // appCalls checks that forwarding.
        view.setSurfaceTextureListener(appListener);
        engine.setRenderView(view);

        SurfaceTexture texture = new SurfaceTexture(0);
        // The calls go through whatever listener the view holds now, which is the one the adapter
        // installed.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 480);
        view.getSurfaceTextureListener().onSurfaceTextureSizeChanged(texture, 480, 640);
        Surface surface = notices.get(0).surface;
        assertTrue(surface.isValid());
        // One "available" event yields two notices: "created" with 0x0, then "changed" with
        // 640x480. The size change adds a third. The app listener still sees both calls with its
        // own sizes.
        assertNotice(notices.get(0), "created", surface, 0, 0);
        assertNotice(notices.get(1), "changed", surface, 640, 480);
        assertNotice(notices.get(2), "changed", surface, 480, 640);
        assertEquals(List.of("available 640x480", "size 480x640"), appCalls);

        // Binding a new view detaches the old one, which sends "destroyed", restores appListener
        // and releases the surface. The new view adds no notice because its texture never becomes
        // available.
        engine.setRenderView(new TextureView(context));
        assertNotice(notices.get(3), "destroyed", surface, 0, 0);
        assertEquals(4, notices.size());
        assertSame(appListener, view.getSurfaceTextureListener());
        assertFalse(surface.isValid());
    }

    @Test
    public void surfaceViewHolderNoticesReachNativeUntilDestroy() {
        SurfaceView view = new SurfaceView(context);
        engine.setRenderView(view);
        // The adapter's callback is the only one registered on the fake holder, so the first
        // element from the iterator is that callback.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        SurfaceHolder.Callback callback = holder.getCallbacks().iterator().next();

        callback.surfaceCreated(holder);
        // The pixel format is not carried into the notice; only 320 and 240 reach it.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 240);
        callback.surfaceDestroyed(holder);
        Surface surface = holder.getSurface();
        assertNotice(notices.get(0), "created", surface, 0, 0);
        assertNotice(notices.get(1), "changed", surface, 320, 240);
        assertNotice(notices.get(2), "destroyed", surface, 0, 0);

        // destroy removes the holder callback. It sends no second "destroyed" because the surface
        // was already destroyed, so the count stays at 3.
        engine.destroy();
        assertTrue(holder.getCallbacks().isEmpty());
        assertEquals(3, notices.size());
    }
}
