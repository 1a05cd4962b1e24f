package com.talvirio.sdk.fetch;

import java.util.HashSet;
import java.util.Set;

/**
 * The placements whose cache-mode fetch has started; a started placement is not fetched again
 * until its mark is cleared.
 */
public class AdSourceManager {
    private static AdSourceManager instance;

    private final Set<String> fetchStarted = new HashSet<>();

    public static synchronized AdSourceManager getInstance() {
        if (instance == null) {
            instance = new AdSourceManager();
        }
        return instance;
    }

    public synchronized boolean isFetchStarted(String placementId) {
        return fetchStarted.contains(placementId);
    }

    public synchronized void markFetchStarted(String placementId) {
        fetchStarted.add(placementId);
    }

    public synchronized void clearFetchStarted(String placementId) {
        fetchStarted.remove(placementId);
    }
}
