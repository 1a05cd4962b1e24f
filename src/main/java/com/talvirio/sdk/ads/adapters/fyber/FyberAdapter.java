/*
 * Connects the mediation layer's banner, interstitial and rewarded-video calls to Fyber's
 * Inneractive SDK. Each load creates a fresh InneractiveAdSpot, attaches a unit controller whose
 * events listener forwards impressions, clicks, completion and dismissal, and then requests an ad
 * for sourceId. A successful request caches the spot in a per-format map keyed by adId. The show
 * methods look the spot up by adId and check isReady; a ready spot is bound or shown through its
 * selected unit controller, otherwise an error is reported and the cached spot is destroyed and
 * dropped. Fullscreen callbacks find their caller through adId in the shared show-listener maps,
 * which only the show methods fill.
 */
package com.talvirio.sdk.ads.adapters.fyber;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves all three formats. Every piece of per-ad state lives in maps keyed by the
 * mediation adId, so several ads of the same format can be loaded side by side as long as their
 * adIds differ.
 */
public class FyberAdapter extends AbstractAdapter implements
        MediationBannerAd, MediationInterstitialAd, MediationRewardedVideoAd {

    /**
     * Records adIds whose banner load was already reported. Until an entry is removed together
     * with the cached spot, only the first successful request per adId reaches onAdLoaded and
     * caches its spot.
     */
    private Map<String, Boolean> bannerLoad;
    /**
     * Banner spots that reported onAdLoaded, waiting for showBannerAd to bind them.
     */
    private Map<String, InneractiveAdSpot> bannerViewSpots;
    /**
     * Interstitial spots from successful requests. Entries are removed on dismissal or when a show
     * finds the spot not ready.
     */
    private Map<String, InneractiveAdSpot> interstitialAds;
    /**
     * Rewarded-video spots from successful requests. Entries are removed on close or when a show
     * finds the spot not ready.
     */
    private Map<String, InneractiveAdSpot> rewardedVideoAds;

    public FyberAdapter(String adapterName) {
        super(adapterName);
        bannerLoad = new HashMap<>();
        bannerViewSpots = new HashMap<>();
        interstitialAds = new HashMap<>();
        rewardedVideoAds = new HashMap<>();
    }

    /**
     * Returns null when the Fyber InneractiveAdManager class is not present, so callers must
     * null-check the result before registering the adapter.
     */
    public static FyberAdapter setupAdapter(String adapterName) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.fyber.inneractive.sdk.external.InneractiveAdManager")) {
            return new FyberAdapter(adapterName);
        }
        return null;
    }

    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener availableListener) {
        // Initializes the Fyber SDK at most once per process. A later call that carries a
        // different network app id is ignored while the SDK reports itself initialized.
        if (!InneractiveAdManager.wasInitialized()) {
            InneractiveAdManager.initialize(context, adUnitEntity.getNetworkAppId());
        }
    }

    /**
     * Removes the spot and then destroys it. An empty adId, or one with no cached spot, does
     * nothing because remove returns null.
     */
    private void clearShowedInterstitial(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        InneractiveAdSpot adSpot = interstitialAds.remove(adId);
        if (null != adSpot) {
            adSpot.destroy();
        }
    }

    /**
     * Same as clearShowedInterstitial, but for rewardedVideoAds. After this runs,
     * isRewardedVideoAvailable(adId) returns false.
     */
    private void clearShowedRewardedVideo(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        InneractiveAdSpot adSpot = rewardedVideoAds.remove(adId);
        if (null != adSpot) {
            adSpot.destroy();
        }
    }

    private void deliveryBannerClick(OnBannerAdListener listener) {
        if (null != listener) {
            listener.onAdClick();
        }
    }

    private void deliveryBannerImpression(OnBannerAdListener listener) {
        if (null != listener) {
            listener.onAdImpression();
        }
    }

    /**
     * Always reports code -1. When Fyber supplies no error code, the fixed text is used in place
     * of the code's toString.
     */
    private void deliveryBannerRequestFailed(InneractiveErrorCode inneractiveErrorCode, OnBannerAdListener listener) {
        String errorMsg = "third load error";
        if (null != inneractiveErrorCode) {
            errorMsg = inneractiveErrorCode.toString();
        }
        if (null != listener) {
            listener.onAdError(-1, errorMsg);
        }
    }

    /**
     * Later successes for an adId already in bannerLoad are dropped until destroyBannerAd or a
     * failed show removes the cached spot.
     */
    private void deliveryBannerRequestSuccess(InneractiveAdSpot adSpot, String adId, String placementId, OnBannerAdListener listener) {
        // This presence check is the only thing that deduplicates: a second success for the same
        // adId neither logs, caches nor notifies.
        if (!bannerLoad.containsKey(adId)) {
            errorLog(placementId, "banner onAdLoaded");
            bannerLoad.put(adId, true);
            saveFyberBannerViewByAdId(adId, adSpot);
            if (null != listener) {
                // No ad object is handed to the listener. The loaded spot is reachable only
                // through bannerViewSpots by adId.
                listener.onAdLoaded(null);
            }
        }
    }

    /**
     * The listener is looked up when the click happens, so it is whichever one showRewardedVideo
     * registered last for this adId. Before any show, the click is dropped.
     */
    private void deliveryRewardClick(String adId) {
        OnAdapterVideoShowListener videoShowListener = videoShowListeners.get(adId);
        if (null != videoShowListener) {
            videoShowListener.onVideoClick();
        }
    }

    /**
     * The caller hears onVideoClose before the spot is destroyed and removed. Code run inside that
     * callback can therefore still find the spot in rewardedVideoAds.
     */
    private void deliveryRewardClose(String adId) {
        OnAdapterVideoShowListener videoShowListener = videoShowListeners.get(adId);
        if (null != videoShowListener) {
            videoShowListener.onVideoClose();
        }
        clearShowedRewardedVideo(adId);
    }

    /**
     * Finish and reward are always sent together and only from the video's onCompleted, so a video
     * dismissed before it completes produces a close without a reward. The reward is passed as the
     * string "0" together with placementId.
     */
    private void deliveryRewardFinishAndRewarded(String adId, String placementId) {
        OnAdapterVideoShowListener videoShowListener = videoShowListeners.get(adId);
        if (null != videoShowListener) {
            videoShowListener.onVideoFinish();
            videoShowListener.onVideoRewarded(String.valueOf(0), placementId);
        }
    }

    private void deliveryRewardRequestFailed(InneractiveErrorCode inneractiveErrorCode, OnRewardedVideoLoadListener listener) {
        String errorMsg = "third load error";
        if (null != inneractiveErrorCode) {
            errorMsg = inneractiveErrorCode.toString();
        }

        if (null != listener) {
            listener.onLoadFailed(-1, errorMsg);
        }
    }

    /**
     * The spot is cached before the listener is notified, so a listener that checks availability
     * straight away sees the spot.
     */
    private void deliveryRewardRequestSuccess(InneractiveAdSpot adSpot, String adId, OnRewardedVideoLoadListener listener) {
        rewardedVideoAds.put(adId, adSpot);
        if (null != listener) {
            listener.onLoadSuccess(null);
        }
    }

    private void deliveryRewardStart(String adId) {
        OnAdapterVideoShowListener videoShowListener = videoShowListeners.get(adId);
        if (null != videoShowListener) {
            videoShowListener.onVideoStart();
        }
    }

    /**
     * Returns null for an empty adId or one with no cached banner spot. Callers treat null as "not
     * loaded".
     */
    private InneractiveAdSpot getFyberBannerView(String adId) {
        if (!TextUtils.isEmpty(adId) && bannerViewSpots.containsKey(adId)) {
            return bannerViewSpots.get(adId);
        }
        return null;
    }

    /**
     * Returns null for an empty or unknown adId. isInterstitialAvailable and showInterstitialAd
     * both rely on this.
     */
    private InneractiveAdSpot getFyberInterstitial(String adId) {
        if (!TextUtils.isEmpty(adId) && interstitialAds.containsKey(adId)) {
            return interstitialAds.get(adId);
        }
        return null;
    }

    /**
     * Returns null for an empty or unknown adId. The rewarded checks and shows rely on this.
     */
    private InneractiveAdSpot getRewardedVideo(String adId) {
        if (!TextUtils.isEmpty(adId) && rewardedVideoAds.containsKey(adId)) {
            return rewardedVideoAds.get(adId);
        }
        return null;
    }

    /**
     * Clears both the cached spot and its bannerLoad flag, so the next successful load for this
     * adId reports onAdLoaded again. It does not destroy the spot; callers destroy it first.
     */
    private void removeFyberBannerView(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        bannerViewSpots.remove(adId);
        bannerLoad.remove(adId);
    }

    /**
     * An empty adId is not cached, so showBannerAd with that adId will always take the error path.
     */
    private void saveFyberBannerViewByAdId(String adId, InneractiveAdSpot adSpot) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        bannerViewSpots.put(adId, adSpot);
    }

    @Override
    public String getAdapterVersion() {
        return "8.2.1.0";
    }

    @Override
    public String getMediationSDKVersion() {
        // Read from the Fyber SDK at runtime, unlike getAdapterVersion, which returns a fixed
        // string.
        return InneractiveAdManager.getVersion();
    }

    /**
     * False when no spot is cached. Otherwise the answer comes from the spot's isReady, so a spot
     * that is no longer ready reports false yet stays cached until a show attempt clears it.
     */
    @Override
    public boolean isInterstitialAvailable(String adId) {
        InneractiveAdSpot interstitialAd = getFyberInterstitial(adId);
        if (null != interstitialAd) {
            return interstitialAd.isReady();
        }
        return false;
    }

    @Override
    public boolean isRewardedVideoAvailable(String adId) {
        InneractiveAdSpot rewardedVideoAd = getRewardedVideo(adId);
        if (null != rewardedVideoAd) {
            return rewardedVideoAd.isReady();
        }
        return false;
    }

    /**
     * For example, a 320x50 size starts a request, while 300x250 reports "banner size not support"
     * straight away with no Fyber call. adSize must be non-null.
     */
    @Override
    public void loadBannerAd(Context context, final String placementId, String sourceId, final String adId, AdUnitEntity adUnitEntity, AdSize adSize, final OnBannerAdListener bannerListener) {
        // Only the 320x50 banner size is supported
        if (320 == adSize.getWidth() && 50 == adSize.getHeight()) {
            // A new spot is created on every call. Repeated loads for the same adId each create
            // their own spot, but bannerLoad lets only the first success be cached.
            final InneractiveAdSpot adSpot = InneractiveAdSpotManager.get().createSpot();
            InneractiveAdViewUnitController viewUnitController = new InneractiveAdViewUnitController();
            viewUnitController.setEventsListener(new InneractiveAdViewEventsListener() {
                @Override
                public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                    // Impressions and clicks go to the listener passed at load time, not to the
                    // listener given to showBannerAd.
                    errorLog(placementId, "banner onLoggingImpression");
                    deliveryBannerImpression(bannerListener);
                }

                @Override
                public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                    errorLog(placementId, "banner onAdClicked");
                    deliveryBannerClick(bannerListener);
                }

                // External-app and internal-browser events are received but not passed on.
                @Override
                public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

                }

                @Override
                public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

                }

                // Display errors after loading are not forwarded to bannerListener.
                @Override
                public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

                }

                @Override
                public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {

                }

                @Override
                public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {

                }

                @Override
                public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {

                }
            });

            // The view controller must be attached to the spot before the request. showBannerAd
            // later retrieves it through getSelectedUnitController and casts it back.
            adSpot.addUnitController(viewUnitController);
            // sourceId is the Fyber spot identifier; adId is used only to key this adapter's maps.
            InneractiveAdRequest request = new InneractiveAdRequest(sourceId);

            adSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                    // All successes pass through the dedupe in deliveryBannerRequestSuccess, which
                    // also caches the spot handed back by the callback.
                    deliveryBannerRequestSuccess(inneractiveAdSpot, adId, placementId, bannerListener);
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                    errorLog(placementId, "banner onError");
                    deliveryBannerRequestFailed(inneractiveErrorCode, bannerListener);
                }
            });
            // Results arrive only through the request listener set above, so both listeners are
            // wired before this call.
            adSpot.requestAd(request);
        } else {
            if (null != bannerListener) {
                bannerListener.onAdError(-1, "banner size not support");
            }
        }
    }

    /**
     * Same request pattern as banners, without the size check and without dedupe: each success
     * overwrites interstitialAds for this adId.
     */
    @Override
    public void loadInterstitialAd(Context context, String placementId, String sourceId, final String adId, AdUnitEntity adUnitEntity, final OnInterstitialLoadListener loadListener) {
        InneractiveAdSpot adSpot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController adSpotController = new InneractiveFullscreenUnitController();
        adSpotController.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                // The show listener is looked up at event time, from the map that
                // showInterstitialAd fills. Events for an adId that has not been shown are
                // dropped.
                OnInterstitialShowListener onInterstitialShowListener = interstitialShowListeners.get(adId);
                if (null != onInterstitialShowListener) {
                    onInterstitialShowListener.onInterstitialImpression();
                }
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                OnInterstitialShowListener onInterstitialShowListener = interstitialShowListeners.get(adId);
                if (null != onInterstitialShowListener) {
                    onInterstitialShowListener.onInterstitialClick();
                }
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

            }

            // The spot is cleared before onInterstitialClose is called, so inside that callback
            // isInterstitialAvailable(adId) is already false.
            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                errorLog(placementId, "loadInterstitialAd onInterstitialDismissed");

                //Clear the showed interstitial ad from memory
                clearShowedInterstitial(adId);

                OnInterstitialShowListener onInterstitialShowListener = interstitialShowListeners.get(adId);
                if (null != onInterstitialShowListener) {
                    onInterstitialShowListener.onInterstitialClose();
                }
            }

        });

        adSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                // Caching happens before the listener is notified, so availability checks made
                // from onInterstitialLoadSuccess see the spot as present.
                interstitialAds.put(adId, inneractiveAdSpot);
                if (null != loadListener) {
                    loadListener.onInterstitialLoadSuccess(null);
                }
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                // Like the other formats it always reports code -1, but it uses its own fallback
                // text when Fyber gives no code.
                String errorMsg = "third load failed";
                if (null != inneractiveErrorCode) {
                    errorMsg = inneractiveErrorCode.toString();
                }

                if (null != loadListener) {
                    loadListener.onInterstitialLoadFailed(-1, errorMsg);
                }
            }

        });
        // Attached before requestAd, matching the order the banner path uses.
        adSpot.addUnitController(adSpotController);

        InneractiveAdRequest request = new InneractiveAdRequest(sourceId);
        adSpot.requestAd(request);
    }

    /**
     * Two controllers are wired here: fullscreen events map to start, click and close, and video
     * content events map to finish plus reward. All of them reach the caller through
     * videoShowListeners by adId.
     */
    @Override
    public void loadRewardedVideo(Context context, String placementId, String sourceId, final String adId, AdUnitEntity adUnitEntity, final OnRewardedVideoLoadListener rewardLoadListener) {
        InneractiveAdSpot adSpot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController adSpotController = new InneractiveFullscreenUnitController();
        adSpotController.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                // The video-start signal is sent on Fyber's impression event, not on a
                // playback-start event.
                deliveryRewardStart(adId);
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                deliveryRewardClick(adId);
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                deliveryRewardClose(adId);
            }

        });

        // The video content controller hangs off the fullscreen controller. Its onCompleted is the
        // only source of the reward callback.
        InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
        videoContentController.setEventsListener(new VideoContentListener() {
            @Override
            public void onProgress(int totalDurationInMsec, int positionInMsec) {

            }

            @Override
            public void onCompleted() {
                deliveryRewardFinishAndRewarded(adId, placementId);
            }

            // Player errors are not forwarded, so the caller gets no onVideoError for failures
            // during playback.
            @Override
            public void onPlayerError() {

            }
        });
        adSpotController.addContentController(videoContentController);

        adSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                // Caching and notification both go through deliveryRewardRequestSuccess, so a
                // second success for the same adId replaces the map entry.
                deliveryRewardRequestSuccess(inneractiveAdSpot, adId, rewardLoadListener);
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                deliveryRewardRequestFailed(inneractiveErrorCode, rewardLoadListener);
            }
        });
        adSpot.addUnitController(adSpotController);

        InneractiveAdRequest request = new InneractiveAdRequest(sourceId);
        adSpot.requestAd(request);
    }

    /**
     * On success nothing is reported to bannerShowListener; impressions and clicks arrive through
     * the listener given to loadBannerAd.
     */
    @Override
    public void showBannerAd(NoxBannerView bannerView, BannerAd bannerAd, OnBannerShowListener bannerShowListener) {
        String adId = bannerAd.getAdId();
        InneractiveAdSpot inneractiveAdSpot = getFyberBannerView(adId);
        if (null != inneractiveAdSpot && inneractiveAdSpot.isReady()) {
            InneractiveAdViewUnitController selectedUnitController = (InneractiveAdViewUnitController) inneractiveAdSpot.getSelectedUnitController();
            // Old children are removed before binding, so the banner view holds only this ad's
            // view.
            bannerView.removeAllViews();
            selectedUnitController.bindView(bannerView);
        } else {
            if (null != bannerShowListener) {
                bannerShowListener.onBannerError(-1, "third source error");
            }

            //not ready, remove from cache
            if (null != inneractiveAdSpot) {
                inneractiveAdSpot.destroy();
            }
            // Clearing bannerLoad here lets a later load for the same adId report onAdLoaded
            // again.
            removeFyberBannerView(adId);
        }
    }

    /**
     * There are three outcomes: no cached spot gives "third params error" and leaves the state
     * unchanged; a spot that is not ready gives "third source error" and is destroyed; a ready
     * spot registers the listener and is shown.
     */
    @Override
    public void showInterstitialAd(Context context, InterstitialAd interstitialAd, OnInterstitialShowListener interstitialShowListener) {
        String adId = interstitialAd.getAdId();

        InneractiveAdSpot inneractiveAdSpot = getFyberInterstitial(adId);
        if (null == inneractiveAdSpot) {
            if (null != interstitialShowListener) {
                interstitialShowListener.onInterstitialError(-1, "third params error");
            }
            return;
        }

        if (inneractiveAdSpot.isReady()) {
            // Registered before show so that impression, click and dismiss events raised during
            // the show can find it by adId.
            interstitialShowListeners.put(adId, interstitialShowListener);
            InneractiveFullscreenUnitController selectedUnitController = (InneractiveFullscreenUnitController) inneractiveAdSpot.getSelectedUnitController();
            // The adapter's own context is cast to Activity and the context argument is not used.
            // That context must be an Activity at this point, or the cast throws
            // ClassCastException.
            selectedUnitController.show((Activity) getContext());
        } else {
            if (null != interstitialShowListener) {
                interstitialShowListener.onInterstitialError(-1, "third source error");
            }

            //Clear the interstitial ad from memory
            clearShowedInterstitial(adId);
        }
    }

    /**
     * Mirrors showInterstitialAd, using videoShowListeners and rewardedVideoAds, with the same
     * error texts and cleanup.
     */
    @Override
    public void showRewardedVideo(Context context, RewardedVideoAd rewardedVideo, OnAdapterVideoShowListener adapterVideoShowListener) {
        String adId = rewardedVideo.getAdId();

        InneractiveAdSpot inneractiveAdSpot = getRewardedVideo(adId);
        if (null == inneractiveAdSpot) {
            if (null != adapterVideoShowListener) {
                adapterVideoShowListener.onVideoError(-1, "third params error");
            }
            return;
        }

        if (inneractiveAdSpot.isReady()) {
            // Must precede show, because deliveryRewardStart, Click, Close and FinishAndRewarded
            // read the listener from this map.
            videoShowListeners.put(adId, adapterVideoShowListener);
            InneractiveFullscreenUnitController selectedUnitController = (InneractiveFullscreenUnitController) inneractiveAdSpot.getSelectedUnitController();
            // Same precondition as the interstitial path: getContext() must return an Activity
            // here.
            selectedUnitController.show((Activity) getContext());
        } else {
            if (null != adapterVideoShowListener) {
                adapterVideoShowListener.onVideoError(-1, "third source error");
            }

            //Clear the rewarded video ad from memory
            clearShowedRewardedVideo(adId);
        }
    }

    /**
     * Safe to call for an adId that was never loaded: the lookup returns null and the removal only
     * clears absent entries.
     */
    @Override
    public void destroyBannerAd(BannerAd bannerAd) {
        String adId = bannerAd.getAdId();
        InneractiveAdSpot inneractiveAdSpot = getFyberBannerView(adId);
        if (null != inneractiveAdSpot) {
            // destroy releases the Fyber spot; removeFyberBannerView drops the adId from bannerLoad.
            inneractiveAdSpot.destroy();
        }

        removeFyberBannerView(adId);
    }


}
