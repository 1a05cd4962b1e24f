/*
 * Watches a lifecycle owner's start and stop events and, unless isInAppProcessSwitch reports a
 * switch between the app's own processes, announces foreground or background to the app through a
 * package-internal broadcast. Each handler records its start or stop mark first and only then asks
 * isInAppProcessSwitch, so that order must be kept. AppLifecycleReceiver picks the broadcast up
 * and forwards it to AppLifecycleManager, which makes this the multi-process path, while
 * NoxSingleLifecycleObserver notifies a listener directly.
 */
package com.telnono.utils.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MultiLifecycleObserver;
import androidx.lifecycle.MultiUtils;
import androidx.lifecycle.OnLifecycleEvent;

import com.telnono.utils.process.ProcessUtils;

public class NoxMultiLifecycleObserver implements MultiLifecycleObserver {
    private static final String TAG = "MultiLifecycleObserver";
    private Context context;
    private BroadcastReceiver broadcastReceiver;

    public NoxMultiLifecycleObserver(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // 标记app_start
        AppLifecycleUtils.markAppOnStart(context);

        if (!AppLifecycleUtils.isInAppProcessSwitch(context)) {
            MultiUtils.e(TAG, "on start home back,show ad : " + ProcessUtils.getCurrentProcessName(context));

            // The action string must stay identical to the one AppLifecycleReceiver compares
            // against, or the broadcast arrives but is never acted on.
            Intent intent = new Intent();
            intent.setAction(ProcessUtils.getPackageName(context) + Utils.ACTION_APP_LIFECYCLE_CHANGE_SUFFIX);
            intent.putExtra(Utils.EXTRA_APP_LIFECYCLE_STATUS, Utils.STATUS.ON_START);
            // Restricting the intent to this package keeps the broadcast inside the app, so only
            // the app's own receivers get it.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            MultiUtils.e(TAG, "on start in app jump,do nothing : " + ProcessUtils.getCurrentProcessName(context));
            // 主进程清理其他进程残留的标记
            AppLifecycleUtils.clearExtraMark(context);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // 标记app_stop
        AppLifecycleUtils.markAppOnStop(context);

        if (!AppLifecycleUtils.isInAppProcessSwitch(context)) {
            MultiUtils.e(TAG, "on stop back home : " + ProcessUtils.getCurrentProcessName(context));

            // Same broadcast as in onStart with ON_STOP as the status; the stop side has no
            // clearing step in its in-app branch.
            Intent intent = new Intent();
            intent.setAction(ProcessUtils.getPackageName(context) + Utils.ACTION_APP_LIFECYCLE_CHANGE_SUFFIX);
            intent.putExtra(Utils.EXTRA_APP_LIFECYCLE_STATUS, Utils.STATUS.ON_STOP);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            MultiUtils.e(TAG, "on stop in app jump,do nothing : " + ProcessUtils.getCurrentProcessName(context));
        }
    }

}
