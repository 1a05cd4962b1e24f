package com.talvirio.sdk.utils.log;

import android.util.Log;

import com.talvirio.sdk.Telnono;

/**
 * The SDK's log: written only while the debug option is on.
 */
public class LogUtil {

    public static void log(String tag, String message) {
        if (Telnono.getInstance().getTelnonoOptions().isDebug()) {
            Log.i(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (Telnono.getInstance().getTelnonoOptions().isDebug()) {
            Log.d(tag, message);
        }
    }
}
