package com.talvirio.sdk.adcache;

import com.talvirio.sdk.ads.entity.NoxAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's own ads cached per placement (placements of ad version "2.0.0"). A show takes the
 * oldest one.
 */
public class AdCacheManager {
    private static AdCacheManager instance;

    private final Map<String, List<NoxAd>> cachedAds = new HashMap<>();

    public static synchronized AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    /**
     * Takes the placement's oldest cached ad out of the cache, or null when none is left.
     *
     * @param size the banner size the view shows (-1 for the full show)
     */
    public synchronized NoxAd getCachedAd(String placementId, int size) {
        List<NoxAd> ads = cachedAds.get(placementId);
        if (ads == null || ads.isEmpty()) {
            return null;
        }
        return ads.remove(0);
    }

    public synchronized int getCacheCount(String placementId) {
        List<NoxAd> ads = cachedAds.get(placementId);
        return ads == null ? 0 : ads.size();
    }
}
