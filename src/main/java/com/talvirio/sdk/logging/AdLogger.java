/*
 * Wraps the Android log: info and debug writes depend on the SDK's debug option, and error writes
 * do not.
 */
package com.talvirio.sdk.logging;

import android.util.Log;

import com.talvirio.sdk.Telnono;

/**
 * The ads path's log: written only while the debug option is on; errors always.
 */
public class AdLogger {
    private static final String TAG = "AdLogger";

    /**
     * The option is read on every call, so switching it takes effect on the next log line.
     */
    public static boolean isEnabled() {
        return Telnono.getInstance().getTelnonoOptions().isDebug();
    }

    public static void log(String message) {
        if (isEnabled()) {
            Log.i(TAG, message);
        }
    }

    public static void log(String tag, String message) {
        if (isEnabled()) {
            Log.i(tag, message);
        }
    }

    public static void debug(String message) {
        if (isEnabled()) {
            Log.d(TAG, message);
        }
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
