/*
 * Adapts the HyBid SDK to the mediation layer's banner and interstitial contracts, and supports
 * only 300x250 banners. Interstitial ads are built per adId and stored in interstitialAds before
 * load() runs, then looked up again by isInterstitialAvailable and showInterstitialAd. Their
 * callbacks go to the load listener passed in, or to the show listener registered under the same
 * adId at show time. Banner views enter rectBannerViewMap only on their first successful load, and
 * showBannerAd then moves the stored view into the caller's container. Each SDK object that fails,
 * is dismissed or is replaced is destroyed and removed through clearInvalidInterstitial or
 * clearRectBannerView.
 */
package com.talvirio.sdk.ads.adapters.pubnative;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;

import java.util.HashMap;
import java.util.Map;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd;
import net.pubnative.lite.sdk.mraid.internal.MRAIDLog;
import net.pubnative.lite.sdk.views.HyBidMRectAdView;
import net.pubnative.lite.sdk.views.PNAdView;

/**
 * Keeps all of its state in maps keyed by adId, the id the mediation layer passes to load, show
 * and destroy calls, so one instance tracks many ads at once.
 */
public class PubNativeAdapter extends AbstractAdapter implements MediationBannerAd, MediationInterstitialAd {
    /**
     * Holds one HyBid interstitial per adId from the moment its load starts. The entry goes when
     * the load fails, the ad is dismissed, a show fails, or a new load replaces it for the same
     * adId.
     */
    private Map<String, HyBidInterstitialAd> interstitialAds = new HashMap<>();

    public PubNativeAdapter(String adapterName) {
        super(adapterName);
    }

    @Override
    public String getMediationSDKVersion() {
        return "2.17.0";
    }

    /**
     * Returns null instead of an adapter when ConfigCheckHelper's check on the HyBid main class
     * fails, so callers must handle a null result.
     */
    public static PubNativeAdapter setupAdapter(String adapterName) {
        if (ConfigCheckHelper.checkIfPackageMainClass("net.pubnative.lite.sdk.HyBid")) {
            return new PubNativeAdapter(adapterName);
        }
        return null;
    }

    @Override
    public String getAdapterVersion() {
        return "2.17.0.0";
    }

    @Override
    protected void init(Context context, AdUnitEntity adUnit, OnVideoPlacementAvailableListener placementListener) {
        errorLog("adapter init");
        HyBid.initialize(adUnit.getApiKey(), (Application) context.getApplicationContext());
        if (isDebug()) {
            HyBid.setTestMode(true);
            MRAIDLog.setLoggingLevel(MRAIDLog.LOG_LEVEL.verbose);//Set SDK log Level
        }
    }

    /**
     * Holds the adIds whose banner has already reported a load, until destroyBannerAd.
     */
    private Map<String, Boolean> bannerLoad = new HashMap<>();

    @Override
    public void loadInterstitialAd(final Context context, final String placementId, String networkId, final String adId, AdUnitEntity adUnit, final OnInterstitialLoadListener loadListener) {
        // The ad is built with the adapter's own getContext() rather than the context parameter.
        // Its listener closes over adId, so every callback acts on the state stored for that adId.
        final HyBidInterstitialAd interstitial = new HyBidInterstitialAd(getContext(), networkId, new HyBidInterstitialAd.Listener() {
            @Override
            public void onInterstitialLoaded() {
                errorLog(placementId, "interstitial  onInterstitialLoaded");
                if (loadListener != null) {
                    // No ad object is passed on success; the loaded ad stays in interstitialAds
                    // under adId for the later show.
                    loadListener.onInterstitialLoadSuccess(null);
                }
            }

            @Override
            public void onInterstitialLoadFailed(Throwable error) {
                errorLog(placementId, "interstitial onInterstitialLoadFailed---message:" + error.getMessage());
                // A failed ad is destroyed and dropped, so isInterstitialAvailable then reports
                // false for this adId.
                clearInvalidInterstitial(adId);
                if (loadListener != null) {
                    loadListener.onInterstitialLoadFailed(-1, error.getMessage());
                }
            }

            @Override
            public void onInterstitialImpression() {
                errorLog(placementId, "interstitial onInterstitialImpression");
                // Show-side events go to the listener that showInterstitialAd registered. Before a
                // show or after dismissal the lookup yields null, and the event is only logged.
                OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialImpression();
                }
            }

            @Override
            public void onInterstitialClick() {
                errorLog(placementId, "interstitial onInterstitialClick");
                OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialClick();
                }
            }

            @Override
            public void onInterstitialDismissed() {
                errorLog(placementId, "interstitial onInterstitialDismissed");
                OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialClose();
                }
                // Dismissal ends the ad's life: the show listener and the stored ad are both
                // removed, so the next show for this adId fails until a new load.
                interstitialShowListeners.remove(adId);
                clearInvalidInterstitial(adId);
            }
        });
        // The ad is stored before load() so that a failure callback can find it, destroy it and
        // remove it. An ad already stored for this adId is destroyed first.
        clearInvalidInterstitial(adId);
        interstitialAds.put(adId, interstitial);
        errorLog(placementId, "interstitial load start");
        interstitial.load();
    }


    @Override
    public boolean isInterstitialAvailable(String adId) {
        // An ad counts as available only when it is stored for adId and HyBid reports it ready. A
        // stored ad that is still loading returns false.
        if (interstitialAds.containsKey(adId)) {
            HyBidInterstitialAd interstitial = interstitialAds.get(adId);
            if (interstitial != null) {
                return interstitial.isReady();
            }
        }
        return false;
    }

    @Override
    public void showInterstitialAd(Context context, InterstitialAd interstitialAd, OnInterstitialShowListener showListener) {
        String placementId = interstitialAd.getPlacementId();
        String adId = interstitialAd.getAdId();
        HyBidInterstitialAd hyBidInterstitialAd = interstitialAds.get(adId);
        // Showing needs a stored, ready ad. The show listener is registered before show() so that
        // impression and click callbacks raised during the show can find it.
        if (hyBidInterstitialAd != null && hyBidInterstitialAd.isReady()) {
            interstitialShowListeners.put(adId, showListener);
            errorLog(placementId, "interstitial show start");
            hyBidInterstitialAd.show();
        } else {
            errorLog(placementId, "interstitial show error,callback error");
            if (showListener != null) {
                showListener.onInterstitialError(-1, "third source error");
            }
            // On failure the stored ad, ready or not, is destroyed and removed, so a later show
            // for this adId also fails until it is reloaded.
            clearInvalidInterstitial(adId);
        }
    }

    /**
     * Holds loaded 300x250 banner views by adId. A view is added only on its first onAdLoaded, and
     * clearRectBannerView removes it on load failure or destroyBannerAd.
     */
    private Map<String, HyBidMRectAdView> rectBannerViewMap = new HashMap<>();

    @Override
    public void loadBannerAd(Context context, String placementId, String networkId, final String adId, AdUnitEntity adUnit, AdSize adSize, final OnBannerAdListener bannerListener) {
        // Only the 300x250 medium rectangle is supported. Any other size is rejected at once with
        // a size error, and no view is created.
        if (adSize.getWidth() == 300 && adSize.getHeight() == 250) {
            final HyBidMRectAdView hyBidMRectAdView = new HyBidMRectAdView(getContext());
            errorLog(placementId, "banner load start");

            hyBidMRectAdView.load(networkId, new PNAdView.Listener() {
                @Override
                public void onAdImpression() {
                    errorLog(placementId, "banner onAdImpression");
                }

                @Override
                public void onAdLoaded() {
                    errorLog(placementId, "banner onAdLoaded");

                    // Only the first onAdLoaded for an adId stores the view and notifies the
                    // caller. Later ones are ignored until destroyBannerAd clears the bannerLoad
                    // entry, so a new view loaded for the same adId before that is neither stored
                    // nor reported.
                    if (!bannerLoad.containsKey(adId)) {
                        bannerLoad.put(adId, true);
                        saveRectBannerViewByAdId(adId, hyBidMRectAdView);
                        if (bannerListener != null) {
                            bannerListener.onAdLoaded(null);
                        }
                    }
                }

                @Override
                public void onAdClick() {
                    errorLog(placementId, "banner onAdClick");
                    if (bannerListener != null) {
                        bannerListener.onAdClick();
                    }
                }

                @Override
                public void onAdLoadFailed(Throwable error) {
                    errorLog(placementId, "banner onAdLoadFailed message:" + error.getMessage());
                    // A failed load destroys its own view and any stored view for this adId before
                    // the error is reported.
                    if (getRectBannerView(adId) != hyBidMRectAdView) {
                        hyBidMRectAdView.destroy();
                    }
                    clearRectBannerView(adId);

                    if (bannerListener != null) {
                        bannerListener.onAdError(-1, error.getMessage());
                    }
                }
            });
        } else {
            if (bannerListener != null) {
                bannerListener.onAdError(-1, "size not support");
            }
        }
    }


    @Override
    public void destroyBannerAd(BannerAd bannerAd) {
        errorLog("banner destroy");
        String adId = bannerAd.getAdId();
        if (!TextUtils.isEmpty(adId)) {
            clearRectBannerView(adId);
            bannerLoad.remove(adId);
        }
    }

    @Override
    public void showBannerAd(NoxBannerView container, BannerAd bannerAd, OnBannerShowListener showListener) {
        // Shows only a view already stored by a successful load; without one, the error goes to
        // showListener.
        HyBidMRectAdView rectBannerView = getRectBannerView(bannerAd.getAdId());
        if (rectBannerView != null) {
            errorLog(bannerAd.getPlacementId(), "banner show start");
            // A view can have only one parent and addView throws if it still has one, so the view
            // is first removed from the container it was last shown in. That parent is cast to
            // NoxBannerView.
            if (rectBannerView.getParent() != null) {
                NoxBannerView tempParent = (NoxBannerView) rectBannerView.getParent();
                tempParent.removeView(rectBannerView);
            }

            // The 300x250 dp slot is converted to pixels with the current density; for example,
            // density 2.0 gives 600 by 500 pixels.
            int width = (int) dip2px(getContext(), 300);
            int height = (int) dip2px(getContext(), 250);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            container.removeAllViews();
            container.addView(rectBannerView, params);

            // The impression is reported once per BannerAd, guarded by its showed flag, no matter
            // how often the same ad is shown again.
            if (!bannerAd.isShowed()) {
                bannerAd.setShowed(true);
                if (showListener != null) {
                    showListener.onBannerImpression();
                }
            }
        } else {
            if (showListener != null) {
                showListener.onBannerError(-1, "third source error");
            }
        }
    }

    /**
     * Destroys and removes the stored view for adId, and does nothing for an adId with no entry.
     * Removal sits in finally, so the entry is dropped even if destroy throws; such an exception
     * is printed and swallowed.
     */
    private void clearRectBannerView(String adId) {
        try {
            if (rectBannerViewMap.containsKey(adId)) {
                HyBidMRectAdView adView = rectBannerViewMap.get(adId);
                if (adView != null) {
                    adView.destroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            rectBannerViewMap.remove(adId);
        }
    }

    /**
     * Follows the same pattern for interstitials: destroy the ad if one is stored, always remove
     * the entry, and print and swallow any exception from destroy.
     */
    private void clearInvalidInterstitial(String adId) {
        try {
            if (interstitialAds.containsKey(adId)) {
                HyBidInterstitialAd interstitialAd = interstitialAds.get(adId);
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            interstitialAds.remove(adId);
        }
    }

    /**
     * Returns dipValue times the screen density plus 0.5, so the callers' int cast rounds to the
     * nearest pixel. For example, 300 dp at density 1.5 gives 450.5 and casts to 450, while 250 dp
     * at 2.75 gives 688.0 and casts to 688.
     */
    private static float dip2px(Context context, double dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return Float.parseFloat("" + (dipValue * scale + 0.5));
    }

    private void saveRectBannerViewByAdId(String adId, HyBidMRectAdView hyBidMRectAdView) {
        rectBannerViewMap.put(adId, hyBidMRectAdView);
    }

    /**
     * Returns null when nothing is stored for adId.
     */
    private HyBidMRectAdView getRectBannerView(String adId) {
        if (rectBannerViewMap.containsKey(adId)) {
            return rectBannerViewMap.get(adId);
        }
        return null;
    }

}
