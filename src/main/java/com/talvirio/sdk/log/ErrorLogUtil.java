package com.talvirio.sdk.log;

import android.util.Log;

/**
 * Errors and call traces the SDK always writes, whatever the debug option.
 */
public class ErrorLogUtil {
    private static final String TAG = "TelnonoError";

    public static void log(String message) {
        Log.e(TAG, message);
    }
}
