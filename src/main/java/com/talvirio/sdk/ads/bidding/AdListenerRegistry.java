package com.talvirio.sdk.ads.bidding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.bidding.dsp.DspBid;
import com.talvirio.sdk.ads.bidding.dsp.DspBidManager;
import com.talvirio.sdk.ads.bidding.entity.BidInfo;
import com.talvirio.sdk.ads.bidding.slot.BiddingSlot;
import com.talvirio.sdk.ads.dsp.DspBaseActivity;
import com.talvirio.sdk.ads.dsp.DspInterstitialShowActivity;
import com.talvirio.sdk.ads.dsp.DspRewardShowActivity;
import com.talvirio.sdk.ads.offline.NoxWebView;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.logging.AdLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Per placement: the bid its next show uses, the running show's id, what to ask again for a new
 * bid, and the listeners of the SDK's own full-screen DSP shows.
 */
public class AdListenerRegistry {
    private static AdListenerRegistry instance;

    private final Map<String, BidInfo> bidInfos = new HashMap<>();
    private final Map<String, String> showIds = new HashMap<>();
    private final Map<String, BiddingSlot> biddingSources = new HashMap<>();
    private final Map<String, OnInterstitialShowListener> interstitialShowListeners = new HashMap<>();
    private final Map<String, OnRewardedVideoShowListener> rewardedVideoShowListeners = new HashMap<>();
    private int showCount = 0;

    public static synchronized AdListenerRegistry getInstance() {
        if (instance == null) {
            instance = new AdListenerRegistry();
        }
        return instance;
    }

    public synchronized void putBidInfo(String placementId, BidInfo bidInfo) {
        bidInfos.put(placementId, bidInfo);
    }

    public synchronized BidInfo getBidInfo(String placementId) {
        return bidInfos.get(placementId);
    }

    /**
     * Starts a show of the placement: the bid it uses, or one of type "" when no bid won, kept
     * for the show's tracking.
     */
    public synchronized BidInfo getBidInfoForShow(String placementId) {
        showIds.put(placementId, String.valueOf(++showCount));
        BidInfo bidInfo = bidInfos.get(placementId);
        if (bidInfo == null) {
            bidInfo = new BidInfo(placementId, "", null);
            bidInfos.put(placementId, bidInfo);
        }
        return bidInfo;
    }

    public synchronized String getShowIdOf(String placementId) {
        return showIds.get(placementId);
    }

    public synchronized void finishShow(String placementId, String showId) {
        if (showId != null && showId.equals(showIds.get(placementId))) {
            showIds.remove(placementId);
        }
    }

    /**
     * The placement's DSP bid is used up by a show.
     */
    public synchronized void consumeBid(String placementId) {
        DspBidManager.getInstance().removeBid(placementId);
        bidInfos.remove(placementId);
    }

    public synchronized void putBiddingSource(String placementId, BiddingSlot slot) {
        biddingSources.put(placementId, slot);
    }

    public synchronized BiddingSlot getBiddingSource(String placementId) {
        return biddingSources.get(placementId);
    }

    /**
     * Asks for a new bid for the placement, as its last fetch did.
     */
    public void reload(String placementId, BiddingSlot slot) {
        if (slot != null) {
            BiddingManager.getInstance().addBiddingTask(placementId, slot.getAdSize());
        }
    }

    public synchronized void registerInterstitialShowListener(String placementId, OnInterstitialShowListener listener) {
        interstitialShowListeners.put(placementId, listener);
    }

    public synchronized OnInterstitialShowListener getInterstitialShowListener(String placementId) {
        return interstitialShowListeners.get(placementId);
    }

    public synchronized void registerRewardedVideoShowListener(String placementId, OnRewardedVideoShowListener listener) {
        rewardedVideoShowListeners.put(placementId, listener);
    }

    public synchronized OnRewardedVideoShowListener getRewardedVideoShowListener(String placementId) {
        return rewardedVideoShowListeners.get(placementId);
    }

    /**
     * Shows the placement's DSP bid in {@link DspInterstitialShowActivity}; false when its bid is
     * not the SDK's own DSP.
     */
    public boolean showDspInterstitial(String placementId, OnInterstitialShowListener listener) {
        SDKBidResponseEntity bid = takeDspBid(placementId);
        if (bid == null) {
            return false;
        }
        registerInterstitialShowListener(placementId, listener);
        startDspScreen(DspInterstitialShowActivity.class, bid);
        return true;
    }

    /**
     * Shows the placement's DSP bid in {@link DspRewardShowActivity}; false when its bid is not
     * the SDK's own DSP.
     */
    public boolean showDspRewardedVideo(String placementId, OnRewardedVideoShowListener listener) {
        SDKBidResponseEntity bid = takeDspBid(placementId);
        if (bid == null) {
            return false;
        }
        registerRewardedVideoShowListener(placementId, listener);
        startDspScreen(DspRewardShowActivity.class, bid);
        return true;
    }

    /**
     * Starts a show of the placement and, when its bid is a DSP bid with markup, uses it up.
     */
    private synchronized SDKBidResponseEntity takeDspBid(String placementId) {
        BidInfo bidInfo = getBidInfoForShow(placementId);
        finishShow(placementId, getShowIdOf(placementId));
        if (!BiddingManager.BID_TYPE_DSP.equals(bidInfo.getBidType()) || !(bidInfo.getBidObject() instanceof DspBid)
                || !(((DspBid) bidInfo.getBidObject()).getAd() instanceof SDKBidResponseEntity)) {
            return null;
        }
        consumeBid(placementId);
        return (SDKBidResponseEntity) ((DspBid) bidInfo.getBidObject()).getAd();
    }

    private void startDspScreen(Class<? extends DspBaseActivity> screen, SDKBidResponseEntity bid) {
        Context context = ((MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT)).getContext();
        Intent intent = new Intent(context, screen)
                .putExtra(DspBaseActivity.EXTRA_CONTENT, bid.getMarkup())
                .putExtra(DspBaseActivity.EXTRA_PLACEMENT_ID, bid.getPlacementId())
                .putExtra(DspBaseActivity.EXTRA_AD_ID, bid.getAdId())
                .putExtra(DspBaseActivity.EXTRA_DEEP_LINK, bid.getDeepLink());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The rewarded DSP page started its video: the bid counts as shown.
     */
    public void handleRewardedVideoStart(Activity activity, String placementId) {
        BidInfo bidInfo = getBidInfo(placementId);
        if (bidInfo != null) {
            bidInfo.setStatus(2);
        }
        AdLogger.log("dsp rewarded video start pid:" + placementId);
    }

    /**
     * Shows a DSP banner bid's markup in the banner view, as a web ad.
     */
    public void showDspAd(final String placementId, DspBid dspBid, ViewGroup bannerView,
                          final OnBannerShowListener listener) {
        if (!(dspBid.getAd() instanceof SDKBidResponseEntity)) {
            showAd(placementId, bannerView, listener);
            return;
        }
        SDKBidResponseEntity bid = (SDKBidResponseEntity) dspBid.getAd();
        consumeBid(placementId);
        NoxWebView webView = new NoxWebView(bannerView.getContext());
        webView.showInBanner(bannerView, listener);
        webView.loadDataWithBaseURL(null, bid.getMarkup(), "text/html", "utf-8", null);
    }

    /**
     * A DSP show without a DSP bid has nothing to show.
     */
    public void showAd(String placementId, ViewGroup bannerView, OnBannerShowListener listener) {
        if (listener != null) {
            listener.onBannerError(-1, "no dsp bid");
        }
    }
}
