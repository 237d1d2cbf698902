/*
 * Turns the lifecycle of a caller's SurfaceView or TextureView into created, changed and destroyed
 * notifications for native code, each carrying the handle in mNative and the current Surface.
 * attach builds an adapter and registers it as the view's SurfaceHolder callback or TextureView
 * listener. detach sends a final destroyed notification and unregisters it. For a TextureView the
 * adapter creates and releases its own Surface and passes every event on to the listener the view
 * had before. For a SurfaceView the Surface belongs to the holder and is only dropped.
 */
package com.alibaba.aoq.clientsdk;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 将调用方传入的 SurfaceView / TextureView 的生命周期转换为 native 层可感知的 Surface 通知。
 */
final class AoqRenderViewAdapter implements SurfaceHolder.Callback,
        TextureView.SurfaceTextureListener {

    /**
     * Must be a SurfaceView or TextureView: attachToView casts every non-SurfaceView to
     * TextureView, so any other View type throws ClassCastException there.
     */
    @NonNull private final View sourceView;
    /**
     * Handle sent with every native notification; it stays 0 until setNative stores one, and
     * detach sends nothing while it is 0.
     */
    private long mNative;
    /**
     * For a SurfaceView this is the holder's Surface and is never released here; for a TextureView
     * it is created by this adapter and released by it.
     */
    @Nullable
    private Surface mSurface;
    private int mWidth;
    private int mHeight;
    /**
     * The listener installed on the TextureView before attach; every texture callback forwards to
     * it, and detach puts it back.
     */
    @Nullable
    private TextureView.SurfaceTextureListener originalTextureListener;

    private AoqRenderViewAdapter(@NonNull View sourceView) {
        this.sourceView = sourceView;
    }

    /**
     * Returns an adapter already hooked to the view; the caller keeps it and calls detach to
     * unhook it.
     */
    @NonNull
    static AoqRenderViewAdapter attach(@NonNull View renderView) {
        AoqRenderViewAdapter adapter = new AoqRenderViewAdapter(renderView);
        adapter.attachToView();
        return adapter;
    }

    void detach() {
        // 在解绑前通知底层 Surface 已销毁

        if(mNative != 0 && mSurface != null) {
            nativeNotifySurfaceDestroyed(mNative, mSurface);
        }

        // The holder owns this Surface, so the reference is only cleared, not released.
        if (sourceView instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) sourceView).getHolder();
            holder.removeCallback(this);

            mSurface = null;
            mWidth = 0;
            mHeight = 0;
        } else if (sourceView instanceof TextureView) {
            TextureView textureView = (TextureView) sourceView;
            // Restores the old listener only if this adapter is still the installed one, so a
            // listener set by other code after attach stays in place.
            if (textureView.getSurfaceTextureListener() == this) {
                textureView.setSurfaceTextureListener(originalTextureListener);
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }

            mWidth = 0;
            mHeight = 0;
        }

    }

    /**
     * Records the current surface and size but sends no notification; native code hears only from
     * the callbacks that fire later.
     */
    private void attachToView() {
        if (sourceView instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) sourceView;
            SurfaceHolder holder = surfaceView.getHolder();
            mSurface = holder.getSurface();
            mWidth = surfaceView.getWidth();
            mHeight = surfaceView.getHeight();
            holder.addCallback(this);
        } else {
            TextureView textureView = (TextureView) sourceView;
            // Saved before setSurfaceTextureListener replaces it, so events can still reach it.
            originalTextureListener = textureView.getSurfaceTextureListener();
            // When the texture is not available yet, mSurface stays null until
            // onSurfaceTextureAvailable creates it.
            if (textureView.isAvailable()) {
                SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                if (surfaceTexture != null) {
                    mSurface = new Surface(surfaceTexture);
                    mWidth = textureView.getWidth();
                    mHeight = textureView.getHeight();
                }
            }
            textureView.setSurfaceTextureListener(this);
        }
    }

    private void setNative(long nativeHandle) {
        this.mNative = nativeHandle;
    }

    /**
     * Updates only the surface, not the size; the new size arrives through surfaceChanged, which
     * Android calls after surfaceCreated.
     */
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mSurface = holder.getSurface();
        nativeNotifySurfaceCreated(mNative, mSurface);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder,
                               int format,
                               int width,
                               int height) {
        mSurface = holder.getSurface();
        mWidth = width;
        mHeight = height;
        nativeNotifySurfaceChanged(mNative, mSurface, width, height);
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

        // Notifies before clearing the field so native code receives the surface that is going
        // away.
        nativeNotifySurfaceDestroyed(mNative, mSurface);
        mSurface = null;
        mWidth = 0;
        mHeight = 0;
    }

    /**
     * A TextureView reports creation and size together, so the adapter sends both created and
     * changed, in that order, before forwarding the event.
     */
    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture,
                                          int width,
                                          int height) {
        mSurface = new Surface(surfaceTexture);
        mWidth = width;
        mHeight = height;
        nativeNotifySurfaceCreated(mNative, mSurface);
        nativeNotifySurfaceChanged(mNative, mSurface, width, height);
        if (originalTextureListener != null) {
            originalTextureListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture,
                                            int width,
                                            int height) {
        mWidth = width;
        mHeight = height;
        nativeNotifySurfaceChanged(mNative, mSurface, width, height);
        if (originalTextureListener != null) {
            originalTextureListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        }
    }

    /**
     * The Surface is released only after native code is told it is destroyed. The result comes
     * from the original listener if there is one, otherwise true, which lets the TextureView
     * release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        nativeNotifySurfaceDestroyed(mNative, mSurface);
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mWidth = 0;
        mHeight = 0;
        if (originalTextureListener != null) {
            return originalTextureListener.onSurfaceTextureDestroyed(surfaceTexture);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
        if (originalTextureListener != null) {
            originalTextureListener.onSurfaceTextureUpdated(surfaceTexture);
        }
    }

    /**
     * Static native methods take the handle explicitly instead of reading it from the adapter
     * instance.
     */
    private static native void nativeNotifySurfaceCreated(long nativeManagedSurface, Surface surface);

    private static native void nativeNotifySurfaceChanged(long nativeManagedSurface,
                                                          Surface surface,
                                                          int width,
                                                          int height);

    private static native void nativeNotifySurfaceDestroyed(long nativeManagedSurface, Surface surface);
}
