/*
 * startAllTimeLimitCountDown records an absolute end time per placement on the elapsedRealtime
 * clock. A main-looper handler then runs tickRunnable once a second; it reports each placement's
 * time left to its listener and drops the placement once the time left is 0. End times and
 * listeners live in separate maps keyed by placement id, so a listener can be added before or
 * after its countdown starts, and refreshTimeLimitInfo gives an immediate reading. Both maps are
 * plain HashMaps with no locking, and the ticks run on the main thread.
 */
package com.ralrilor.app.paylibrary.timelimit;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.config.ConfigManager;
import com.ralrilor.app.paylibrary.listener.OnProductLimitListener;
import com.ralrilor.app.paylibrary.network.response.entity.PlacementEntity;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 限时商品倒计时：配置中开启倒计时的广告位从 countDownTime 开始倒数，
 * 每秒把剩余毫秒数交给该广告位的监听，到 0 为止。
 */
public class TimeLimitManager {
    private static final String TAG = "[TimeLimitManager]";
    /**
     * Tick period in milliseconds. End times are absolute, so a late tick shows a smaller time
     * left instead of drifting.
     */
    private static final long TICK_INTERVAL = 1000L;
    private static TimeLimitManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * End time per placement id, in elapsedRealtime milliseconds. An entry is removed on the tick
     * that finds 0 left.
     */
    private final Map<String, Long> endTimes = new HashMap<>();
    private final Map<String, OnProductLimitListener> listeners = new HashMap<>();
    /**
     * Keeps tickRunnable from being posted twice. It is true from a post until a tick finds no end
     * times left.
     */
    private boolean isTicking;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Uses an explicit iterator so finished entries can be removed during the walk without
            // a ConcurrentModificationException.
            Iterator<Map.Entry<String, Long>> iterator = endTimes.entrySet().iterator();
            while (iterator.hasNext()) {
                String placementId = iterator.next().getKey();
                long left = getTimeLeft(placementId);
                deliverTimeLeft(placementId, left);
                // The final 0 is delivered before the entry is removed. For example, with end
                // 10000 and a tick at 10200, max(0, -200) gives 0, the listener hears 0, and the
                // entry goes.
                if (left == 0) {
                    iterator.remove();
                }
            }
            // Rescheduling stops once the map is empty. A later startAllTimeLimitCountDown call
            // restarts the loop.
            isTicking = !endTimes.isEmpty();
            if (isTicking) {
                handler.postDelayed(this, TICK_INTERVAL);
            }
        }
    };

    /**
     * Lazy singleton, created on the first call without synchronization.
     */
    public static TimeLimitManager getInstance() {
        if (instance == null) {
            instance = new TimeLimitManager();
        }
        return instance;
    }

    public void startAllTimeLimitCountDown() {
        // Every placement in the config map is checked. put overwrites existing entries, so
        // calling this again restarts running countdowns at their full time from now.
        for (String placementId : ConfigManager.getInstance().getAllPlacementIncludedProducts().keySet()) {
            PlacementEntity placementEntity = ConfigManager.getInstance().getPlacementInfo(placementId);
            if (placementEntity.isCountDownEnable() && placementEntity.getCountDownTime() > 0) {
                endTimes.put(placementId, SystemClock.elapsedRealtime() + placementEntity.getCountDownTime());
            }
        }
        // The first tick comes one interval later, not at once; refreshTimeLimitInfo gives an
        // immediate reading.
        if (!isTicking && !endTimes.isEmpty()) {
            isTicking = true;
            handler.postDelayed(tickRunnable, TICK_INTERVAL);
        }
    }

    public void addProductLimitListener(String placementId, OnProductLimitListener listener) {
        // Replaces any earlier listener for the same placement id. The new listener hears the
        // current time left at once, which is 0 if the placement has no countdown.
        listeners.put(placementId, listener);
        refreshTimeLimitInfo(placementId);
    }

    public void removeProductLimitListener(String placementId) {
        // Only the listener is removed; the countdown keeps running and logging until it reaches
        // 0.
        listeners.remove(placementId);
    }

    public void refreshTimeLimitInfo(String placementId) {
        deliverTimeLeft(placementId, getTimeLeft(placementId));
    }

    private long getTimeLeft(String placementId) {
        Long endTime = endTimes.get(placementId);
        // Unknown and already finished placements read as 0, the same as an expired one.
        if (endTime == null) {
            return 0;
        }
        // Clamped at 0. For example, end 65000 read at 64000 gives 1000, while read at 66000 it
        // gives 0, not -1000.
        return Math.max(0, endTime - SystemClock.elapsedRealtime());
    }

    private void deliverTimeLeft(String placementId, long left) {
        // Per-tick logging runs only when the count-down log flag is on, and even then SDKLog
        // prints only in debug mode.
        if (PaySdk.isCountDownLogEnable()) {
            SDKLog.log(TAG, "pid:" + placementId + ",time left:" + left);
        }
        OnProductLimitListener listener = listeners.get(placementId);
        if (listener != null) {
            listener.onTimeLeft(left);
        }
    }
}
