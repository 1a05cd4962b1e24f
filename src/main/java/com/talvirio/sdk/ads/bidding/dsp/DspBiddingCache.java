/*
 * Keeps in-memory maps, keyed by placement ID, of bidders and bid extras behind one lazily created
 * shared instance. putBidder stores a bidder and then tells BiddingNotifier that the placement is
 * ready. getBidder and isBidderReady hand back a stored bidder only while ContextUtils reports the
 * app in the foreground, with getBidder also allowing the case where no default MainContext
 * exists. The remove methods drop entries for a placement.
 */
package com.talvirio.sdk.ads.bidding.dsp;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.engine.util.ContextUtils;
import com.talvirio.sdk.entity.SDKBiddingConfigEntity;
import com.talvirio.sdk.entity.SDKBiddingSource;
import com.talvirio.sdk.manager.BiddingNotifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DspBiddingCache {

    private static DspBiddingCache instance;
    //all bidconfigs in ram
    private Map<String, List<SDKBiddingConfigEntity>> bidConfigs = new HashMap<String, List<SDKBiddingConfigEntity>>();

    //all bid sources in ram
    private Map<String, List<SDKBiddingSource>> bidSources = new HashMap<String, List<SDKBiddingSource>>();

    //all bidders in ram
    private Map<String, DspBidder> bidders = new HashMap<String, DspBidder>();

    //all bid extra in ram
    private Map<String, String> bidExtras = new HashMap<String, String>();

    //all bidconfigs in ram
    private Map<String, List<?>> configCache = new HashMap<String, List<?>>();

    //all source entity in ram
    private Map<String, List<?>> sourceCache = new HashMap<String, List<?>>();

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static DspBiddingCache getInstance() {
        if (instance == null) {
            instance = new DspBiddingCache();
        }
        return instance;
    }

    /**
     * Returns the stored bidder when there is no default MainContext or the app is in the
     * foreground. The null check comes first so getContext is never called on null. With a context
     * and the app in the background, this returns null even if a bidder is stored. An unknown
     * placement also gives null.
     */
    public DspBidder getBidder(String placementId) {
        MainContext mainContext = (MainContext)ContextProxy.getDefaultContext();
        if (mainContext == null || ContextUtils.isAppInForeground(mainContext.getContext())) {
            if (bidders.containsKey(placementId)) {
                return bidders.get(placementId);
            }
        }

        return null;
    }

    /**
     * Stores before notifying, so a listener reacting to the notification can already read the
     * bidder back. A second put for the same ID replaces the earlier bidder and notifies again.
     */
    public void putBidder(String placementId, DspBidder bidder) {

        bidders.put(placementId, bidder);
        BiddingNotifier.getInstance().notifyBidderReady(placementId);

    }


    /**
     * A later call for the same placement replaces the previous extra.
     */
    public void putBidExtra(String placementId, String extra) {
        bidExtras.put(placementId, extra);
    }


    /**
     * 判断当前placementId是否已经准备好
     */
    public boolean isBidderReady(String placementId) {
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        // This check is stricter than getBidder alone. It also needs a non-null MainContext and
        // inner context, so it returns false with no default context even when getBidder would
        // return a bidder.
        return (mainContext != null && mainContext.getContext() != null && getBidder(placementId) != null && (ContextUtils.isAppInForeground(mainContext.getContext())));
    }

    /**
     * 移除对应placeiId的bidder
     *
     * @param placementId 须要移除的placeiId
     */
    public void removeBidder(String placementId) {
        // Removing an ID that is not stored changes nothing.
        bidders.remove(placementId);
    }

    public void removeBidExtra(String placementId) {
        bidExtras.remove(placementId);
    }
}
