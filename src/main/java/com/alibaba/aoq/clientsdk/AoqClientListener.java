/*
 * Defines callback hooks for engine events and raw media frames. Every method has an empty or
 * constant default body, so a subclass or implementer overrides only what it needs. The abstract
 * class covers status events: errors, warnings, connection changes, statistics, device changes,
 * audio files, volume and data messages. The two nested interfaces receive audio frames and video
 * frames and can be implemented separately from the class.
 */
package com.alibaba.aoq.clientsdk;

import androidx.annotation.NonNull;

public abstract class AoqClientListener {
    /**
     * 服务端通知信息
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    public void onError(int code, String msg) {
    }

    /**
     * 服务端通知信息
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    public void onWarning(int code, String msg) {
    }

    /**
     * 频道通知信息
     */

    public void onConnectionStatusChange(@NonNull AoqClientEngine.AoqConnectionStatus status) {

    }

    /**
     * 服务端统计信息
     */
    public void onStats(@NonNull AoqClientEngine.AoqStats stats) {

    }

    /**
     * AoqClientEngine 状态回调
     */
    public void onAudioDeviceStateChanged(@NonNull AoqClientEngine.AoqAudioDeviceState state) {
    }

    public void onAudioDeviceRouteChanged(int route) {
    }

    public void onAudioDeviceInterrupted(boolean interrupted) {
    }

    public void onVideoDeviceStateChanged(@NonNull AoqClientEngine.AoqVideoDeviceState state) {
    }

    public void onAudioDeviceFocusChanged(int focus) {
    }

    /**
     * 音频文件回调
     */
    public void onAudioFileState(@NonNull AoqClientEngine.AoqAudioFileState state) {
    }

    /**
     * 本地音量回调
     */

    public void onLocalAudioVolumeIndication(@NonNull AoqClientEngine.AoqAudioVolume volume) {
    }

    /**
     * 自定义信道
     */
    public void onDataMsg(@NonNull AoqClientEngine.AoqDataMsg dataMsg) {
    }

    /**
     * rts sdk 音频帧裸数据回调
     */
    public interface AoqAudioFrameListener {
        /**
         * 本地麦克风音频帧
         */
        default void onCapturedAudioFrame(@NonNull AoqClientEngine.AoqAudioFrameData audioFrame) {
        }

        /**
         * Like the other audio frame callbacks it has an empty default, so skipping the override
         * simply ignores these frames.
         */
        default void onProcessCapturedAudioFrame(@NonNull AoqClientEngine.AoqAudioFrameData audioFrame) {
        }

        /**
         * 发给服务器的声音帧
         */
        default void onPublishAudioFrame(@NonNull AoqClientEngine.AoqTrackType type, @NonNull AoqClientEngine.AoqAudioFrameData audioFrame) {
        }

        /**
         * 扬声器播放的声音
         */

        default void onPlaybackAudioFrame(@NonNull AoqClientEngine.AoqAudioFrameData audioFrame) {
        }

    }

    /**
     * 原始视频数据回调
     */
    public interface AoqVideoFrameListener {
        /**
         * 本地摄像头采集到的视频帧
         */
        default boolean onCapturedVideoFrame(@NonNull AoqClientEngine.AoqVideoFrameData videoFrame) {
            // Every video callback defaults to false, so an implementation that overrides none of
            // them answers false for every frame.
            return false;
        }

        /**
         * Unlike onCapturedVideoFrame, this callback also gets the track type, so one
         * implementation can handle frames per track.
         */
        default boolean onPreEncodeVideoFrame(@NonNull AoqClientEngine.AoqTrackType trackType, @NonNull AoqClientEngine.AoqVideoFrameData videoFrame) {
            return false;
        }

        /**
         * 远端视频帧
         */

        default boolean onRemoteVideoFrame(@NonNull AoqClientEngine.AoqTrackType trackType, @NonNull AoqClientEngine.AoqVideoFrameData videoFrame) {
            return false;
        }
    }
}
