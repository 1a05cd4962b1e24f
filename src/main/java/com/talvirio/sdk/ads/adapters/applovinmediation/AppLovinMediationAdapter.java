/*
 * Connects the host SDK's ad adapter contract to the AppLovin MAX mediation SDK for banner,
 * interstitial, rewarded, native and app-open ads. Each format runs load, store, then show. A load
 * method creates or reuses a MAX object, attaches a listener and calls loadAd. On success the
 * loaded object is stored in a map keyed by the host ad id, and the host gets an entity built from
 * the MaxAd. A show method looks that object up, attaches a revenue listener and displays it;
 * later MAX callbacks go to the show listener stored for that id. Many host callbacks are posted
 * to a main-looper Handler, and init or initForResult should run before any load.
 */
package com.talvirio.sdk.ads.adapters.applovinmediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnConsentShowListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnPrivacyInitListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterInitListener;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.mediation.base.MediationAppOpenAd;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationNativeAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsInitListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.entity.AdRevenueEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves all five formats. Per-format state lives in the maps below, and each map is
 * keyed by either the placement id or the host ad id (customEventId/adId).
 */
public class AppLovinMediationAdapter extends AbstractAdapter implements MediationBannerAd,
        MediationInterstitialAd, MediationRewardedVideoAd, MediationNativeAd,
        MediationAppOpenAd {

    private static final String TAG = "MediationAppLovinAdapter";

    /**
     * Together these two flags give three states. Both false means initialization has not started.
     * isIniting true with isInited false means a start is pending, and new initForResult callers
     * are failed. isInited true means callers succeed at once. No code here sets isIniting back to
     * false.
     */
    private boolean isIniting = false;
    private boolean isInited = false;

    /**
     * Assigned only by initForResult. init does not set it, so isAdapterGDPRGeo answers false
     * until initForResult has run.
     */
    private AppLovinSdk appLovinSdk;
    /**
     * Main-thread handler used to post host callbacks. Most delivery helpers create it if it is
     * missing. deliveryInterstitialLoaded and the native click callback post to it without that
     * check, so they rely on init, initForResult or an earlier delivery having created it.
     */
    private Handler appLovinHandler;

    private OnPrivacyInitListener privacyInitListener;

    /**
     * bannerLoad marks customEventIds whose load success has been reported, and
     * bannerErrorCallback marks those whose failure has been reported. Together they allow at most
     * one load result per id. Only bannerLoad is cleared, by removeAppLovinBannerView. After an id
     * has failed once, later failures for that id are not reported.
     */
    private Map<String, Boolean> bannerLoad = new HashMap<>();
    private Map<String, Boolean> bannerErrorCallback = new HashMap<>();

    /**
     * Loaded banner views keyed by customEventId. An entry is added on the first load success,
     * read by showBannerAd, and destroyed and removed by destroyBannerAd.
     */
    private Map<String, MaxAdView> bannerViews = new HashMap<>();

    private static MaxInterstitialAd staticInterstitialAd;
    private static boolean isLoadCallBack;
    private static boolean isFirstLoad = true;

    /**
     * interstitialAdObjMap keeps one MaxInterstitialAd per placementId and reuses it across loads.
     * interstitialAds maps each customEventId that reported a load to that instance, so several
     * ids can share one MAX object. showInterstitialAd and isInterstitialAvailable read only
     * interstitialAds.
     */
    private Map<String, MaxInterstitialAd> interstitialAds = new HashMap<>();
    private Map<String, MaxInterstitialAd> interstitialAdObjMap = new HashMap<>();
    /**
     * Filled by showInterstitialAd and read inside the posted display, click, close and
     * display-failure deliveries. Only a close removes an entry.
     */
    private Map<String, OnInterstitialShowListener> interstitialShowListenerMap = new HashMap<>();

    /**
     * Allows one rewarded load at a time. It is set at the start of a load. It is cleared by a
     * load failure, a display failure, a close, a show with no stored ad, isRewardedVideoAvailable
     * finding the ad not ready, or resetAdapter. A successful load leaves it set, so the next load
     * is refused with -3 until that ad is shown and closed.
     */
    private boolean rewardedVideoLimit = false;
    /**
     * Same split as the interstitial maps. rewardedAdObjMap holds one MAX object per placementId,
     * and rewardedVideoAds maps each customEventId that reported a load to its object.
     */
    private Map<String, MaxRewardedAd> rewardedVideoAds = new HashMap<>();
    private Map<String, MaxRewardedAd> rewardedAdObjMap = new HashMap<>();

    /**
     * Created from the adUnitEntity of the first native load and then reused for every later
     * native load, whatever unit id those later calls pass. Its listener and revenue listener are
     * replaced on each load or show, so only the latest registration receives events.
     */
    private MaxNativeAdLoader nativeAdLoader;
    /**
     * nativeAdViews holds the rendered view per adId for showNativeAd. maxAds holds the MaxAd per
     * adId so the loader can destroy it on reload or on destroyNativeAd.
     */
    private Map<String, MaxNativeAdView> nativeAdViews = new HashMap<>();
    private Map<String, MaxAd> maxAds = new HashMap<>();
    /**
     * Set by the latest showNativeAd call, and native clicks are delivered to it, whichever native
     * ad was clicked.
     */
    private OnNativeShowListener nativeShowListener;
    /**
     * One MaxAppOpenAd per adId, reused across loads for that id.
     */
    private Map<String, MaxAppOpenAd> appOpenAds = new HashMap<>();
    private OnAppOpenAdsShowListener appOpenShowListener = null;

    public AppLovinMediationAdapter(String adapterName) {
        super(adapterName);
    }

    /**
     * Returns null when the AppLovinSdk class is not found through ConfigCheckHelper, so callers
     * must check for null before using the adapter.
     */
    public static AppLovinMediationAdapter setupAdapter(String mediationName) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.applovin.sdk.AppLovinSdk")) {
            return new AppLovinMediationAdapter(mediationName);
        }

        return null;
    }

    /**
     * Starts SDK initialization only if the SDK is not yet initialized, and ignores the completion
     * callback. It does not touch isInited or appLovinSdk. The mute setting is applied right after
     * initialize is called, and the handler is created whether or not initialization was needed.
     */
    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity,
                        OnVideoPlacementAvailableListener adapterAvailableListener) {
        if (!AppLovinSdk.getInstance(context).isInitialized()) {
            errorLog("adapter init");
            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                    .builder("YOUR_APPLOVIN_SDK_KEY")
                    .setMediationProvider("max")
                    .build();
            AppLovinSdk.getInstance(context).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {

                }
            });

            AppLovinSdk.getInstance(context).getSettings().setMuted(isMuted());
        }

        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Example: the first call on an uninitialized SDK sets isIniting and waits for
     * onSdkInitialized. A second call before that completes gets onInitFailed at once. Calls after
     * completion get onInitSuccess at once. If the SDK was already initialized, for example by
     * init, success is reported synchronously in this same call.
     */
    @Override
    protected void initForResult(Context context, AdUnitEntity adUnitEntity,
                                 OnAdapterInitListener adapterInitListener) {
        if (isInited) {
            if (adapterInitListener != null) {
                adapterInitListener.onInitSuccess();
            }
        } else {
            if (isIniting) {
                if (adapterInitListener != null) {
                    adapterInitListener.onInitFailed();
                }
            } else {
                isIniting = true;

                // Must be assigned before initialize, because the completion callback reads the
                // debug geography through this field.
                appLovinSdk = AppLovinSdk.getInstance(context);
                AppLovinSdk.getInstance(context).getSettings().setMuted(isMuted());
                // Verbose SDK logging follows the base class logable() switch. It is only applied
                // on the first initForResult pass, not when the adapter is already inited.
                if (logable()) {
                    AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(true);
                }

                if (!AppLovinSdk.getInstance(context).isInitialized()) {
                    errorLog("adapter init");
                    AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                            .builder("YOUR_APPLOVIN_SDK_KEY")
                            .setMediationProvider("max")
                            .build();
                    AppLovinSdk.getInstance(context).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                            errorLog("adapter init finish, is GDPR:" + appLovinSdkConfiguration.getConsentFlowUserGeography());
                            errorLog("adapter init finish, is test GDPR:"
                                    + appLovinSdk.getSettings().getTermsAndPrivacyPolicyFlowSettings().getDebugUserGeography());

                            isIniting = true;
                            isInited = true;
                            if (adapterInitListener != null) {
                                adapterInitListener.onInitSuccess();
                            }
                        }
                    });
                } else {
                    isInited = true;
                    if (adapterInitListener != null) {
                        adapterInitListener.onInitSuccess();
                    }
                }

                // Created after the init branches, so when the SDK was already initialized, the
                // success callback has run before this handler exists.
                if (appLovinHandler == null) {
                    appLovinHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
    }

    @Override
    public void registerPrivacyInitListener(OnPrivacyInitListener privacyInitListener) {
        this.privacyInitListener = privacyInitListener;
    }

    /**
     * Returns true when either the debug geography override or the geography from the SDK
     * configuration is GDPR. Because the debug value is checked first, a test setup can force the
     * GDPR path on any device.
     */
    @Override
    protected boolean isAdapterGDPRGeo() {
        if (appLovinSdk == null) {
            return false;
        }

        return (appLovinSdk.getSettings().getTermsAndPrivacyPolicyFlowSettings().getDebugUserGeography()
                == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR) || appLovinSdk.getConfiguration()
                .getConsentFlowUserGeography() == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR;
    }

    /**
     * The consent form needs an Activity. Any other context fails at once with -1, and no SDK call
     * is made.
     */
    @Override
    protected void showAdapterConsentFlow(OnConsentShowListener consentShowListener) {
        if (!(getContext() instanceof Activity)) {
            if (consentShowListener != null) {
                consentShowListener.onShowFailed(-1, "context must be activity");
            }
            return;
        }

        Log.e("[AppLovinAdapter]", "showAdapterConsent geo:"
                + AppLovinSdk.getInstance(getContext()).getConfiguration().getConsentFlowUserGeography());

        AppLovinCmpService cmpService = AppLovinSdk.getInstance(getContext()).getCmpService();
        Log.e("[AppLovinAdapter]", "showAdapterConsent support:" + cmpService.hasSupportedCmp());
        // Shows the CMP to an existing user. A null error means success; otherwise the MAX error
        // code and message go into a -1 failure.
        cmpService.showCmpForExistingUser((Activity) getContext(), new AppLovinCmpService.OnCompletedListener() {
            @Override
            public void onCompleted(AppLovinCmpError appLovinCmpError) {
                if (appLovinCmpError == null) {
                    if (consentShowListener != null) {
                        consentShowListener.onShowSuccess();
                    }
                } else {
                    if (consentShowListener != null) {
                        consentShowListener.onShowFailed(-1, "max error code:" + appLovinCmpError.getCode() + ",msg:" + appLovinCmpError.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Context is cast to Activity, so a non-Activity context throws ClassCastException before any
     * listener is called. Only an exact 300x250 size selects the MREC format. Example: 300x250
     * gives MREC, while 320x50 or 300x251 gives the default banner format.
     */
    @Override
    public void loadBannerAd(Context context, String placementId,
                             String realSourceId,
                             String customEventId,
                             AdUnitEntity adUnitEntity,
                             AdSize adSize,
                             OnBannerAdListener bannerAdListener) {
        errorLog(placementId, "banner load start  adid:" + customEventId);

        final MaxAdView maxAdView;
        if (adSize.getWidth() == 300 && adSize.getHeight() == 250) {
            maxAdView = new MaxAdView(realSourceId, MaxAdFormat.MREC, ((Activity) context));
            errorLog(placementId, "max banner new mrec");
        } else {
            maxAdView = new MaxAdView(realSourceId, ((Activity) context));
            errorLog(placementId, "max banner new banner");
        }

        // Revenue goes to the listener only when the base class returns a temp BannerAd for this
        // customEventId; otherwise the event is logged and dropped. The raw MAX revenue is passed
        // as a string in USD.
        maxAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                errorLog(placementId, "banner onPaidEvent :" + maxAd.getRevenue() + ",network:" + maxAd.getNetworkName()
                        + ",network id:" + maxAd.getNetworkPlacement() + ",placement:" + maxAd.getPlacement() + ",adUnitId:" + maxAd.getAdUnitId());

                BannerAd tempAd = getTempBannerAd(customEventId);
                if (tempAd != null) {
                    AdRevenueEntity adRevenueEntity = createAdRevenueEntity(tempAd,
                            String.valueOf(maxAd.getRevenue()),
                            "USD",
                            "UNKNOWN",
                            maxAd.getNetworkName(),
                            maxAd.getNetworkPlacement());

                    tempAd.getAdPaidListener().onPaid(adRevenueEntity);
                }
            }
        });

        maxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                errorLog(placementId, "banner onAdExpanded");
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                errorLog(placementId, "banner onAdCollapsed");
            }

            // MAX can report onAdLoaded more than once for one view, for example on refresh.
            // deliveryBannerLoaded filters those repeats so the host sees a single load.
            @Override
            public void onAdLoaded(MaxAd ad) {
                errorLog("applovin-mediation load banner success callback");
                errorLog(placementId, "banner onAdLoaded bannerView:" + maxAdView.hashCode() + ",adId:" + customEventId);
                deliveryBannerLoaded(placementId, customEventId, maxAdView, ad, bannerAdListener);
            }

            // Display, hide, expand, collapse and display failure are only logged. Banner
            // impressions are reported by showBannerAd instead.
            @Override
            public void onAdDisplayed(MaxAd ad) {
                errorLog(placementId, "banner onAdDisplayed" + maxAdView.hashCode() + ",adId:" + customEventId);

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                errorLog(placementId, "banner onAdHidden");

            }

            // Clicks are not filtered and are posted to the main thread each time they happen.
            @Override
            public void onAdClicked(MaxAd ad) {
                errorLog(placementId, "banner onAdClicked");
                if (appLovinHandler == null) {
                    appLovinHandler = new Handler(Looper.getMainLooper());
                }
                appLovinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerAdListener != null) {
                            bannerAdListener.onAdClick();
                        }
                    }
                });
            }

            // Failures go through deliveryBannerLoadFailed, which ignores failures that follow a
            // reported success.
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                errorLog("applovin-mediation load banner false callback");
                errorLog(placementId, "banner onAdLoadFailed--code:"
                        + maxError.getCode() + ",message:" + maxError.getMessage()
                        + ",bannerView:" + maxAdView.hashCode() + ",adId:" + customEventId);

                deliveryBannerLoadFailed(placementId, customEventId, maxAdView,
                        maxError.getCode(), maxError.getMessage(), bannerAdListener);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                errorLog(placementId, "banner onAdDisplayFailed---" + error.getCode() + ",message:" + error.getMessage());

            }
        });

        // The placement is set before loadAd so MAX callbacks and revenue events carry the host
        // placement id.
        maxAdView.setPlacement(placementId);
        errorLog("aps " + placementId + " enable: " + false);
        maxAdView.loadAd();
    }

    private void deliveryBannerLoaded(String placementId,
                                      String customEventId,
                                      MaxAdView maxAdView,
                                      MaxAd maxAd,
                                      OnBannerAdListener bannerAdListener) {
        // Only the first successful load per customEventId is reported and stored. The entry is
        // removed with the stored view, so a later load that reuses the customEventId after
        // destroyBannerAd reports again.
        if (!bannerLoad.containsKey(customEventId)) {
            // Auto refresh is stopped so the view keeps the loaded ad until showBannerAd restarts
            // it, and only when isThirdAutoRefreshSupport allows that.
            maxAdView.stopAutoRefresh();
            errorLog(placementId, "banner onAdLoaded callback");
            bannerLoad.put(customEventId, true);
            saveAppLovinBannerViewByAdId(customEventId, maxAdView);
            if (appLovinHandler == null) {
                appLovinHandler = new Handler(Looper.getMainLooper());
            }
            appLovinHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bannerAdListener != null) {
                        // The BannerAd handed to the host is a new entity filled by createTempAd,
                        // so its revenue is the MAX value times 1000.
                        BannerAd bannerAd = (BannerAd) createTempAd(maxAd, new BannerAd());
                        bannerAdListener.onAdLoaded(bannerAd);
                    }
                }
            });
        }
    }

    /**
     * Reports a failure only if neither a success nor a failure was already recorded for this
     * customEventId. Example: a refresh failing after a reported load is ignored, and the shown
     * view is kept. A first-time failure detaches the listener and destroys the view, so that view
     * sends no further callbacks.
     */
    private void deliveryBannerLoadFailed(String placementId,
                                          String customEventId,
                                          MaxAdView maxAdView,
                                          int errorCode,
                                          String errorMsg,
                                          OnBannerAdListener bannerAdListener) {
        if (!bannerErrorCallback.containsKey(customEventId)
                && !bannerLoad.containsKey(customEventId)) {
            errorLog(placementId, "banner onAdLoadFailed callback");
            maxAdView.stopAutoRefresh();
            maxAdView.setListener(null);
            maxAdView.destroy();
            bannerErrorCallback.put(customEventId, true);
            if (appLovinHandler == null) {
                appLovinHandler = new Handler(Looper.getMainLooper());
            }
            appLovinHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bannerAdListener != null) {
                        bannerAdListener.onAdError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * An empty adId is not stored, so a later showBannerAd for it finds no view and reports "third
     * source error".
     */
    private void saveAppLovinBannerViewByAdId(String adId, MaxAdView maxAdView) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        bannerViews.put(adId, maxAdView);
    }

    private MaxAdView getAppLovinBannerView(String adId) {
        if (!TextUtils.isEmpty(adId) && bannerViews.containsKey(adId)) {
            return bannerViews.get(adId);
        }

        return null;
    }

    /**
     * Destroys the stored view and clears both the view entry and the bannerLoad mark, so the same
     * customEventId can report a fresh load later. The bannerErrorCallback mark is kept.
     */
    private void removeAppLovinBannerView(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        MaxAdView maxAdView = bannerViews.get(adId);
        if (maxAdView != null) {
            maxAdView.destroy();
        }

        bannerViews.remove(adId);
        bannerLoad.remove(adId);
    }

    /**
     * The container is emptied before the MAX view is attached. The impression is posted as soon
     * as the view is attached, not when MAX reports a display. Any exception while attaching, such
     * as the view still having another parent, is caught and reported as -1 "third source
     * exception".
     */
    @Override
    public void showBannerAd(NoxBannerView noxBannerView, BannerAd bannerAd,
                             OnBannerShowListener bannerShowListener) {
        String placementId = bannerAd.getPlacementId();
        try {
            MaxAdView maxAdView = getAppLovinBannerView(bannerAd.getAdId());
            if (maxAdView != null) {
                errorLog(placementId, "banner show start noxBannerView:" + maxAdView.hashCode());
                noxBannerView.removeAllViews();

                noxBannerView.addView(maxAdView);
                if (bannerAd.isThirdAutoRefreshSupport()) {
                    errorLog(placementId, "start auto refresh");
                    maxAdView.startAutoRefresh();
                }

                if (appLovinHandler == null) {
                    appLovinHandler = new Handler(Looper.getMainLooper());
                }
                appLovinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerShowListener != null) {
                            bannerShowListener.onBannerImpression();
                        }
                    }
                });
            } else {
                errorLog(placementId, "banner show error,callback error");
                if (bannerShowListener != null) {
                    bannerShowListener.onBannerError(-1, "third source error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorLog(placementId, "banner show exception,callback error");
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "third source exception");
            }
        }
    }

    /**
     * Destroys the stored view and clears its bookkeeping through removeAppLovinBannerView, so the
     * customEventId can load again.
     */
    @Override
    public void destroyBannerAd(BannerAd bannerAd) {
        errorLog("destroy banner");
        String adId = bannerAd.getAdId();
        MaxAdView appLovinBannerView = getAppLovinBannerView(adId);
        if (appLovinBannerView != null) {
            appLovinBannerView.destroy();
        }

        removeAppLovinBannerView(adId);
    }

    /**
     * The MAX object is shared per placementId and its listener is replaced on every load.
     * Example: loads for placement P with ids A and then B leave one object whose callbacks all
     * report under B and B's load listener, even if A's load was still pending. Context is cast to
     * Activity when a new object is created.
     */
    @Override
    public void loadInterstitialAd(Context context,
                                   String placementId,
                                   String realSourceId,
                                   String customEventId,
                                   AdUnitEntity adUnitEntity,
                                   OnInterstitialLoadListener onInterstitialLoadListener) {
        MaxInterstitialAd maxInterstitialAd = null;
        if (interstitialAdObjMap.containsKey(placementId)) {
            maxInterstitialAd = interstitialAdObjMap.get(placementId);
        }

        if (maxInterstitialAd == null) {
            maxInterstitialAd = new MaxInterstitialAd(realSourceId, ((Activity) context));
            interstitialAdObjMap.put(placementId, maxInterstitialAd);
        }

        final MaxInterstitialAd finalMaxInterstitialAd = maxInterstitialAd;
        errorLog(placementId, "interstitial load start");
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                errorLog(placementId, "interstitial onAdLoaded");
                deliveryInterstitialLoaded(customEventId, finalMaxInterstitialAd, ad, onInterstitialLoadListener);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                errorLog(placementId, "interstitial onAdDisplayed");
                deliveryInterstitialDisplayed(customEventId);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                errorLog(placementId, "interstitial onAdHidden");
                deliveryInterstitialClose(customEventId);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                errorLog(placementId, "interstitial onAdClicked");
                deliveryInterstitialClick(customEventId);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                errorLog(placementId, "interstitial onAdLoadFailed--"
                        + maxError.getCode() + ",message:" + maxError.getMessage());
                deliveryInterstitialLoadFailed(maxError.getCode(), maxError.getMessage(), onInterstitialLoadListener);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                errorLog(placementId, "interstitial onAdDisplayFailed code:"
                        + error.getCode() + ",message:" + error.getMessage());
                deliveryInterstitialDisplayFailed(customEventId, error.getCode(), error.getMessage());
            }
        });
        errorLog("aps " + placementId + " enable: " + false);
        // loadAd runs on the shared object even if it already holds a ready ad from an earlier
        // load.
        maxInterstitialAd.loadAd();
    }

    /**
     * The instance is stored before the success is posted, so isInterstitialAvailable already
     * returns true for this adId when the host listener runs.
     */
    private void deliveryInterstitialLoaded(String adId,
                                            MaxInterstitialAd maxInterstitialAd,
                                            MaxAd maxAd,
                                            OnInterstitialLoadListener loadListener) {
        interstitialAds.put(adId, maxInterstitialAd);
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    InterstitialAd tempInterstitialAd = (InterstitialAd) createTempAd(maxAd, new InterstitialAd());
                    loadListener.onInterstitialLoadSuccess(tempInterstitialAd);
                }
            }
        });
    }

    /**
     * Copies revenue, network name, format label and network placement from the MaxAd into the
     * host entity. Revenue is multiplied by 1000: 0.0025 becomes 2.5. Native and app-open loads
     * store the raw value instead.
     */
    private NoxAd createTempAd(MaxAd maxAd, NoxAd temp) {
        double revenue = maxAd.getRevenue();
        errorLog("FirebaseLog", "max create temp ad revenue:" + revenue);
        String networkName = maxAd.getNetworkName();
        String format = maxAd.getFormat().getLabel();
        String realSourceId = maxAd.getNetworkPlacement();

        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }

        temp.setRevenue(revenue * 1000);
        temp.setRealSourceName(networkName);
        temp.setAdFormat(format);
        temp.setRealSourceId(realSourceId);

        return temp;
    }

    private void deliveryInterstitialLoadFailed(int errorCode,
                                                String errorMsg,
                                                OnInterstitialLoadListener loadListener) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onInterstitialLoadFailed(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * The show listener is looked up when the runnable runs, not when MAX calls back, so it sees
     * any listener registered in between.
     */
    private void deliveryInterstitialDisplayed(String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }

        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnInterstitialShowListener showListener = interstitialShowListenerMap.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialImpression();
                }
            }
        });
    }

    /**
     * After closing, the listener is removed, so later display or click callbacks for this adId
     * find no listener.
     */
    private void deliveryInterstitialClose(String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnInterstitialShowListener showListener = interstitialShowListenerMap.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialClose();
                    interstitialShowListenerMap.remove(adId);
                }
                clearShowedAppLovinInterstitial(adId);
            }
        });
    }

    private void deliveryInterstitialClick(String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnInterstitialShowListener showListener = interstitialShowListenerMap.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialClick();
                }
            }
        });
    }

    /**
     * The listener is not removed here, so a later close for the same adId still reaches it.
     */
    private void deliveryInterstitialDisplayFailed(String adId, int errorCode, String errorMsg) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }

        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnInterstitialShowListener showListener = interstitialShowListenerMap.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialError(errorCode, errorMsg);
                }
            }
        });
    }

    private MaxInterstitialAd getAppLovinInterstitial(String adId) {
        if (!TextUtils.isEmpty(adId) && interstitialAds.containsKey(adId)) {
            return interstitialAds.get(adId);
        }

        return null;
    }

    /**
     * Example: load A sets the gate. Load B, started before A resolves, gets onLoadFailed(-3) at
     * once and starts no MAX load. If A fails, the gate clears and a new load can run. MAX objects
     * are obtained by realSourceId through getInstance and cached per placementId, and the
     * listener is replaced on each load.
     */
    @Override
    public void loadRewardedVideo(Context context,
                                  String placementId,
                                  String realSourceId,
                                  String customEventId,
                                  AdUnitEntity adUnitEntity,
                                  OnRewardedVideoLoadListener onRewardedVideoLoadListener) {
        if (rewardedVideoLimit) {
            if (onRewardedVideoLoadListener != null) {
                onRewardedVideoLoadListener.onLoadFailed(-3, "rewarded video has loaded");
            }
            return;
        }

        rewardedVideoLimit = true;
        errorLog(placementId, "reward load start");
        MaxRewardedAd maxRewardedAd = null;
        if (rewardedAdObjMap.containsKey(placementId)) {
            maxRewardedAd = rewardedAdObjMap.get(placementId);
        }

        if (maxRewardedAd == null) {
            maxRewardedAd = MaxRewardedAd.getInstance(realSourceId, ((Activity) context));
            rewardedAdObjMap.put(placementId, maxRewardedAd);
        }

        final MaxRewardedAd finalMaxRewardedAd = maxRewardedAd;
        maxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward maxReward) {
                errorLog(placementId, "reward onUserRewarded");
                deliveryRewardRewarded(customEventId, placementId, maxReward);
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                errorLog(placementId, "reward onAdLoaded");
                deliveryRewardLoaded(customEventId, finalMaxRewardedAd, ad, onRewardedVideoLoadListener);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                errorLog(placementId, "reward onAdLoadFailed code:"
                        + maxError.getCode() + ",message:" + maxError.getMessage());
                deliveryRewardLoadFailed(customEventId, placementId, maxError.getCode(),
                        maxError.getMessage(), onRewardedVideoLoadListener);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                errorLog(placementId, "reward onAdDisplayFailed code:" + error.getCode() + ",message:" + error.getMessage());
                deliveryRewardDisplayFailed(customEventId, error.getCode(), error.getMessage());
            }

            // Display is only logged. The host's start event is sent earlier, from
            // showRewardedVideo, before showAd is called.
            @Override
            public void onAdDisplayed(MaxAd ad) {
                errorLog(placementId, "rewarded  onAdDisplayed");
            }

            // Every hide sends finish and then close, in that order, whether or not a reward was
            // granted.
            @Override
            public void onAdHidden(MaxAd ad) {
                errorLog(placementId, "reward onRewardedVideoCompleted");
                deliveryRewardCompleted(customEventId);
                errorLog(placementId, "reward onAdHidden");
                deliveryRewardClose(customEventId);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                errorLog(placementId, "reward onAdClicked");
                deliveryRewardClick(customEventId);
            }
        });

        maxRewardedAd.loadAd();
    }

    /**
     * The listener is read from videoShowListeners, which is filled by showRewardedVideo before
     * this runs.
     */
    private void deliveryRewardStart(String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }

        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener listener = videoShowListeners.get(adId);
                if (listener != null) {
                    listener.onVideoStart();
                }
            }
        });
    }

    private void deliveryRewardCompleted(String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener listener = videoShowListeners.get(adId);
                if (listener != null) {
                    listener.onVideoFinish();
                }
            }
        });
    }

    private void deliveryRewardRewarded(String adId, String placementId, MaxReward maxReward) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }

        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener listener = videoShowListeners.get(adId);
                if (listener != null) {
                    listener.onVideoRewarded(String.valueOf(maxReward != null ? maxReward.getAmount() : 0), placementId);
                }
            }
        });
    }

    /**
     * The ad is stored before the success is posted, so isRewardedVideoAvailable can answer for
     * this adId once the host learns of the load. The load gate stays set.
     */
    private void deliveryRewardLoaded(String adId,
                                      MaxRewardedAd maxRewardedAd,
                                      MaxAd maxAd,
                                      OnRewardedVideoLoadListener loadListener) {
        rewardedVideoAds.put(adId, maxRewardedAd);
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }

        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    RewardedVideoAd tempRewardedAd = (RewardedVideoAd) createTempAd(maxAd, new RewardedVideoAd());
                    loadListener.onLoadSuccess(tempRewardedAd);
                }
            }
        });
    }

    /**
     * Clears the load gate and tells the base availability listener synchronously that the
     * placement is unavailable, then posts the failure to the load listener.
     */
    private void deliveryRewardLoadFailed(String adId,
                                          String placementId,
                                          int errorCode,
                                          String errorMsg,
                                          OnRewardedVideoLoadListener loadListener) {
        rewardedVideoLimit = false;
        if (availableListener != null) {
            availableListener.onVideoPlacementAvailableListener(placementId, false);
        }

        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onLoadFailed(errorCode, errorMsg);
                }
            }
        });

        clearShowedReward(adId);
    }

    public void clearShowedReward(String adId) {

    }

    /**
     * Clears the load gate before posting the close, so a new load can start as soon as the ad is
     * hidden. The show listener stays in videoShowListeners.
     */
    private void deliveryRewardClose(String adId) {
        rewardedVideoLimit = false;
        clearShowedReward(adId);
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener listener = videoShowListeners.get(adId);
                if (listener != null) {
                    listener.onVideoClose();
                }
            }
        });
    }

    private void deliveryRewardClick(String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }

        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener listener = videoShowListeners.get(adId);
                if (listener != null) {
                    listener.onVideoClick();
                }
            }
        });
    }

    /**
     * Clears the load gate so a new load can start after a failed display.
     */
    private void deliveryRewardDisplayFailed(String adId, int errorCode, String errorMsg) {
        rewardedVideoLimit = false;
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener listener = videoShowListeners.get(adId);
                if (listener != null) {
                    listener.onVideoError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * The show listener is registered before showAd so every later callback can find it. The
     * revenue listener is replaced on each show, so revenue is attributed to this RewardedVideoAd.
     * There is no isReady check here; callers are expected to use isRewardedVideoAvailable first.
     */
    @Override
    public void showRewardedVideo(Context context,
                                  RewardedVideoAd rewardedVideoAd,
                                  OnAdapterVideoShowListener videoShowListener) {
        String adId = rewardedVideoAd.getAdId();
        String placementId = rewardedVideoAd.getPlacementId();
        MaxRewardedAd maxRewardedAd = rewardedVideoAds.get(adId);
        if (maxRewardedAd != null) {
            errorLog(placementId, "reward show start");
            videoShowListeners.put(adId, videoShowListener);
            deliveryRewardStart(adId);

            maxRewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd maxAd) {
                    errorLog(rewardedVideoAd.getPlacementId(), "reward onPaidEvent :" + maxAd.getRevenue() + ",network:" + maxAd.getNetworkName()
                            + ",network id:" + maxAd.getNetworkPlacement() + ",placement:" + maxAd.getPlacement() + ",adUnitId:" + maxAd.getAdUnitId());
                    AdRevenueEntity adRevenueEntity = createAdRevenueEntity(rewardedVideoAd,
                            String.valueOf(maxAd.getRevenue()),
                            "USD",
                            "UNKNOWN",
                            maxAd.getNetworkName(),
                            maxAd.getNetworkPlacement());

                    rewardedVideoAd.getAdPaidListener().onPaid(adRevenueEntity);
                }
            });

            maxRewardedAd.showAd(placementId);
        } else {
            errorLog(placementId, "reward show error,callback error");
            rewardedVideoLimit = false;
            if (availableListener != null) {
                availableListener.onVideoPlacementAvailableListener(placementId, false);
            }
            if (videoShowListener != null) {
                videoShowListener.onVideoError(-1, "third source error");
            }
            clearShowedReward(adId);
        }
    }

    /**
     * There are three outcomes. No stored instance gives -1 "third params error", an instance that
     * is not ready gives -1 "ad not ready", and a ready instance registers the listener and
     * revenue hook and then shows with the placement id.
     */
    @Override
    public void showInterstitialAd(Context context,
                                   InterstitialAd interstitialAd,
                                   OnInterstitialShowListener onInterstitialShowListener) {
        String adId = interstitialAd.getAdId();
        String placementId = interstitialAd.getPlacementId();
        MaxInterstitialAd maxInterstitialAd = getAppLovinInterstitial(adId);
        if (maxInterstitialAd == null) {
            if (onInterstitialShowListener != null) {
                onInterstitialShowListener.onInterstitialError(-1, "third params error");
            }
            clearShowedAppLovinInterstitial(adId);
            return;
        }

        errorLog(placementId, "interstitial maybe show adId:" + adId + ",MaxInterstitial:" + maxInterstitialAd);
        if (maxInterstitialAd.isReady()) {
            errorLog(placementId, "interstitial show start");
            // The listener must be in the map before showAd, because the display and close
            // deliveries look it up by adId.
            interstitialShowListenerMap.put(adId, onInterstitialShowListener);

            maxInterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd maxAd) {
                    errorLog(interstitialAd.getPlacementId(), "interstitial onPaidEvent :" + maxAd.getRevenue() + ",network:" + maxAd.getNetworkName()
                            + ",network id:" + maxAd.getNetworkPlacement() + ",placement:" + maxAd.getPlacement() + ",adUnitId:" + maxAd.getAdUnitId());

                    AdRevenueEntity adRevenueEntity = createAdRevenueEntity(interstitialAd,
                            String.valueOf(maxAd.getRevenue()),
                            "USD",
                            "UNKNOWN",
                            maxAd.getNetworkName(),
                            maxAd.getNetworkPlacement());

                    interstitialAd.getAdPaidListener().onPaid(adRevenueEntity);
                }
            });

            maxInterstitialAd.showAd(placementId);
        } else {
            errorLog(placementId, "interstitial show error,callback error");
            if (onInterstitialShowListener != null) {
                onInterstitialShowListener.onInterstitialError(-1, "ad not ready");
            }
            clearShowedAppLovinInterstitial(adId);
        }
    }

    private void clearShowedAppLovinInterstitial(String adId) {

    }

    /**
     * Has a side effect: when a stored ad is not ready, the rewarded load gate is cleared so a
     * replacement load can start. An unknown adId returns false and leaves the gate alone.
     */
    @Override
    public boolean isRewardedVideoAvailable(String adId) {
        MaxRewardedAd maxRewardedAd = rewardedVideoAds.get(adId);
        if (maxRewardedAd != null) {
            boolean isReady = maxRewardedAd.isReady();
            if (!isReady) {
                rewardedVideoLimit = false;
            }

            return isReady;
        }
        return false;
    }

    /**
     * Readiness comes from the shared MAX object. Two adIds stored for the same placement give the
     * same answer.
     */
    @Override
    public boolean isInterstitialAvailable(String adId) {
        MaxInterstitialAd maxInterstitialAd = getAppLovinInterstitial(adId);
        errorLog("isInterstitialAvailable adId:" + adId + ",MaxInterstitial:" + maxInterstitialAd);
        if (maxInterstitialAd != null) {
            return maxInterstitialAd.isReady();
        }

        return false;
    }

    @Override
    public void startDebuggerView(Context context, AdUnitEntity unitEntity) {
        AppLovinSdk.getInstance(context).showMediationDebugger();
    }

    @Override
    public void initAppOpenAds(Application application, String unitId, OnAppOpenAdsInitListener onAppOpenAdsInitListener) {

    }

    @Override
    public String getAdapterVersion() {
        return "13.4.0.3";
    }

    @Override
    public String getMediationSDKVersion() {
        return AppLovinSdk.VERSION;
    }

    /**
     * Only the rewarded load gate is reset here, after the base reset. Stored ads, views and
     * listeners in this class are kept.
     */
    @Override
    public void resetAdapter() {
        super.resetAdapter();

        rewardedVideoLimit = false;
    }

    /**
     * The loader is built from adUnitEntity.getAdUnitId(), not from realSourceId, and only on the
     * first native load. Success and failure are delivered directly instead of through
     * appLovinHandler, while clicks are posted.
     */
    @Override
    public void loadNativeAd(Context context, String placementId, String realSourceId, String adId, AdUnitEntity adUnitEntity, AdSize adSize, OnNativeLoadListener loadListener) {
        errorLog( "MediationAppLovinAdaptermax nativeAd load start");
        if (nativeAdLoader == null) {
            nativeAdLoader = new MaxNativeAdLoader(adUnitEntity.getAdUnitId(), context);
        }
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView maxNativeAdView, MaxAd maxAd) {
                if (maxNativeAdView != null && maxAd != null) {
                    // A previous MaxAd for the same adId is destroyed before being replaced, so
                    // each adId keeps at most one loaded ad. maxAds is updated only when a
                    // loadListener is present.
                    if (null != maxAds.get(adId)) {
                        nativeAdLoader.destroy(maxAds.get(adId));
                    }
                    // Keep the view so showNativeAd can attach it.
                    nativeAdViews.put(adId, maxNativeAdView);
                    if (loadListener != null) {
                        // Revenue is stored as given by MAX, without the ×1000 applied by
                        // createTempAd.
                        double revenue = maxAd.getRevenue();  // In USD
                        String name = maxAd.getNetworkName();
                        maxAds.put(adId, maxAd);
                        NativeAd nativeAd = new NativeAd();
                        nativeAd.setRevenue(revenue);
                        nativeAd.setAdFormat("NATIVE");
                        nativeAd.setRealSourceName(name);
                        // The source id is chosen in order: realSourceId, then the unit's source
                        // id, then an empty string. Example: a null realSourceId with unit source
                        // "s1" gives "s1".
                        if (realSourceId!=null){
                            nativeAd.setSourceId(realSourceId);
                        }else if (adUnitEntity.getSourceId()!=null){
                            nativeAd.setSourceId(adUnitEntity.getSourceId());
                        }else {
                            nativeAd.setSourceId("");
                        }

                        List<NativeAd> nativeAds = new ArrayList<>();
                        nativeAds.add(nativeAd);

                        loadListener.onNativeLoadSuccess(nativeAds);
                    }
                    errorLog(TAG + " max nativeAd load success");

                } else {
                    if (loadListener != null) {
                        loadListener.onNativeLoadFailed(-1, "nativeAdView null");
                    }
                    errorLog(TAG + " max nativeAd load false,nativeAdView is null");
                }

            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                if (loadListener != null) {
                    loadListener.onNativeLoadFailed(-1, "code:" + error.getCode() + "errorMsg: " + error.getMessage());
                }
                errorLog(TAG + " max nativeAd load false" + "code:" + error.getCode() + "errorMsg: " + error.getMessage());
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                errorLog(TAG + " max nativeAd clicked");
                appLovinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (nativeShowListener != null) {
                            nativeShowListener.onTemplateClick();
                        }
                    }
                });
            }
        });
        nativeAdLoader.loadAd();
    }

    /**
     * Builds a MaxNativeAdView from a fixed template layout, binding title, body, advertiser,
     * icon, media, options and call-to-action views by resource id, using the base class context.
     */
    private MaxNativeAdView createNativeAdView() {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.temp_test_layout)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_textView)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.ad_options_view)
                .setCallToActionButtonId(R.id.cta_button)
                .build();
        return new MaxNativeAdView(binder, getContext());
    }

    /**
     * Assumes nativeAdLoader exists, meaning a native load has already run. The revenue listener
     * on the shared loader is replaced on each show, so revenue is credited to the most recently
     * shown NativeAd. The impression is reported synchronously as soon as the view is attached.
     */
    @Override
    public void showNativeAd(NoxNativeView nativeViewContainer, NativeAd nativeAd, final OnNativeShowListener nativeShowListener) {
        this.nativeShowListener=nativeShowListener;
        errorLog(TAG + " NativeAd show start");
        MaxNativeAdView maxNativeView = nativeAdViews.get(nativeAd.getAdId());
        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                errorLog(nativeAd.getPlacementId(), "native onPaidEvent :" + maxAd.getRevenue() + ",network:" + maxAd.getNetworkName()
                        + ",network id:" + maxAd.getNetworkPlacement() + ",placement:" + maxAd.getPlacement() + ",adUnitId:" + maxAd.getAdUnitId());

                AdRevenueEntity adRevenueEntity = createAdRevenueEntity(nativeAd,
                        String.valueOf(maxAd.getRevenue()),
                        "USD",
                        "UNKNOWN",
                        maxAd.getNetworkName(),
                        maxAd.getNetworkPlacement());

                nativeAd.getAdPaidListener().onPaid(adRevenueEntity);
            }
        });
        if (maxNativeView != null) {
            nativeViewContainer.removeAllViews();
            nativeViewContainer.addView(maxNativeView);
            errorLog(nativeAd.getPlacementId(),"third native impression");
                        if (nativeShowListener != null) {
                            nativeShowListener.onTemplateImpression();
                        }
        } else {
            if (nativeShowListener != null) {
                nativeShowListener.onTemplateError(-1, "maxNativeView is null");
            }
        }
    }

    /**
     * Both the MaxAd and the view are removed only when a loader exists; with no loader, nothing
     * is cleared.
     */
    @Override
    public void destroyNativeAd(String adId) {
        if (null!= maxAds.get(adId)){
            if (nativeAdLoader!=null){
                nativeAdLoader.destroy(maxAds.get(adId));
                maxAds.remove(adId);
            }
        }
        if (nativeAdLoader!=null){
            nativeAdViews.remove(adId);
        }
        errorLog(TAG + "NativeAd destoryed");
    }

    /**
     * Valid as long as a view is stored for the adId, until destroyNativeAd removes it.
     */
    @Override
    public boolean isNativeAdValid(String adId) {
        return nativeAdViews.containsKey(adId);
    }

    /**
     * Fails at once with -1 when the unit or its id is null. Otherwise it reuses or creates one
     * MaxAppOpenAd per adId, built from the unit id, and replaces its listener on every load.
     * Revenue on the loaded entity is the raw MAX value, and realSourceId is copied as given.
     */
    @Override
    public void loadAppOpenAds(Context context, String placementId, String realSourceId, String adId,
                               AdUnitEntity adUnitEntity, final AdSize adSize, final OnAppOpenAdsLoadListener loadListener) {
        if (adUnitEntity == null || adUnitEntity.getAdUnitId() == null) {
            errorLog(TAG, "max AppOpenAd load failed, adUnitEntity or unitId is null");
            if (loadListener != null) {
                loadListener.onAppOpenAdsLoadFailed(-1, "adUnitEntity or unitId is null");
            }
            return ;
        }

        MaxAppOpenAd maxAppOpenAd;
        if (appOpenAds.containsKey(adId)) {
            maxAppOpenAd = appOpenAds.get(adId);
        } else {
            maxAppOpenAd = new MaxAppOpenAd(adUnitEntity.getAdUnitId(), context);
            appOpenAds.put(adId, maxAppOpenAd);
        }

        maxAppOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if (loadListener != null) {
                    AppOpenAd appOpenAd = new AppOpenAd();
                    appOpenAd.setRevenue(maxAd.getRevenue());
                    appOpenAd.setAdFormat("APP_OPEN");
                    appOpenAd.setRealSourceName(maxAd.getNetworkName());
                    appOpenAd.setRealSourceId(realSourceId);
                    loadListener.onAppOpenAdsLoadSuccess(appOpenAd);
                }
                errorLog(TAG, "max AppOpenAd load success");

            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                errorLog(TAG, "max AppOpenAd impression success");
                // Display, close, click and display failure go to the listener of the most recent
                // showAppOpenAds call, whichever ad that call was for.
                if (null != appOpenShowListener) {
                    appOpenShowListener.onAppOpenAdsImpression();
                }
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                errorLog(TAG, "max AppOpenAd Hidden");
                if (null != appOpenShowListener) {
                    appOpenShowListener.onAppOpenAdsClose();
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                errorLog(TAG, "max AppOpenAd clicked");
                if (null != appOpenShowListener) {
                    appOpenShowListener.onAppOpenAdsClick();
                }
            }

            // Load failures pass the MAX error code and message through unchanged.
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                if (loadListener != null) {
                    loadListener.onAppOpenAdsLoadFailed(maxError.getCode(), maxError.getMessage());
                }
                errorLog(TAG, "max AppOpenAd load failed");
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                errorLog(TAG, "max AppOpenAd show failed");
                if (null != appOpenShowListener) {
                    appOpenShowListener.onAppOpenAdsError(maxError.getCode(), maxError.getMessage());
                }
            }
        });

        errorLog(TAG, "max AppOpenAd load start");
        maxAppOpenAd.loadAd();
    }

    /**
     * The listener is stored before any check, so even a failed call redirects later display,
     * close and click events of every app-open ad to it. A missing adId gives -1 and a stored ad
     * that is not ready gives -2. showAd is called without a placement.
     */
    @Override
    public void showAppOpenAds(Context context, final AppOpenAd appOpenAd, OnAppOpenAdsShowListener appOpenAdsShowListener) {
        appOpenShowListener = appOpenAdsShowListener;
        if (!appOpenAds.containsKey(appOpenAd.getAdId())) {
            errorLog(TAG, "max AppOpenAd show error,appOpenAd is null");
            if (appOpenAdsShowListener != null) {
                appOpenAdsShowListener.onAppOpenAdsError(-1, "appOpenAd is null");
            }
        } else {
            MaxAppOpenAd maxAppOpenAd = appOpenAds.get(appOpenAd.getAdId());
            if (maxAppOpenAd.isReady()) {
                maxAppOpenAd.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(MaxAd maxAd) {
                        errorLog(appOpenAd.getPlacementId(), "appOpenAd onPaidEvent :" + maxAd.getRevenue() + ",network:" + maxAd.getNetworkName()
                                + ",network id:" + maxAd.getNetworkPlacement() + ",placement:" + maxAd.getPlacement() + ",adUnitId:" + maxAd.getAdUnitId());

                        AdRevenueEntity adRevenueEntity = createAdRevenueEntity(appOpenAd,
                                String.valueOf(maxAd.getRevenue()),
                                "USD",
                                "UNKNOWN",
                                maxAd.getNetworkName(),
                                maxAd.getNetworkPlacement());

                        appOpenAd.getAdPaidListener().onPaid(adRevenueEntity);
                    }
                });
                maxAppOpenAd.showAd();
            } else {
                if (appOpenAdsShowListener != null) {
                    appOpenAdsShowListener.onAppOpenAdsError(-2, "maxAppOpenAd not ready");
                }
            }
        }
    }

    /**
     * True only when an object is stored for the adId and MAX reports it ready.
     */
    @Override
    public boolean isAppOpenAdAvailable(String adId) {
        return appOpenAds.containsKey(adId) && appOpenAds.get(adId).isReady();
    }
}
