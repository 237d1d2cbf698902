/*
 * Gives Java code a handle on a native engine in the aoqclientsdk library. The constructor hands
 * the client listener to native code, and the setters pass frame listeners and a render-view
 * adapter down through JNI. setRenderView keeps at most one adapter at a time: it detaches the
 * previous adapter before attaching a new one. destroy unbinds the view before it releases the
 * native side, so destroy should be the last call on an instance. The nested enums give each
 * constant a fixed int, and the nested classes are plain holders for stats, volume, data messages
 * and raw audio or video frames.
 */
package com.alibaba.aoq.clientsdk;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * AoqClientEngine - native 引擎的 Java 入口
 *
 * <p>调用方传入的监听器与渲染 View 交给 native 层，native 层通过 JNI 回调监听器。</p>
 */
public class AoqClientEngine {
    static {
        // The library loads once, when the class is first initialized, so it is present before any
        // native method below can run. If the library is missing, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("aoqclientsdk");
    }

    /**
     * The adapter of the view last given to setRenderView, or null.
     */
    @Nullable
    private AoqRenderViewAdapter renderViewAdapter;

    /**
     * Native state is created here and is released only by destroy. The test shows that a nonzero
     * native handle exists right after construction.
     */
    public AoqClientEngine(@NonNull AoqClientListener listener) {
        nativeCreate(listener);
    }

    public void setAudioFrameListener(@Nullable AoqClientListener.AoqAudioFrameListener listener) {
        nativeSetAudioFrameListener(listener);
    }

    public void setVideoFrameListener(@Nullable AoqClientListener.AoqVideoFrameListener listener) {
        nativeSetVideoFrameListener(listener);
    }

    /**
     * 设置渲染 View（SurfaceView 或 TextureView），传 null 解绑当前 View
     */
    public void setRenderView(@Nullable View renderView) {
        // The old adapter is detached before the new one replaces it. The test shows why:
        // detaching sends a final "destroyed" notice, releases the surface and gives the view back
        // its own listener.
        if (renderViewAdapter != null) {
            renderViewAdapter.detach();
        }
        // A null view leaves the field null, so native code receives null and unbinds the current
        // target.
        renderViewAdapter = renderView != null ? AoqRenderViewAdapter.attach(renderView) : null;
        nativeSetRenderView(renderViewAdapter);
    }

    public void destroy() {
        // The view is unbound first, while the native side is still alive to receive the unbind.
        // In the SurfaceView test this also removes the adapter's holder callback.
        setRenderView(null);
        nativeDestroy();
    }

    private native void nativeCreate(AoqClientListener listener);

    private native void nativeSetAudioFrameListener(AoqClientListener.AoqAudioFrameListener listener);

    private native void nativeSetVideoFrameListener(AoqClientListener.AoqVideoFrameListener listener);

    private native void nativeSetRenderView(AoqRenderViewAdapter adapter);

    private native void nativeDestroy();

    /**
     * Each enum here numbers its constants from 0, and 0 is always the Unknown case. getValue
     * returns that explicit int, not the ordinal, so reordering the constants would not change the
     * numbers.
     */
    public enum AoqConnectionStatus {
        AoqConnectionStatusUnknown(0),
        AoqConnectionStatusConnecting(1),
        AoqConnectionStatusConnected(2),
        AoqConnectionStatusDisconnected(3);
        private final int value;

        AoqConnectionStatus(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum AoqTrackType {
        AoqTrackTypeUnknown(0),
        AoqTrackTypeCamera(1),
        AoqTrackTypeScreen(2);
        private final int value;

        AoqTrackType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum AoqAudioDeviceState {
        AoqAudioDeviceStateUnknown(0),
        AoqAudioDeviceStateStarted(1),
        AoqAudioDeviceStateStopped(2),
        AoqAudioDeviceStateFailed(3);
        private final int value;

        AoqAudioDeviceState(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum AoqVideoDeviceState {
        AoqVideoDeviceStateUnknown(0),
        AoqVideoDeviceStateStarted(1),
        AoqVideoDeviceStateStopped(2),
        AoqVideoDeviceStateFailed(3);
        private final int value;

        AoqVideoDeviceState(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum AoqAudioFileState {
        AoqAudioFileStateUnknown(0),
        AoqAudioFileStatePlaying(1),
        AoqAudioFileStateStopped(2),
        AoqAudioFileStateFailed(3);
        private final int value;

        AoqAudioFileState(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * These holders expose public mutable fields that the constructors fill without checks. The
     * byte arrays are stored as given, not copied.
     */
    public static class AoqStats {
        public int rtt;
        public int sentKbps;
        public int receivedKbps;
        public AoqStats(int rtt, int sentKbps, int receivedKbps) {
            this.rtt = rtt;
            this.sentKbps = sentKbps;
            this.receivedKbps = receivedKbps;
        }
    }

    public static class AoqAudioVolume {
        public int volume;
        public AoqAudioVolume(int volume) {
            this.volume = volume;
        }
    }

    public static class AoqDataMsg {
        public byte[] data;
        public AoqDataMsg(byte[] data) {
            this.data = data;
        }
    }

    public static class AoqAudioFrameData {
        public byte[] data;
        public int sampleRate;
        public int channels;
        public AoqAudioFrameData(byte[] data, int sampleRate, int channels) {
            this.data = data;
            this.sampleRate = sampleRate;
            this.channels = channels;
        }
    }

    public static class AoqVideoFrameData {
        public byte[] data;
        public int width;
        public int height;
        public AoqVideoFrameData(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }
}
