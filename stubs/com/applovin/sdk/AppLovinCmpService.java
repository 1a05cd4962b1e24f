// Stand-in for AppLovin MAX's consent platform service (the ad network is not rebuilt): no consent
// platform is integrated, so showing one completes with an AppLovinCmpError on the main looper.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AppLovinCmpService {
    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    public boolean hasSupportedCmp() {
        return false;
    }

    public void showCmpForExistingUser(Activity activity, OnCompletedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onCompleted(new AppLovinCmpError(1, "no consent platform integrated"));
            }
        });
    }
}
