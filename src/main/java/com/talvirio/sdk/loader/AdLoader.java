/*
 * Keeps no state of its own. Each load method logs its inputs, then resolves the placement and the
 * branch's ad unit from CrazyCacheConfigManager at call time. The bid response and the retry flag
 * reach only the log and never change what is loaded. Adapter results map one to one onto
 * AdLoadCallback, which is called without a null check, so it must not be null. Only native checks
 * its inputs here and fails early with code -1. The other formats pass a missing placement or unit
 * on to AdapterInvokeProxy as null.
 */
package com.talvirio.sdk.loader;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.AdapterInvokeProxy;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.utils.log.LogUtil;

import java.util.List;

/**
 * Loads one ad of a placement from the ad unit of the given network branch: the placement and
 * unit come from the stored config, the load goes through AdapterInvokeProxy (native straight
 * through the adapter), and the result comes back through the callback.
 */
public class AdLoader {
    private static final String TAG = "AdLoader";

    /**
     * The default context must be a MainContext, or this cast throws ClassCastException.
     */
    private MainContext getMainContext() {
        return (MainContext) ContextProxy.getDefaultContext();
    }

    private PlacementEntity getPlacement(String placementId) {
        return CrazyCacheConfigManager.getInstance().getPlacementEntity(placementId);
    }

    /**
     * Takes the branch first but calls the manager with the placement first; keep this order when
     * changing callers.
     */
    private AdUnitEntity getAdUnit(String branch, String placementId) {
        return CrazyCacheConfigManager.getInstance().getAdUnitEntity(placementId, branch);
    }

    /**
     * For format banner, branch b, placement p, a non-null bid response and isRetry false, this
     * logs "load banner branch:b,pid:p,bid:true,retry:false".
     */
    private void logStart(String format, String branch, String placementId, SDKBidResponseEntity bidResponse, boolean isRetry) {
        LogUtil.log(TAG, "load " + format + " branch:" + branch + ",pid:" + placementId
                + ",bid:" + (bidResponse != null) + ",retry:" + isRetry);
    }

    public void loadBanner(String branch, AdSize adSize, String placementId, SDKBidResponseEntity bidResponse,
                           boolean isRetry, final AdLoadCallback<BannerAd> callback) {
        logStart("banner", branch, placementId, bidResponse, isRetry);
        AdapterInvokeProxy.getInstance().loadBannerAd(getMainContext(), adSize, getPlacement(placementId),
                getAdUnit(branch, placementId), new OnBannerAdListener() {
                    @Override
                    public void onAdLoaded(BannerAd bannerAd) {
                        callback.onExecutorSuccess(bannerAd);
                    }

                    @Override
                    public void onAdClick() {
                        // A banner's click reaches the show listener its view registered.
                        MainContext mainContext = getMainContext();
                        // Both the context and a registered show listener are optional; without
                        // either, the click is dropped silently.
                        if (mainContext != null && mainContext.getBannerShowListener(placementId) != null) {
                            mainContext.getBannerShowListener(placementId).onBannerClick();
                        }
                    }

                    @Override
                    public void onAdError(int code, String message) {
                        // Load errors go to the callback only, with no retry at this level.
                        callback.onExecutorFailed(code, message);
                    }

                    // Left empty, so a banner's impression reaches no listener through this
                    // loader.
                    @Override
                    public void onAdImpression() {
                    }
                });
    }

    public void loadNative(String branch, int nativeType, AdSize adSize, String placementId,
                           SDKBidResponseEntity bidResponse, boolean isRetry,
                           final AdLoadCallback<NativeAd> callback) {
        logStart("native", branch, placementId, bidResponse, isRetry);
        PlacementEntity placementEntity = getPlacement(placementId);
        AdUnitEntity adUnitEntity = getAdUnit(branch, placementId);
        // Checked before the adapter lookup, so a missing placement or unit fails with code -1 and
        // "params is null".
        if (placementEntity == null || adUnitEntity == null) {
            callback.onExecutorFailed(-1, "params is null");
            return;
        }
        // The adapter is chosen by the unit's adSource; a source with no available adapter ends
        // the load with -1 and "adapter is null".
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(adUnitEntity.getAdSource());
        if (adapter == null) {
            callback.onExecutorFailed(-1, "adapter is null");
            return;
        }
        // The adapter is initialised for this placement and unit before every load, with the last
        // argument passed as null.
        adapter.initAdapter(placementId, getMainContext(), adUnitEntity, null);
        adapter.loadAdapterNativeAd(adUnitEntity, adSize, placementEntity, nativeType, new OnNativeLoadListener() {
            @Override
            public void onNativeLoadSuccess(List<NativeAd> list) {
                // Only the first native ad is kept. A null or empty list still counts as success
                // but delivers a null ad, so callers must check for null.
                callback.onExecutorSuccess(list == null || list.isEmpty() ? null : list.get(0));
            }

            @Override
            public void onNativeLoadFailed(int code, String message) {
                callback.onExecutorFailed(code, message);
            }
        });
    }

    public void loadInterstitial(String branch, String placementId, SDKBidResponseEntity bidResponse,
                                 boolean isRetry, final AdLoadCallback<InterstitialAd> callback) {
        logStart("interstitial", branch, placementId, bidResponse, isRetry);
        // Unlike native, nulls from the lookups are passed on here, and the proxy decides the
        // outcome.
        AdapterInvokeProxy.getInstance().loadInterstitialAd(getMainContext(), getPlacement(placementId),
                getAdUnit(branch, placementId), new OnInterstitialLoadListener() {
                    @Override
                    public void onInterstitialLoadSuccess(InterstitialAd interstitialAd) {
                        callback.onExecutorSuccess(interstitialAd);
                    }

                    @Override
                    public void onInterstitialLoadFailed(int code, String message) {
                        callback.onExecutorFailed(code, message);
                    }
                });
    }

    public void loadRewardedVideo(String branch, String placementId, SDKBidResponseEntity bidResponse,
                                  boolean isRetry, final AdLoadCallback<RewardedVideoAd> callback) {
        logStart("rewarded video", branch, placementId, bidResponse, isRetry);
        // Same pass-through as interstitial; the adapter's result maps directly onto the callback.
        AdapterInvokeProxy.getInstance().loadRewardedVideoAd(getMainContext(), getPlacement(placementId),
                getAdUnit(branch, placementId), new OnRewardedVideoLoadListener() {
                    @Override
                    public void onLoadSuccess(RewardedVideoAd rewardedVideoAd) {
                        callback.onExecutorSuccess(rewardedVideoAd);
                    }

                    @Override
                    public void onLoadFailed(int code, String message) {
                        callback.onExecutorFailed(code, message);
                    }
                });
    }

    public void loadAppOpen(String branch, String placementId, SDKBidResponseEntity bidResponse,
                            boolean isRetry, final AdLoadCallback<AppOpenAd> callback) {
        logStart("app open", branch, placementId, bidResponse, isRetry);
        // Passes an extra argument as null, between the ad unit and the listener.
        AdapterInvokeProxy.getInstance().loadAppOpenAd(getMainContext(), getPlacement(placementId),
                getAdUnit(branch, placementId), null, new OnAppOpenAdsLoadListener() {
                    @Override
                    public void onAppOpenAdsLoadSuccess(AppOpenAd appOpenAd) {
                        callback.onExecutorSuccess(appOpenAd);
                    }

                    @Override
                    public void onAppOpenAdsLoadFailed(int code, String message) {
                        callback.onExecutorFailed(code, message);
                    }
                });
    }
}
