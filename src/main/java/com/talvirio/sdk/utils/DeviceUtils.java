/*
 * Maps the active network to a short connection-type label.
 */
package com.talvirio.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvirio.sdk.core.util.NetworkStateChecker;

public class DeviceUtils {

    /**
     * "wifi", "mobile", "other" or "none" for the active network.
     */
    public static String getConnectionTypeString(Context context) {
        NetworkInfo info = NetworkStateChecker.getActiveNetworkInfo(context);
        // No active network, or one that is not connected, gives none. A connected network that is
        // neither wifi nor mobile, such as ethernet, gives other.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }
}
