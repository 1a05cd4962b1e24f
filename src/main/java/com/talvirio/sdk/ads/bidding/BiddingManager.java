/*
 * Starts a bid request for a placement. On a DSP win it records the result in three places:
 * DspBidManager keeps the DspBid, AdListenerRegistry keeps a BidInfo of type TelnonoDsp for the
 * next show, and ThirdSpecialMediationManagerHelper is told the placement's ad has arrived. Each
 * request first stores a BiddingSlot in the registry so AdListenerRegistry.reload can repeat it
 * with the same size. hasBiddingCache answers from DspBidManager alone.
 */
package com.talvirio.sdk.ads.bidding;

import android.content.Context;

import com.talvirio.sdk.ads.bidding.dsp.DspBid;
import com.talvirio.sdk.ads.bidding.dsp.DspBidManager;
import com.talvirio.sdk.ads.bidding.entity.BidInfo;
import com.talvirio.sdk.ads.bidding.slot.BiddingSlot;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.loader.BidRequester;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;
import com.talvirio.sdk.logging.AdLogger;

/**
 * Asks the ad server for each fetched placement's bid. A bid won by the SDK's own DSP
 * ("TelnonoDsp") is kept for the placement's next show, and wakes the placement's waiters.
 */
public class BiddingManager {
    public static final String BID_TYPE_DSP = "TelnonoDsp";

    private static BiddingManager instance;

    public static synchronized BiddingManager getInstance() {
        if (instance == null) {
            instance = new BiddingManager();
        }
        return instance;
    }

    public void addBiddingTask(final String placementId, AdSize adSize) {
        BiddingSlot slot = new BiddingSlot(placementId, adSize);
        // The slot is stored before the request, so a later reload of this placement repeats this
        // size even if the bid fails.
        AdListenerRegistry.getInstance().putBiddingSource(placementId, slot);
        PlacementEntity placement = CrazyCacheConfigManager.getInstance().getPlacementEntity(placementId);
        // A placement missing from the config, or one with no ad type, is requested as type 0.
        int type = placement == null || placement.getAdType() == null ? 0 : placement.getAdType();
        BidRequester.getInstance().request(type, null, placementId, adSize, new OnBidResponseListener() {
            @Override
            public void onSuccess(SDKBidResponseEntity bid) {
                // Bids won by any other type are ignored here: nothing is stored and no waiter is
                // woken.
                if (BID_TYPE_DSP.equals(bid.getBidType())) {
                    DspBid dspBid = new DspBid(bid, bid.getAdId());
                    DspBidManager.getInstance().putBid(placementId, dspBid);
                    // A new DSP win replaces the placement's earlier bid, both here and in
                    // DspBidManager.
                    AdListenerRegistry.getInstance().putBidInfo(placementId, new BidInfo(placementId, BID_TYPE_DSP, dspBid));
                    ThirdSpecialMediationManagerHelper.getInstance().waitingAdCallback(placementId);
                }
            }

            @Override
            public void onFailed(SDKBidResponseEntity bid, int code, String message) {
                // A failure only logs, and any bid stored earlier for the placement stays in
                // place.
                AdLogger.log("bid of " + placementId + " failed: " + code + " " + message);
            }
        });
    }

    public boolean hasBiddingCache(Context context, String placementId) {
        // True while a DSP bid is stored for the placement, that is, until a show removes it
        // through AdListenerRegistry.consumeBid.
        return DspBidManager.getInstance().getBid(placementId) != null;
    }
}
