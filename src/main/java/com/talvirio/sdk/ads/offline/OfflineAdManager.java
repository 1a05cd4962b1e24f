package com.talvirio.sdk.ads.offline;

import com.talvirio.sdk.export.entity.AdSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline ads: the SDK's own fallback ads, requested per placement. The requests are queued here;
 * fetching and showing them comes with the banner and DSP paths.
 */
public class OfflineAdManager {
    private static OfflineAdManager instance;

    public enum OfflineAdType {
        BANNER, NATIVE, INTERSTITIAL, REWARD
    }

    private static class OfflineTask {
        final OfflineAdType type;
        final AdSize adSize;
        final String placementId;

        OfflineTask(OfflineAdType type, AdSize adSize, String placementId) {
            this.type = type;
            this.adSize = adSize;
            this.placementId = placementId;
        }
    }

    private final List<OfflineTask> offlineTasks = new ArrayList<>();
    private final List<OfflineTask> requestQueue = new ArrayList<>();

    public static synchronized OfflineAdManager getInstance() {
        if (instance == null) {
            instance = new OfflineAdManager();
        }
        return instance;
    }

    /**
     * Registers the placement as one that may fall back to an offline ad.
     */
    public synchronized void addOfflineTask(OfflineAdType type, AdSize adSize, String placementId) {
        offlineTasks.add(new OfflineTask(type, adSize, placementId));
    }

    /**
     * Queues a request for an offline ad of the placement.
     */
    public synchronized void enqueue(OfflineAdType type, AdSize adSize, String placementId) {
        requestQueue.add(new OfflineTask(type, adSize, placementId));
    }

    public void requestOfflineAd(OfflineAdType type, AdSize adSize, String placementId) {
        enqueue(type, adSize, placementId);
    }
}
