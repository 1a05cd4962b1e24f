/*
 * Single-process counterpart of NoxMultiLifecycleObserver: it records the same start and stop
 * marks but, instead of broadcasting, calls the AppLifecycleListener given to its constructor
 * directly. The listener is reached only when isInAppProcessSwitch returns false after the mark
 * has been written.
 */
package com.telnono.utils.lifecycle;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MultiUtils;
import androidx.lifecycle.OnLifecycleEvent;

public class NoxSingleLifecycleObserver implements LifecycleObserver {
    private final static String TAG = "SingleLifecycleObserver";
    // 生命周期观察
    private Context context;
    /**
     * May be null; both callbacks check it, so with no listener only the marks are recorded.
     */
    private AppLifecycleListener lifecycleListener;

    public NoxSingleLifecycleObserver(Context context, AppLifecycleListener lifecycleListener) {
        this.context = context;
        this.lifecycleListener = lifecycleListener;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // 标记app_start
        AppLifecycleUtils.markAppOnStart(context);

        if (!AppLifecycleUtils.isInAppProcessSwitch(context)) {
            MultiUtils.e(TAG, "on start home back,show ad");
            if (lifecycleListener != null) {
                lifecycleListener.onAppForeground();
            }
        } else {
            // Unlike the multi-process observer, this branch only logs and does not call
            // clearExtraMark.
            MultiUtils.e(TAG, "on start in app jump,do nothing");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // 标记app_stop
        AppLifecycleUtils.markAppOnStop(context);

        if (!AppLifecycleUtils.isInAppProcessSwitch(context)) {
            if (lifecycleListener != null) {
                lifecycleListener.onAppBackground();
            }
        } else {
            MultiUtils.e(TAG, "on stop in app jump,do nothing");
        }
    }

}
