/*
 * Holds a placement ID and an AdSize for a bidding slot, exposing only the size.
 */
package com.talvirio.sdk.ads.bidding.slot;

import com.talvirio.sdk.export.entity.AdSize;

public class BiddingSlot {

    private String placementId;
    private AdSize adSize;

    public BiddingSlot(String placementId, AdSize adSize) {
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
