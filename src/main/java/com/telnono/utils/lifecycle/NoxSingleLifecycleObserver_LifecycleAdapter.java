/*
 * Dispatches lifecycle events to NoxSingleLifecycleObserver by direct calls: ON_START runs
 * onStart, ON_STOP runs onStop, and any other event is ignored.
 */
package com.telnono.utils.lifecycle;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class NoxSingleLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
    final NoxSingleLifecycleObserver receiver;

    NoxSingleLifecycleObserver_LifecycleAdapter(NoxSingleLifecycleObserver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // NoxSingleLifecycleObserver declares no ON_ANY methods, so the ON_ANY pass returns at
        // once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // A present logger may veto a second call of the same method for one event through
            // approveCall; without one, the call is made unconditionally.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                receiver.onStart();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onStop", 1)) {
                receiver.onStop();
            }
            return;
        }
    }
}
