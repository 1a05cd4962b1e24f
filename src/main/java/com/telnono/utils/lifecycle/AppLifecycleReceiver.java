/*
 * Receives the lifecycle broadcast sent by NoxMultiLifecycleObserver and turns its status extra
 * into foreground or background callbacks on the AppLifecycleManager singleton.
 */
package com.telnono.utils.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.MultiUtils;

import com.telnono.utils.process.ProcessUtils;

public class AppLifecycleReceiver extends BroadcastReceiver {
    private static final String TAG = "AppLifecycleReceiver";

    public AppLifecycleReceiver(String[] needCallbackProcess) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action must be built exactly as the sender builds it, package name plus the shared
        // suffix; any other action, or a null one, is ignored.
        if ((ProcessUtils.getPackageName(context) + Utils.ACTION_APP_LIFECYCLE_CHANGE_SUFFIX).equals(action)) {
            MultiUtils.e(TAG, "action:" + action);
            String status = intent.getStringExtra(Utils.EXTRA_APP_LIFECYCLE_STATUS);
            // Comparing from the constant side means a missing extra (null) or an unknown status
            // matches neither branch, so no callback runs.
            if (Utils.STATUS.ON_START.equals(status)) {
                AppLifecycleManager.getInstance().callbackForeground();
            } else if (Utils.STATUS.ON_STOP.equals(status)) {
                AppLifecycleManager.getInstance().callbackBackground();
            }
        }
    }
}
