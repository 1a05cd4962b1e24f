/*
 * Decides whether a placement falls back to its stored offline page and builds the NoxAd that
 * stands for it. hasFallback needs a registered main context, no active connected network, and an
 * existing offline file from OfflineAdManager.
 */
package com.talvirio.sdk.ads.offline;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.core.util.NetworkStateChecker;

/**
 * With no network, a placement's stored offline page is its fallback ad, shown whatever the
 * offline count.
 */
public class OfflineFallbackManager {
    private static OfflineFallbackManager instance;

    public static synchronized OfflineFallbackManager getInstance() {
        if (instance == null) {
            instance = new OfflineFallbackManager();
        }
        return instance;
    }

    public boolean hasFallback(String placementId) {
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
        // Evaluated left to right, so the network check and the file lookup only run once a main
        // context exists.
        return mainContext != null
                && !NetworkStateChecker.isNetworkAvailable(mainContext.getContext())
                && OfflineAdManager.getInstance().hasOfflineAd(placementId);
    }

    public NoxAd getFallbackAd(String placementId) {
        NoxAd ad = new NoxAd();
        ad.setAdType(4);
        ad.setPlacementId(placementId);
        ad.setNetworkSourceName("Telnono");
        ad.setSourceId(placementId);
        // Each fallback ad of a placement gets the same id, the placement id plus "_fallback".
        // Both the placement id and the source id are the placement id itself.
        ad.setAdId(placementId + "_fallback");
        return ad;
    }
}
