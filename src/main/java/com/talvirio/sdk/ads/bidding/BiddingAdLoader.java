/*
 * Looks up a ready ad for a placement. It asks AdPlacementManager for the placement's numeric
 * type, then calls the matching AdSourceManager getter. One lazily created shared instance serves
 * all callers.
 */
package com.talvirio.sdk.ads.bidding;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.manager.AdSourceManager;

public class BiddingAdLoader {

    private static BiddingAdLoader instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BiddingAdLoader getInstance() {
        if (instance == null) {
            instance = new BiddingAdLoader();
        }
        return instance;
    }

    /**
     * Only types 5, 4, 3, 9 and 7 are routed, to the banner, native, interstitial, rewarded and
     * appwall getters. Any other type returns null. TTL is passed on only for type 4.
     */
    public NoxAd fetchAd(String placementId, int TTL) {
        int placementType = AdPlacementManager.getInstance().getPlacementType(placementId);
        NoxAd ad = null;
        if (placementType == 5) {
            ad = AdSourceManager.getInstance().getBannerAd(placementId);
        } else if (placementType == 4) {
            ad = AdSourceManager.getInstance().getNativeAd(placementId, TTL);
        } else if (placementType == 3) {
            ad = AdSourceManager.getInstance().getInterstitialAd(placementId);
        } else if (placementType == 9) {
            ad = AdSourceManager.getInstance().getRewardedAd(placementId);
        } else if (placementType == 7) {
            ad = AdSourceManager.getInstance().getAppwallAd(placementId);
        }
        return ad;
    }
}
