/*
 * Adapts the Smaato SDK to the mediation layer's banner and interstitial contracts, and supports
 * 300x250 and 320x50 banners. For banners, loadBannerAd creates a BannerView, keeps its event
 * listener in bannerListenerMap and stores the view in smaatoBannerViews on its first load.
 * showBannerAd places the stored view in the caller's container, and destroyBannerAd tears it
 * down. For interstitials, the interstitialLimit flag allows only one load at a time across all
 * adIds. The loaded Smaato ad is stored by adId when it loads, shown by showInterstitialAd, and
 * dropped when it closes or fails to show.
 */
package com.talvirio.sdk.ads.adapters.smaato;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.BannerAd;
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
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps its state in maps keyed by adId, except interstitialLimit, which every interstitial this
 * instance loads shares.
 */
public class SmaatoAdapter extends AbstractAdapter implements MediationBannerAd, MediationInterstitialAd {

    public SmaatoAdapter(String adapterName) {
        super(adapterName);
    }

    @Override
    public String getAdapterVersion() {
        return "21.8.6.1";
    }

    @Override
    public String getMediationSDKVersion() {
        // Reports the version the Smaato SDK itself returns, whereas getAdapterVersion returns a
        // fixed string.
        return SmaatoSdk.getVersion();
    }

    /**
     * Returns null when ConfigCheckHelper's check on the SmaatoSdk class fails, so callers must
     * handle a null result.
     */
    public static SmaatoAdapter setupAdapter(String adapterName) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.smaato.sdk.core.SmaatoSdk")) {
            return new SmaatoAdapter(adapterName);
        }
        return null;
    }

    @Override
    protected void init(Context context, AdUnitEntity adUnit, OnVideoPlacementAvailableListener placementListener) {
        // Initialises Smaato with an HTTPS-only config and the unit's network app id, using the
        // application context cast to Application.
        Config config = Config.builder().setHttpsOnly(true).build();
        SmaatoSdk.init((Application) context.getApplicationContext(), config, adUnit.getNetworkAppId());
    }

    /**
     * Drops the stored banner listener for adId; both a load failure and destroyBannerAd call
     * this.
     */
    private void removeSmaatoBannerListener(String adId) {
        bannerListenerMap.remove(adId);
    }

    private void removeSmaatoBannerView(String adId) {
        smaatoBannerViews.remove(adId);
    }

    /**
     * Holds the adIds whose banner has already reported a load, until destroyBannerAd.
     */
    private Map<String, Boolean> bannerLoad = new HashMap<>();
    /**
     * Holds the event listener for each adId from the start of the load until the load fails or
     * the banner is destroyed.
     */
    private Map<String, BannerView.EventListener> bannerListenerMap = new HashMap<>();
    /**
     * Holds loaded banner views by adId. A view is added only on its first onAdLoaded and removed
     * by destroyBannerAd.
     */
    private Map<String, BannerView> smaatoBannerViews = new HashMap<>();

    @Override
    public void loadBannerAd(Context context, final String placementId, String networkId, final String adId, AdUnitEntity adUnit, AdSize adSize, final OnBannerAdListener bannerListener) {
        final BannerAdSize bannerAdSize;
        // Maps the requested size to a Smaato size: 300x250 becomes the medium rectangle and
        // 320x50 becomes XX_LARGE_320x50. Any other size fails at once with a size error, and no
        // view is created.
        if (adSize.getWidth() == 300 && adSize.getHeight() == 250) {
            bannerAdSize = BannerAdSize.MEDIUM_RECTANGLE_300x250;
        } else if (adSize.getWidth() == 320 && adSize.getHeight() == 50) {
            bannerAdSize = BannerAdSize.XX_LARGE_320x50;
        } else {
            if (bannerListener != null) {
                bannerListener.onAdError(-1, "size not support");
            }
            return;
        }

        // The view is built with the context argument. The callbacks below act on this captured
        // adView, not on the bannerView parameter Smaato passes them.
        final BannerView adView = new BannerView(context);

        BannerView.EventListener eventListener = new BannerView.EventListener() {

            @Override
            public void onAdLoaded(final BannerView bannerView) {
                errorLog(placementId, "banner onAdLoaded");
                // Only the first load for an adId stores the view and notifies the caller. Later
                // onAdLoaded calls are ignored until destroyBannerAd clears bannerLoad.
                if (!bannerLoad.containsKey(adId)) {
                    errorLog(placementId, "banner onAdLoaded callback success");
                    bannerLoad.put(adId, true);
                    saveSmaatoBannerViewByAdId(adId, adView);
                    if (bannerListener != null) {
                        bannerListener.onAdLoaded(null);
                    }

                }
            }

            @Override
            public void onAdFailedToLoad(final BannerView bannerView, final BannerError smaatoSdkBannerError) {
                // The error is reported first, then the listener entry is removed and the view
                // destroyed. A view that never loaded was never stored in smaatoBannerViews, and
                // any exception in these steps is caught and dropped.
                try {
                    errorLog(placementId, "banner onAdFailedToLoad msg:" + smaatoSdkBannerError.toString());
                    if (bannerListener != null) {
                        bannerListener.onAdError(-1, smaatoSdkBannerError.toString());
                    }
                    removeSmaatoBannerListener(adId);
                    adView.destroy();
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdImpression(final BannerView bannerView) {
                errorLog(placementId, "banner onAdImpression");
            }

            @Override
            public void onAdClicked(final BannerView bannerView) {
                errorLog(placementId, "banner onAdClicked");
                if (bannerListener != null) {
                    bannerListener.onAdClick();
                }
            }

            @Override
            public void onAdTTLExpired(final BannerView bannerView) {
                errorLog(placementId, "banner onAdTTLExpired");
            }
        };
        errorLog(placementId, "banner load start");
        // The listener is kept by adId before loading starts and stays referenced until a load
        // failure or destroyBannerAd.
        bannerListenerMap.put(adId, eventListener);
        adView.setEventListener(eventListener);
        // Auto reload is disabled, so the view loads only on this loadAd call.
        adView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
        adView.loadAd(networkId, bannerAdSize);
    }

    /**
     * Holds loaded Smaato interstitials by adId; onAdLoaded adds them and clearShowedInterstitial
     * removes them.
     */
    private Map<String, InterstitialAd> interstitialAds = new HashMap<>();
    /**
     * Becomes true when an interstitial load starts and goes back to false when that load fails,
     * the ad errors or closes, or a show fails. A successful load leaves it true, so no other
     * interstitial can load while one is cached. One flag serves every adId.
     */
    private boolean interstitialLimit = false;
    /**
     * Keeps each interstitial's event listener referenced by adId from the start of the load until
     * clearShowedInterstitial.
     */
    private Map<String, EventListener> strongInterstitialReferenceListener = new HashMap<>();


    @Override
    public void loadInterstitialAd(Context context, final String placementId, String networkId, final String adId, AdUnitEntity adUnit, final OnInterstitialLoadListener loadListener) {
        // A second load while another is pending or cached fails at once. For example, if load A
        // succeeds, load B fails until A closes or fails to show.
        if (interstitialLimit) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "not support multi cache");
            }
            return;
        }
        interstitialLimit = true;
        EventListener eventListener = new EventListener() {
            @Override
            public void onAdLoaded(final InterstitialAd smaatoSdkInterstitial) {
                errorLog(placementId, "loadInterstitialAd  onAdLoaded");
                // The Smaato ad object is stored only here, and interstitialLimit stays true.
                interstitialAds.put(adId, smaatoSdkInterstitial);
                if (loadListener != null) {
                    loadListener.onInterstitialLoadSuccess(null);
                }
            }

            @Override
            public void onAdFailedToLoad(final InterstitialRequestError requestError) {
                errorLog(placementId, "interstitial  onAdFailedToLoad---error:" + requestError.getInterstitialError().toString());
                // A failed load frees the slot for the next load; nothing was stored in
                // interstitialAds for this adId.
                interstitialLimit = false;
                if (loadListener != null) {
                    loadListener.onInterstitialLoadFailed(-1, requestError.getInterstitialError().toString());
                }
            }

            @Override
            public void onAdError(final InterstitialAd smaatoSdkInterstitial, final InterstitialError smaatoSdkInterstitialError) {
                errorLog(placementId, "interstitial onAdError msg:" + smaatoSdkInterstitialError.toString());
                // A display error also frees the load slot and is passed to the registered show
                // listener, but the stored ad and the show listener are kept.
                interstitialLimit = false;
                OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialError(-1, smaatoSdkInterstitialError.toString());
                }
            }

            @Override
            public void onAdImpression(final InterstitialAd smaatoSdkInterstitial) {
                errorLog(placementId, "interstitial  onAdImpression");
                OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialImpression();
                }
            }


            @Override
            public void onAdOpened(final InterstitialAd smaatoSdkInterstitial) {
                errorLog(placementId, "interstitial onAdOpened");
            }

            @Override
            public void onAdClosed(final InterstitialAd smaatoSdkInterstitial) {
                errorLog(placementId, "interstitial  onAdClosed");
                // Closing frees the load slot and reports the close. It then drops the show
                // listener, the ad and its event listener, so the next show for this adId fails
                // until it is reloaded.
                interstitialLimit = false;

                OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialClose();
                }
                interstitialShowListeners.remove(adId);
                clearShowedInterstitial(adId);
            }

            @Override
            public void onAdTTLExpired(final InterstitialAd smaatoSdkInterstitial) {
                errorLog(placementId, "interstitial onAdTTLExpired");
            }

            @Override
            public void onAdClicked(InterstitialAd smaatoSdkInterstitial) {
                errorLog(placementId, "interstitial  onAdClicked");
                OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialClick();
                }
            }
        };
        errorLog(placementId, "interstitial load start");
        strongInterstitialReferenceListener.put(adId, eventListener);
        Interstitial.loadAd(networkId, eventListener);
    }

    @Override
    public boolean isInterstitialAvailable(String adId) {
        // Returns true whenever a non-null Smaato ad is stored for adId; no readiness check is
        // made, and onAdTTLExpired only logs.
        if (interstitialAds.containsKey(adId)) {
            InterstitialAd ad = interstitialAds.get(adId);
            if (ad != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showInterstitialAd(Context context, com.talvirio.sdk.ads.entity.InterstitialAd interstitialAd, OnInterstitialShowListener showListener) {
        String adId = interstitialAd.getAdId();
        String placementId = interstitialAd.getPlacementId();
        InterstitialAd smaatoInterstitialAd = interstitialAds.get(adId);
        // The show listener is registered before showAd so that callbacks raised during showing
        // can find it.
        if (smaatoInterstitialAd != null) {
            try {
                errorLog(placementId, "interstitial show start");
                interstitialShowListeners.put(adId, showListener);
                // The context is cast to Activity. A non-Activity context throws
                // ClassCastException here, and the catch below handles it like any other show
                // failure.
                smaatoInterstitialAd.showAd((Activity) context);
            } catch (Exception e) {//防御解决有可能遇到的异常
                errorLog(placementId, "interstitial show exception");
                // A show failure frees the load slot, reports the error and drops the stored ad,
                // so a new load is needed.
                interstitialLimit = false;
                if (showListener != null) {
                    showListener.onInterstitialError(-1, "third source error");
                }
                clearShowedInterstitial(adId);
            }
        } else {
            errorLog(placementId, "interstitial show error,callback error");
            // With no stored ad the same cleanup runs, and it also frees the slot held by a load
            // that has not completed yet.
            interstitialLimit = false;
            if (showListener != null) {
                showListener.onInterstitialError(-1, "third source error");
            }
            clearShowedInterstitial(adId);
        }
    }

    @Override
    public void showBannerAd(NoxBannerView container, BannerAd bannerAd, OnBannerShowListener showListener) {
        String placementId = bannerAd.getPlacementId();
        BannerView smaatoBannerView = getSmaatoBannerView(bannerAd.getAdId());
        if (smaatoBannerView != null) {
            errorLog(placementId, "banner show start");
            // WRAP_CONTENT lets the Smaato view size itself, centred horizontally. The container
            // is emptied first so it holds only this banner.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            container.removeAllViews();
            container.addView(smaatoBannerView, params);
            if (showListener != null) {
                showListener.onBannerImpression();
            }
        } else {
            errorLog(placementId, "banner show error,callback error");
            if (showListener != null) {
                showListener.onBannerError(-1, "third source error");
            }
        }
    }


    private void saveSmaatoBannerViewByAdId(String adId, BannerView bannerView) {
        smaatoBannerViews.put(adId, bannerView);
    }

    /**
     * Returns null when nothing is stored for adId.
     */
    private BannerView getSmaatoBannerView(String adId) {
        if (smaatoBannerViews.containsKey(adId)) {
            return smaatoBannerViews.get(adId);
        }
        return null;
    }

    @Override
    public void destroyBannerAd(BannerAd bannerAd) {
        errorLog("destroy banner");
        String adId = bannerAd.getAdId();
        BannerView smaatoBannerView = getSmaatoBannerView(adId);
        if (smaatoBannerView != null) {
            smaatoBannerView.setEventListener(null);
            smaatoBannerView.destroy();
        }
        removeSmaatoBannerView(adId);
        removeSmaatoBannerListener(adId);
        bannerLoad.remove(adId);
    }

    /**
     * Drops the stored ad and its event listener by adId without calling anything on the Smaato
     * ad. It leaves interstitialLimit alone, since each caller resets that flag itself.
     */
    private void clearShowedInterstitial(String adId) {
        interstitialAds.remove(adId);
        strongInterstitialReferenceListener.remove(adId);
    }

}
