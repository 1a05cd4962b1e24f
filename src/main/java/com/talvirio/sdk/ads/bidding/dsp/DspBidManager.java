/*
 * Singleton map from placement id to its pending DspBid. All three accessors synchronize on the
 * instance.
 */
package com.talvirio.sdk.ads.bidding.dsp;

import java.util.HashMap;
import java.util.Map;

/**
 * The DSP bid kept for each placement until it is shown.
 */
public class DspBidManager {
    private static DspBidManager instance;

    private final Map<String, DspBid> bids = new HashMap<>();

    public static synchronized DspBidManager getInstance() {
        if (instance == null) {
            instance = new DspBidManager();
        }
        return instance;
    }

    public synchronized void putBid(String placementId, DspBid bid) {
        // A second bid for the same placement replaces the first, since only one is kept.
        bids.put(placementId, bid);
    }

    public synchronized DspBid getBid(String placementId) {
        return bids.get(placementId);
    }

    public synchronized void removeBid(String placementId) {
        bids.remove(placementId);
    }
}
