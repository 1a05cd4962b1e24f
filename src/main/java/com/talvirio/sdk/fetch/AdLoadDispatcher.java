/*
 * Keeps no state beyond its lazily created singleton. Each load method logs the placement id
 * first. Banner, native, interstitial and rewarded video hand their arguments to
 * ThirdSpecialMediationManager unchanged. Audio and rewarded interstitial instead look the
 * placement up in CrazyCacheConfigManager at call time and load from its first ad unit. On success
 * they register the ad with AdPlacementManager before calling startSuccess. When the placement is
 * not found, a null placement and a null ad unit go on to AdapterInvokeProxy, which decides the
 * outcome.
 */
package com.talvirio.sdk.fetch;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnRewardedInterstitialLoadListener;
import com.talvirio.sdk.ads.mediation.AdapterInvokeProxy;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManager;
import com.talvirio.sdk.utils.log.LogUtil;

/**
 * Starts the SDK's own loading of a placement once its config is in place: banner, native,
 * interstitial and rewarded video through the mediation branch (ThirdSpecialMediationManager);
 * audio and rewarded interstitial straight through AdapterInvokeProxy from the placement's first
 * ad unit, reporting the load's result to the listener.
 */
public class AdLoadDispatcher {
    private static final String TAG = "AdLoadDispatcher";
    private static AdLoadDispatcher instance;

    /**
     * Synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized AdLoadDispatcher getInstance() {
        if (instance == null) {
            instance = new AdLoadDispatcher();
        }
        return instance;
    }

    /**
     * Only adNetWorkUnits is consulted, not the request pools in telnonoMediationConfig. For
     * example, units [A, B] give A, while a missing placement, a null list or an empty list gives
     * null.
     */
    private AdUnitEntity getFirstAdUnit(PlacementEntity placementEntity) {
        if (placementEntity == null || placementEntity.getAdNetWorkUnits() == null
                || placementEntity.getAdNetWorkUnits().isEmpty()) {
            return null;
        }
        return placementEntity.getAdNetWorkUnits().get(0);
    }

    /**
     * The listener's startSuccess or startFailed comes from the mediation branch, not from this
     * class.
     */
    public void loadInterstitial(String placementId, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "loadInterstitial placementId:" + placementId);
        ThirdSpecialMediationManager.getInstance().fetchInterstitialByMediationBranch(placementId, listener);
    }

    /**
     * The listener may be null; the loaded ad is still registered, but the result is then not
     * reported.
     */
    public void loadAudio(AdSize adSize, final String placementId, final OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "loadAudio placementId:" + placementId);
        PlacementEntity placementEntity = CrazyCacheConfigManager.getInstance().getPlacementEntity(placementId);
        // The default context must be a MainContext, or this cast throws ClassCastException before
        // any load starts.
        AdapterInvokeProxy.getInstance().loadAudioAd((MainContext) ContextProxy.getDefaultContext(), placementEntity,
                getFirstAdUnit(placementEntity), adSize, new OnAudioLoadListener() {
                    @Override
                    public void onLoadSuccess(AudioAd audioAd) {
                        // The ad is registered before startSuccess, so a caller reacting to
                        // startSuccess can already find it for this placement.
                        AdPlacementManager.getInstance().addAudioAdPlacementSourceByAdId(placementId, audioAd);
                        if (listener != null) {
                            listener.startSuccess();
                        }
                    }

                    @Override
                    public void onLoadFailed(int code, String message) {
                        // The adapter's code and message pass through unchanged; nothing is
                        // registered or retried on failure.
                        if (listener != null) {
                            listener.startFailed(code, message);
                        }
                    }
                });
    }

    /**
     * The parameter order differs from loadNative: size comes first, then placement, then native
     * type.
     */
    public void loadBanner(AdSize adSize, String placementId, int nativeType, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "loadBanner placementId:" + placementId);
        ThirdSpecialMediationManager.getInstance().fetchBannerByMediationBranch(adSize, placementId, nativeType, listener);
    }

    /**
     * Here the native type comes first and the size second, the reverse of loadBanner's order.
     */
    public void loadNative(int nativeType, AdSize adSize, String placementId, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "loadNative placementId:" + placementId);
        ThirdSpecialMediationManager.getInstance().fetchNativeByMediationBranch(nativeType, adSize, placementId, listener);
    }

    /**
     * Unlike audio, this takes no size. Otherwise it follows the same lookup, first-unit choice
     * and register-then-report order.
     */
    public void loadRewardedInterstitial(final String placementId, final OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "loadRewardedInterstitial placementId:" + placementId);
        PlacementEntity placementEntity = CrazyCacheConfigManager.getInstance().getPlacementEntity(placementId);
        AdapterInvokeProxy.getInstance().loadRewardedInterstitialAd((MainContext) ContextProxy.getDefaultContext(),
                placementEntity, getFirstAdUnit(placementEntity), new OnRewardedInterstitialLoadListener() {
                    @Override
                    public void onLoadSuccess(NoxRewardedInterstitialAd rewardedInterstitialAd) {
                        // Registered before startSuccess for the same reason as in loadAudio.
                        AdPlacementManager.getInstance().addRewardedInterstitialPlacementSource(placementId, rewardedInterstitialAd);
                        if (listener != null) {
                            listener.startSuccess();
                        }
                    }

                    @Override
                    public void onLoadFailed(int code, String message) {
                        if (listener != null) {
                            listener.startFailed(code, message);
                        }
                    }
                });
    }

    /**
     * Delegated unchanged, like loadInterstitial.
     */
    public void loadRewardedVideo(String placementId, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "loadRewardedVideo placementId:" + placementId);
        ThirdSpecialMediationManager.getInstance().fetchRewardedVideoByMediationBranch(placementId, listener);
    }
}
