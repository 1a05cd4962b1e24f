/*
 * init builds a MainContext from the activity, token and appKey and registers it with
 * ContextProxy, where PromoAds and isCapped look it up. Interstitial and rewarded shows go in a
 * fixed order: the frequency cap first, then a DSP ad through AdListenerRegistry, then the
 * placement's branch through ThirdSpecialMediationManagerHelper. Audio ads skip those checks and
 * go to the adapter named by the placement's current AudioAd. Banner and template-native listeners
 * are kept on the default context and are dropped without notice when there is none.
 */
package com.talvirio.sdk;

import android.app.Activity;

import com.talvirio.sdk.ads.AdRevenueTracker;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.bidding.AdListenerRegistry;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.common.context.AppInfo;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.export.listener.OnAdRevenueListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;
import com.talvirio.sdk.loader.WaitCallbackRegistry;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;
import com.talvirio.sdk.setting.SdkConstants;
import com.talvirio.sdk.utils.log.LogUtil;

/**
 * The SDK's entry point for the host app: init, the SDK options, and the cached ads: whether a
 * placement has one, waiting for one, showing it, and the revenue of shown ads.
 */
public class Telnono {
    private static Telnono instance;

    /**
     * Defaults to a freshly built TelnonoOptions, so getTelnonoOptions returns non-null unless a
     * caller sets null.
     */
    private TelnonoOptions telnonoOptions = new TelnonoOptions.Builder().build();

    /**
     * Synchronized, so concurrent first calls build a single instance.
     */
    public static synchronized Telnono getInstance() {
        if (instance == null) {
            instance = new Telnono();
        }
        return instance;
    }

    /**
     * Registers the main context with the app's credentials; fetches may start from now on.
     */
    public void init(Activity activity, String token, String appKey) {
        // Each call builds a new MainContext and marks it initialized before registering it, so
        // loads that check isInit pass as soon as the context can be looked up.
        MainContext mainContext = new MainContext(activity, new AppInfo(token, appKey));
        mainContext.setInit(true);
        ContextProxy.registerNoxContext(ContextProxy.MAIN_CONTEXT, mainContext);
        // Logs the appKey but not the token.
        LogUtil.log(SdkConstants.TAG, "init appKey:" + appKey);
    }

    public void setTelnonoOptions(TelnonoOptions telnonoOptions) {
        this.telnonoOptions = telnonoOptions;
    }

    public TelnonoOptions getTelnonoOptions() {
        return telnonoOptions;
    }

    /**
     * Whether the placement has an ad cached and its frequency capping allows a show: a bid won
     * by the SDK's own DSP, or an ad of its network branch; a missing one starts a reload.
     */
    public boolean hasAvailableAdSource(String placementId) {
        if (isCapped(placementId)) {
            return false;
        }
        // A DSP bid wins over the branch, but it is checked only after the cap.
        if (BiddingManager.getInstance().hasBiddingCache(null, placementId)) {
            return true;
        }
        // The branch from the cache config picks which mediation path answers for the placement.
        String branch = CrazyCacheConfigManager.getInstance().getBranch(placementId);
        return ThirdSpecialMediationManagerHelper.getInstance().hasAvailableAd(branch, placementId);
    }

    /**
     * The listener hears waitBack(placementId) once an ad for the placement is cached.
     */
    public void waitAdCacheForSuccess(String placementId, OnWaitListener onWaitListener) {
        // Registration is keyed by placement id alone, and removeWaitAdCacheListener also takes
        // only the id.
        WaitCallbackRegistry.getInstance().addWaitListener(placementId, onWaitListener);
    }

    public void removeWaitAdCacheListener(String placementId) {
        WaitCallbackRegistry.getInstance().removeWaitListener(placementId);
    }

    public void registerAdRevenueListener(OnAdRevenueListener onAdRevenueListener) {
        AdRevenueTracker.getInstance().setAdRevenueListener(onAdRevenueListener);
    }

    /**
     * Whether the placement's frequency capping ("3/10": 3 shows in 10 minutes) holds off a show.
     */
    private boolean isCapped(String placementId) {
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
        // With no registered context, or one whose Context is null, the placement counts as not
        // capped, so checks and shows carry on.
        return mainContext != null && mainContext.getContext() != null
                && !AdPlacementManager.getInstance().isPlacementAvailable(mainContext.getContext(), placementId);
    }

    public void showInterstitialAd(String placementId, OnInterstitialShowListener onInterstitialShowListener) {
        // A capped placement gets the same error as a missing ad: code -1 with "ad source is
        // null".
        if (isCapped(placementId)) {
            if (onInterstitialShowListener != null) {
                onInterstitialShowListener.onInterstitialError(-1, "ad source is null");
            }
            return;
        }
        // true means the DSP took the show, so the branch is skipped.
        if (AdListenerRegistry.getInstance().showDspInterstitial(placementId, onInterstitialShowListener)) {
            return;
        }
        String branch = CrazyCacheConfigManager.getInstance().getBranch(placementId);
        ThirdSpecialMediationManagerHelper.getInstance().showInterstitialAd(branch, placementId, onInterstitialShowListener);
    }

    /**
     * Same order as showInterstitialAd: the cap, then the DSP, then the branch.
     */
    public void showRewardedVideoAd(String placementId, OnRewardedVideoShowListener onRewardedVideoShowListener) {
        if (isCapped(placementId)) {
            if (onRewardedVideoShowListener != null) {
                onRewardedVideoShowListener.onRewardedVideoError(-1, "ad source is null");
            }
            return;
        }
        if (AdListenerRegistry.getInstance().showDspRewardedVideo(placementId, onRewardedVideoShowListener)) {
            return;
        }
        String branch = CrazyCacheConfigManager.getInstance().getBranch(placementId);
        ThirdSpecialMediationManagerHelper.getInstance().showRewardedVideoAd(branch, placementId, onRewardedVideoShowListener);
    }

    /**
     * Looks up the adapter by the ad's network source name. It returns null when there is no
     * current audio ad.
     */
    private AbstractAdapter getAudioAdapter(AudioAd audioAd) {
        return audioAd == null ? null : AdUnitManager.getInstance().getAvailableAdapter(audioAd.getNetworkSourceName());
    }

    /**
     * Audio skips the frequency cap and the DSP; without an adapter the listener gets error -1.
     */
    public void showAudioAd(String placementId, OnAudioShowListener onAudioShowListener) {
        AudioAd audioAd = AdPlacementManager.getInstance().getCurrentAudioAdPlacementSource(placementId);
        AbstractAdapter adapter = getAudioAdapter(audioAd);
        if (adapter == null) {
            if (onAudioShowListener != null) {
                onAudioShowListener.onAudioError(-1, "ad source is null");
            }
            return;
        }
        adapter.showAdapterAudioAd(audioAd, onAudioShowListener);
    }

    /**
     * Does nothing, and reports nothing, when no adapter is found; resumeAudioAd behaves the same
     * way.
     */
    public void pauseAudioAd(String placementId) {
        AudioAd audioAd = AdPlacementManager.getInstance().getCurrentAudioAdPlacementSource(placementId);
        AbstractAdapter adapter = getAudioAdapter(audioAd);
        if (adapter != null) {
            adapter.pauseAdapterAudioAd(audioAd);
        }
    }

    public void resumeAudioAd(String placementId) {
        AudioAd audioAd = AdPlacementManager.getInstance().getCurrentAudioAdPlacementSource(placementId);
        AbstractAdapter adapter = getAudioAdapter(audioAd);
        if (adapter != null) {
            adapter.resumeAdapterAudioAd(audioAd);
        }
    }

    public void registerBannerShowListener(String placementId, OnBannerShowListener onBannerShowListener) {
        // The default context is cast to MainContext. With no context, the registration is dropped
        // without notice.
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext != null) {
            mainContext.registerBannerShowListener(placementId, onBannerShowListener);
        }
    }

    public void removeBannerShowListener(String placementId) {
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext != null) {
            mainContext.removeBannerShowListener(placementId);
        }
    }

    /**
     * Only removal is offered here; no matching register method exists in this class.
     */
    public void removeTemplateNativeListener(String placementId) {
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext != null) {
            mainContext.removeTemplateNativeListener(placementId);
        }
    }
}
