/*
 * Every message goes to Log.d under the SDK's single tag, with the caller's tag prefixed to the
 * text.
 */
package com.ralrilor.app.paylibrary.utils;

import android.util.Log;

import com.ralrilor.app.paylibrary.PaySdk;

/**
 * SDK 日志，只在 PaySdk.setDebug(true) 时输出
 */
public class SDKLog {

    public static void log(String tag, String message) {
        // The debug flag is checked on each call, so toggling it takes effect at once. Callers
        // still build the message string even when nothing prints.
        if (PaySdk.isDebug()) {
            Log.d(PaySdk.NOXPAYLOG, tag + " " + message);
        }
    }
}
