package com.telnono.noxmobiunityplugin;

import android.util.Log;

public class PluginUtils {
    private static final String TAG = "TelnonoPlugin";

    /**
     * On where a developer turned the plugin's debug logging on
     * ({@code adb shell setprop log.tag.TelnonoPlugin DEBUG}).
     */
    public static boolean isDevDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
