package com.talvirio.sdk.ads.bidding;

import android.content.Context;

import com.talvirio.sdk.ads.bidding.slot.BiddingSlot;
import com.talvirio.sdk.export.entity.AdSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of the placements to ask the SDK's own bidding for. The bids themselves come with the DSP
 * path; until then no placement has a cached bid.
 */
public class BiddingManager {
    private static BiddingManager instance;

    private final List<BiddingSlot> biddingTasks = new ArrayList<>();

    public static synchronized BiddingManager getInstance() {
        if (instance == null) {
            instance = new BiddingManager();
        }
        return instance;
    }

    public synchronized void addBiddingTask(String placementId, AdSize adSize) {
        biddingTasks.add(new BiddingSlot(placementId, adSize));
    }

    public boolean hasBiddingCache(Context context, String placementId) {
        return false;
    }
}
