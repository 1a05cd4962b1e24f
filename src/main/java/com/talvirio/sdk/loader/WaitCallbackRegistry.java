/*
 * Keeps, per placement id, the list of listeners waiting on that placement, and hands out one
 * listener that passes a call on to all of them. A list is created on the first add and dropped
 * whole by removeWaitListener. All three methods lock the registry, but the returned listener
 * calls the waiters outside that lock.
 */
package com.talvirio.sdk.loader;

import com.talvirio.sdk.export.listener.OnWaitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The callers waiting for a placement's ad to be cached. Several may wait on one placement; the
 * listener handed out calls each of them.
 */
public class WaitCallbackRegistry {
    private static WaitCallbackRegistry instance;

    private final Map<String, List<OnWaitListener>> waitListeners = new HashMap<>();

    public static synchronized WaitCallbackRegistry getInstance() {
        if (instance == null) {
            instance = new WaitCallbackRegistry();
        }
        return instance;
    }

    /**
     * The same listener added twice is stored twice and called twice.
     */
    public synchronized void addWaitListener(String placementId, OnWaitListener onWaitListener) {
        List<OnWaitListener> listeners = waitListeners.get(placementId);
        if (listeners == null) {
            listeners = new ArrayList<>();
            waitListeners.put(placementId, listeners);
        }
        listeners.add(onWaitListener);
    }

    public synchronized OnWaitListener getWaitListener(String placementId) {
        List<OnWaitListener> listeners = waitListeners.get(placementId);
        // Returns null rather than an empty fan-out when nobody is waiting.
        if (listeners == null || listeners.isEmpty()) {
            return null;
        }
        // A snapshot: waiters added or removed after this call do not change who the returned
        // listener notifies.
        final List<OnWaitListener> waiting = new ArrayList<>(listeners);
        return new OnWaitListener() {
            @Override
            public void waitBack(String pid) {
                for (OnWaitListener listener : waiting) {
                    listener.waitBack(pid);
                }
            }
        };
    }

    public synchronized void removeWaitListener(String placementId) {
        waitListeners.remove(placementId);
    }
}
