/*
 * Stand-in for the SDK maker's logging class, which is not published: it forwards each call to
 * android.util.Log with the same tag and message.
 */
package org.webrtc.aoq.utils;

import android.util.Log;

public final class AlivcLog {
    private AlivcLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
