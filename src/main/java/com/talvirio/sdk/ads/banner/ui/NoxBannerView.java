/*
 * Shows one ad in this layout for a placement. A show call wraps the caller's listener, and showAd
 * resets the mode flags before loadAd asks getCurrentNoxAd which source wins. The bid type from
 * AdListenerRegistry routes the choice to the SDK cache, a DSP bid or third-party mediation; with
 * no bid type the code tries mediation, then the cache, offline fallback, an offline ad and a
 * local offline ad, in that order. The mode flag set by that choice decides which branch renders
 * the ad and which events onAdImpression, onAdClicked and trackShowError send. A size of -1 first
 * destroys every ad kept in adList and then schedules a refresh timer that calls show again while
 * the banner is visible.
 */
package com.talvirio.sdk.ads.banner.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvirio.sdk.AdStatManager;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.R;
import com.talvirio.sdk.adcache.AdCacheManager;
import com.talvirio.sdk.ads.bidding.AdListenerRegistry;
import com.talvirio.sdk.ads.bidding.entity.BidInfo;
import com.talvirio.sdk.ads.bidding.dsp.DspBid;
import com.talvirio.sdk.ads.bidding.dsp.DspBidManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.offline.NoxWebView;
import com.talvirio.sdk.ads.offline.OfflineAdCounter;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.ads.offline.OfflineFallbackManager;
import com.talvirio.sdk.ads.offline.local.LocalOfflineManager;
import com.talvirio.sdk.core.util.AdClickOpener;
import com.talvirio.sdk.common.utils.DimensionUtil;
import com.talvirio.sdk.common.utils.HashUtil;
import com.talvirio.sdk.utils.log.LogUtil;
import com.talvirio.sdk.core.util.NetworkStateChecker;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.AdSource;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.entity.AiadBanner;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.log.LogManager;
import com.talvirio.sdk.log.mediationlog.MediationActionLog;
import com.talvirio.sdk.logging.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rendered ad view and, when not hidden, the ad flag image are children of this layout;
 * releaseAd and the visibility callbacks look at the first child to find a web view.
 */
public class NoxBannerView extends RelativeLayout {
    /**
     * Starts at -1 and is changed only by setAdSize; it is read through getBannerSize for the
     * local offline show and is separate from the size argument of show.
     */
    private int bannerSize = -1;
    /**
     * Ad chosen by the latest loadAd; all event tracking reads it, and it becomes null when
     * getCurrentNoxAd finds no source.
     */
    private NoxAd currentAd = null;
    /**
     * Each ad loadAd chooses is appended here, even one later rejected for an empty id, so
     * destroyAd can release it; loadCachedAd also scans it for ad ids already shown.
     */
    private List<NoxAd> adList = new ArrayList<NoxAd>();
    /**
     * Read at each show: it skips the flag image for banners and is passed to the native view.
     */
    private boolean adFlagHidden = false;
    /**
     * Wrapper built in showAd around the caller's listener; the refresh timer passes this same
     * object back in, so showAd keeps it rather than wrapping it again.
     */
    private OnBannerShowListener bannerListener = null;
    /**
     * New per show, built from the placement id and the current time, and sent with the impression
     * event in the default mode.
     */
    private String showId = "";
    //Templates specific parameters
    private int backgroundForNative = 0;
    /**
     * For each of these style values zero means unset: showNativeAdapterAd applies only non-zero
     * values to the native view.
     */
    private int backgroundColorForNative = 0;
    private int nativeHeadlineTextColor = 0;
    private int nativeBodyTextColor = 0;
    /**
     * Reused across shows only while the native ad uses the custom template type;
     * setCustomNativeView puts a caller's view here.
     */
    private NoxNativeView nativeView;
    //Dsp mode show flag
    private boolean dspMode = false;
    /**
     * Bid object taken from BidInfo when the bid type is the DSP one; resetShowState and releaseAd
     * clear it, and loadAd falls back to showAd when it is null.
     */
    private DspBid dspBid;
    //Offline show flag
    private boolean offlineMode = false;
    /**
     * When reached through showAd, at most one of dspMode, thirdMediationMode, offlineMode,
     * offlineFallback and localOfflineMode is true, because resetShowState clears them and
     * getCurrentNoxAd sets them in separate branches.
     */
    private boolean offlineFallback = false;
    private boolean localOfflineMode = false;
    //Third party special mediation show flag
    private boolean thirdMediationMode = false;
    //Banner and Native special mediation banner listener
    private Map<String, OnNativeShowListener> nativeListeners = new HashMap<>();
    //Whether an offline ad is being shown
    private boolean offlineShowing = false;

    public NoxBannerView(Context context) {
        this(context, null);
    }

    public NoxBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No attributes are read, so every setting comes from the setters and show calls.
     */
    public NoxBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the DSP bid's ad for the placement. A BannerAd bid is removed from DspBidManager so
     * it is not taken twice, and the show is finished in the registry. A bid holding an
     * SDKBidResponseEntity yields a placeholder NoxAd carrying the bid's ad id and the placement
     * id as source id; on this path the bid is left in place and finishShow is not called. With no
     * bid or another ad type the result is null, which loadAd reports as "no cache source".
     */
    private NoxAd getBiddingBannerAd(String placementId) {
        FirebaseLog.getInstance().trackBiddingShowStart(placementId);

        DspBid bidResponse = DspBidManager.getInstance().getBid(placementId);
        if (null != bidResponse && null != bidResponse.getAd()) {
            if (bidResponse.getAd() instanceof BannerAd) {
                BannerAd bannerAd = (BannerAd) bidResponse.getAd();

                DspBidManager.getInstance().removeBid(placementId);

                AdListenerRegistry.getInstance().finishShow(placementId, AdListenerRegistry.getInstance().getShowIdOf(placementId));
                return bannerAd;
            } else if (bidResponse.getAd() instanceof SDKBidResponseEntity) {
                NoxAd noxAd = new NoxAd();
                noxAd.setAdType(4);
                noxAd.setPlacementId(placementId);
                // The source name is non-empty so the placeholder passes loadAd's network name
                // check.
                noxAd.setNetworkSourceName("Telnono");
                noxAd.setSourceId(placementId);
                noxAd.setAdId(bidResponse.getAdId());
                return noxAd;
            }

        }

        return null;
    }

    /**
     * load cached ad
     *
     * @return an NoxAd object
     */
    private NoxAd loadCachedAd(String placementId, int size) {
        // The cache is used only when the placement's configured version equals this exact string;
        // any other version, or none, returns null without touching the cache.
        String placementVersion = CrazyCacheConfigManager.getInstance().getAdVersion(placementId);
        if (!TextUtils.isEmpty(placementVersion) && "2.0.0".equals(placementVersion)) {
            //Pull one from cache
            NoxAd noxAd = AdCacheManager.getInstance().getCachedAd(placementId, size);
            if (noxAd != null) {
                String adId = noxAd.getAdId();
                // A cached ad whose id matches an ad already in adList only skips the show-start
                // event below; it is still returned and shown.
                boolean hasUsed = false;
                for (int i = 0; i < adList.size(); i++) {
                    NoxAd serverAd = adList.get(i);
                    if (serverAd != null) {
                        if (TextUtils.equals(adId, serverAd.getAdId())) {
                            hasUsed = true;
                        }
                    }
                }
                if (!hasUsed) {
                    String sourceId = "";
                    String appId = "";
                    String adPlatformName = "";
                    String cachedAdId = "";
                    if (noxAd instanceof NativeAd) {
                        NativeAd nativeAd = (NativeAd) noxAd;
                        sourceId = nativeAd.getSourceId();
                        appId = nativeAd.getAppId();
                        adPlatformName = nativeAd.getNetworkSourceName();
                        cachedAdId = nativeAd.getAdId();
                    } else if (noxAd instanceof BannerAd) {
                        BannerAd bannerAd = (BannerAd) noxAd;
                        sourceId = bannerAd.getSourceId();
                        appId = bannerAd.getAppId();
                        adPlatformName = bannerAd.getNetworkSourceName();
                        cachedAdId = bannerAd.getAdId();
                    } else {
                        AdListenerRegistry.getInstance().finishShow(placementId, AdListenerRegistry.getInstance().getShowIdOf(placementId));
                        return noxAd;
                    }
                    // The count is read after getCachedAd pulled this ad from the cache.
                    int adCount = AdCacheManager.getInstance().getCacheCount(placementId);
                    FirebaseLog.getInstance().trackSDKShowStartEvent(placementId, sourceId, appId, adPlatformName, adCount, cachedAdId);
                }
            }
            // The show is finished even when the cache returned null, so a failed pull still
            // closes the registry's show.
            AdListenerRegistry.getInstance().finishShow(placementId, AdListenerRegistry.getInstance().getShowIdOf(placementId));
            return noxAd;
        }
        return null;
    }

    /**
     * Added after the ad view, so it draws over the ad at the left edge; any exception while
     * building it is printed and the ad still shows without a flag.
     */
    private void addFlagImage() {
        try {
            if (adFlagHidden) return;
            ImageView flag = new ImageView(getContext());
            flag.setBackground(getResources().getDrawable(R.drawable.ad_oblique_flag_img));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_LEFT);
            this.addView(flag, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the error under the event of the current mode, with code and message joined as text:
     * code -1 and "adapter error" give "-1adapter error". Offline fallback and local offline send
     * nothing, and third-party mediation sends only for a special mediation branch. Any exception,
     * including a null currentAd, is caught and printed.
     */
    private void trackShowError(int code, String message) {
        try {
            String placementId = currentAd.getPlacementId();
            String sourceId = currentAd.getSourceId();
            String appId = currentAd.getAppId();
            String adPlatformName = currentAd.getNetworkSourceName();
            String adId = currentAd.getAdId();
            if (dspMode) {
                FirebaseLog.getInstance().trackBiddingShowError(placementId, sourceId, code + message);
            } else if (thirdMediationMode) {
                if (ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(placementId)) {
                    FirebaseLog.getInstance().trackRCThirdMediationShowError(placementId, sourceId, code + message, adId);
                }
            } else if (offlineMode) {
                FirebaseLog.getInstance().trackOfflineShowError(placementId, code + message);
            } else if (offlineFallback || localOfflineMode) {

            } else {
                FirebaseLog.getInstance().trackSDKShowErrorEvent(placementId, sourceId, appId, adPlatformName, code + message, adId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the refresh timer first. The adapter, views and listeners are released only when
     * source name, ad id and placement id are all non-empty; otherwise the views stay in place.
     */
    private void releaseAd(NoxAd serverAd) {
        cancelAutoRefresh();
        if (null != serverAd) {
            String networkSourceName = serverAd.getNetworkSourceName();
            String adId = serverAd.getAdId();
            String placementId = serverAd.getPlacementId();
            if (!TextUtils.isEmpty(networkSourceName)
                    && !TextUtils.isEmpty(adId)
                    && !TextUtils.isEmpty(placementId)) {
                //Pull an available Adapter matched current server ad
                AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(networkSourceName);
                if (null != adapter) {
                    //Destroy Native and Banner Ads individually
                    try {
                        // Each destroy call is guarded separately, so an exception from one,
                        // including a cast that does not match the ad's type, does not skip the
                        // other.
                        adapter.destroyAdapterNativeAd((NativeAd) serverAd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        adapter.destroyAdapterBannerAd((BannerAd) serverAd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The mode flags are already reset when a new show releases the old ad, so the
                    // child itself tells whether a web ad (DSP, offline) is shown. The web view is
                    // stopped and its clients are cleared before destroy.
                    if (this.getChildAt(0) instanceof NoxWebView) {
                        dspBid = null;
                        NoxWebView webView = (NoxWebView) this.getChildAt(0);
                        if (null != webView) {
                            webView.stopLoading();
                            webView.setWebViewClient(null);
                            webView.setWebChromeClient(null);
                            webView.destroy();
                        }
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                // Removes every child, including the flag image and any native view.
                removeAllViews();
                // Drops the listeners registered under this placement, including the one
                // showBannerAdapterAd registered; the native listener map is emptied for all ad
                // ids, not only this ad's.
                Telnono.getInstance().removeBannerShowListener(placementId);
                Telnono.getInstance().removeTemplateNativeListener(placementId);
                nativeListeners.clear();
                AdLogger.log("banner destroy finished.");
            }
        }
    }

    /**
     * 加载指定广告源
     */
    private void loadAd(NoxAd noxAd, int size, OnBannerShowListener listener) {
        // Only the placement id of the passed ad is used; getCurrentNoxAd chooses the real ad and
        // sets the mode flag. Rendering tries the offline page, DSP, local offline, native and
        // banner branches in that order. Each failure is reported to the listener with code -1 and
        // its own message, and any Exception or Error ends in "inner error".
        try {
            if (noxAd != null) {
                // Size -1 is the standard show: all earlier ads are released before a new one is
                // chosen. Any other size keeps earlier ads in adList and schedules no refresh.
                if (-1 == size) {
                    destroyAd();
                }
                String placementId = "";
                currentAd = getCurrentNoxAd(noxAd.getPlacementId(), size);
                if (null == currentAd) {
                    if (listener != null) {
                        listener.onBannerError(-1, "no cache source");
                    }
                    return;
                } else {
                    placementId = currentAd.getPlacementId();
                    // Appended before the id checks below, so even an ad rejected there is
                    // released by the next destroyAd.
                    adList.add(currentAd);
                }
                String adId = currentAd.getAdId();

                if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onBannerError(-1, "no cache source");
                    }
                    return;
                }
                String networkSourceName = currentAd.getNetworkSourceName();
                if (!TextUtils.isEmpty(networkSourceName)) {
                    // The adapter may be null; only the native and banner branches use it, and
                    // both report "adapter error" when it is missing.
                    AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(networkSourceName);
                    // The offline page is shown only when getCurrentNoxAd chose it (offline ad or
                    // offline fallback); an ad of another source is shown by its own branch.
                    if ((offlineMode || offlineFallback) && OfflineAdManager.getInstance().hasOfflineAd(placementId)) {
                        //Offline ad
                        offlineShowing = true;
                        OfflineAdManager.getInstance().showOfflineAd(placementId, this, listener);
                    } else if (dspMode) {
                        offlineShowing = false;
                        //Dsp ad
                        if (null != dspBid) {
                            AdListenerRegistry.getInstance().showDspAd(placementId, dspBid, this, listener);
                        } else {
                            AdListenerRegistry.getInstance().showAd(placementId, this, listener);
                        }
                    } else if (localOfflineMode) {
                        offlineShowing = true;
                        LocalOfflineManager.getInstance().showLocalOffline(placementId, getBannerSize(), this, listener);
                    } else if (currentAd instanceof NativeAd) {
                        offlineShowing = false;
                        //show at NativeView
                        showNativeAdapterAd(listener, adId, adapter);
                    } else if (currentAd instanceof BannerAd) {
                        offlineShowing = false;
                        //show at BannerView
                        showBannerAdapterAd(listener, adapter);
                    } else {
                        if (listener != null) {
                            listener.onBannerError(-1, "adapter error");
                        }
                    }
                    // Runs after any branch above, including the "adapter error" one, as long as
                    // the source name was non-empty; scheduleAutoRefresh itself skips the offline
                    // and third-party modes.
                    if (-1 == size) {
                        scheduleAutoRefresh(placementId, listener);
                    }
                } else {
                    if (listener != null) {
                        listener.onBannerError(-1, "error source type");
                    }
                }
            } else {
                if (listener != null) {
                    listener.onBannerError(-1, "no source");
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onBannerError(-1, "inner error");
            }
        }
    }

    /**
     * The listener is registered under the placement and removed again in releaseAd. A nested
     * NoxBannerView serves as the adapter's container, sized in pixels from the ad's dp size and
     * centered horizontally; the flag image is added after the adapter renders, so it sits on top.
     */
    private void showBannerAdapterAd(OnBannerShowListener listener, AbstractAdapter adapter) {
        //Register banner show listener
        Telnono.getInstance().registerBannerShowListener(currentAd.getPlacementId(), listener);
        if (adapter != null) {
            BannerAd bannerAd = (BannerAd) currentAd;
            AdSize adSize = bannerAd.getAdSize();
            NoxBannerView adapterBannerView = new NoxBannerView(getContext());

            int w = (int) DimensionUtil.dpToPx(getContext(), adSize.getWidth());
            int h = (int) DimensionUtil.dpToPx(getContext(), adSize.getHeight());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Clears the previous ad's views so only this container and the flag remain.
            removeAllViews();
            addView(adapterBannerView, params);

            adapter.showAdapterBannerAd(adapterBannerView, bannerAd, listener);
            addFlagImage();
        } else {
            if (listener != null) {
                listener.onBannerError(-1, "adapter error");
            }
        }
    }

    /**
     * For the one adapter name checked here, a fresh native view of 300 by 250 dp is centered and
     * left unstyled. Otherwise the native view is reused or rebuilt, styled with the non-zero
     * values and given full width. The caller's listener is then wrapped in an
     * OnNativeShowListener keyed by ad id and handed to the adapter.
     */
    private void showNativeAdapterAd(OnBannerShowListener bannerShowListener, String adId, AbstractAdapter adapter) {
        LayoutParams layoutParams;
        if (adapter != null && adapter.getAdapterName() != null && adapter.getAdapterName().equals("AppLovinMediation")) {
            nativeView = new NoxNativeView(getContext());
            int w = (int) DimensionUtil.dpToPx(getContext(), 300);
            int h = (int) DimensionUtil.dpToPx(getContext(), 250);
            layoutParams = new LayoutParams(w, h);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            // A new view is built when none exists or when the native ad uses a non-custom
            // template; a native ad with the custom template keeps the existing view, such as one
            // from setCustomNativeView.
            if (null == nativeView
                    || (null != currentAd
                    && currentAd instanceof NativeAd
                    && ((NativeAd) currentAd).getTemplateType() != NativeAd.NATIVE_TYPE_CUSTOM)) {
                nativeView = new NoxNativeView(getContext());
            }
            // Only called when the flag is hidden, so a reused view keeps whatever flag state it
            // already had.
            if (adFlagHidden) {
                nativeView.hideAdFlag(adFlagHidden);
            }

            //background
            if (0 != backgroundForNative) {
                nativeView.setNativeBackgroundDrawable(backgroundForNative);
            }
            //background color
            if (0 != backgroundColorForNative) {
                nativeView.setNativeBackgoundColor(backgroundColorForNative);
            }
            //headline text color
            if (0 != nativeHeadlineTextColor) {
                nativeView.setNativeTitleColor(nativeHeadlineTextColor);
            }
            //body text color
            if (0 != nativeBodyTextColor) {
                nativeView.setNativeBodyTextColor(nativeBodyTextColor);
            }

            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        removeAllViews();
        addView(nativeView, layoutParams);

        if (adapter != null) {
            // Each template event is forwarded to the banner listener as its banner counterpart. A
            // later show with the same ad id replaces the entry, and releaseAd clears the whole
            // map.
            nativeListeners.put(adId, new OnNativeShowListener() {
                @Override
                public void onTemplateImpression() {
                    if (null != bannerShowListener) {
                        bannerShowListener.onBannerImpression();
                    }
                }

                @Override
                public void onTemplateError(int code, String message) {
                    if (null != bannerShowListener) {
                        bannerShowListener.onBannerError(code, message);
                    }
                }

                @Override
                public void onTemplateClick() {
                    if (null != bannerShowListener) {
                        bannerShowListener.onBannerClick();
                    }
                }
            });
            adapter.showAdapterNativeAd(nativeView, (NativeAd) currentAd, nativeListeners.get(adId));
        } else {
            if (null != bannerShowListener) {
                bannerShowListener.onBannerError(-1, "adapter error");
            }
        }
    }

    /**
     * No timer is set in any offline or third-party mode or when the option is off. The interval
     * is in seconds: 30 gives a one-shot timer of 30000 ms, and its 1000 ms ticks do nothing. When
     * the timer ends while the banner is visible and a source is available, show runs again with
     * size -1, which destroys the current ads and schedules the next timer; otherwise a fresh full
     * interval is scheduled.
     */
    private void scheduleAutoRefresh(String placementId, OnBannerShowListener bannerShowListener) {
        if (thirdMediationMode || offlineMode || offlineFallback || localOfflineMode) {
            AdLogger.log("banner auto refresh is not support for third mediation.");
        } else if (!Telnono.getInstance().getTelnonoOptions().isBannerAutoRefresh()) {
            Log.i("TelnoNoSDK", "banner auto refresh is turned off.");
            AdLogger.log("banner auto refresh is turned off");
        } else {
            boolean isAutoRefresh = Telnono.getInstance().getTelnonoOptions().isBannerAutoRefresh();
            long refreshInterval = Telnono.getInstance().getTelnonoOptions().getBannerAutoRefreshIntervalSec();
            // A zero or negative interval schedules nothing and only logs the values.
            if (isAutoRefresh && refreshInterval > 0) {
                long refreshTime = refreshInterval * 1000;
                AdLogger.log("Banner will refresh after " + refreshTime + "ms.");
                (refreshTimer = new BannerCountDownTimer(refreshTime, 1000, placementId) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (isBannerVisible()) {
                            AdLogger.log("banner is showing , ready to refresh.");
                            if (Telnono.getInstance().hasAvailableAdSource(placementId)) {
                                // The wrapper passed in here is the same object as bannerListener,
                                // so showAd keeps the existing wrapper and does not wrap it again.
                                NoxBannerView.this.show(placementId, bannerShowListener);
                            } else {
                                AdLogger.log("banner is not available , will refresh next chance.");
                                //Set next refresh task if previous refresh N/A.
                                scheduleAutoRefresh(placementId, bannerShowListener);
                            }
                        } else {
                            AdLogger.log("banner is hidden , will refresh next chance.");
                            //Set next refresh task if current is hidden.
                            scheduleAutoRefresh(placementId, bannerShowListener);
                        }
                    }
                }).start();
            } else {
                AdLogger.log("banner auto refresh not support isAutoRefresh:" + isAutoRefresh + ",refreshInterval:" + refreshInterval);
            }
        }
    }

    /**
     * Builds a placeholder ad for offline display and sends the offline show-start event for that
     * id. For local offline the caller passes the mapped local placement id, so currentAd, the
     * shown page and all later tracking use that id rather than the requested one.
     */
    private NoxAd createOfflineAd(String pid) {
        NoxAd ad = new NoxAd();
        ad.setAdType(4);
        ad.setPlacementId(pid);
        ad.setNetworkSourceName("Telnono");
        ad.setSourceId(pid);
        // A fixed non-empty id and the "Telnono" source name let this ad pass loadAd's empty id
        // and network name checks.
        ad.setAdId("123");
        FirebaseLog.getInstance().trackOfflineShowStart(pid);
        return ad;
    }

    //Banner auto refresh task.
    private BannerCountDownTimer refreshTimer = null;

    /**
     * refreshTimer is set to null after cancel, so a later call only logs.
     */
    private void cancelAutoRefresh() {
        AdLogger.log("ready to cancel banner auto refresh...");
        if (null != refreshTimer) {
            AdLogger.log("work for pid : " + refreshTimer.getBannerPlacementId() + ",cancel auto refresh");
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Flags are reset before the ad is chosen, so events of the previous ad's mode never apply to
     * the new one. Only Exception is caught here, and the error goes straight to the caller's
     * listener without the wrapper's tracking.
     */
    private void showAd(NoxAd noxAd, int size, OnBannerShowListener bannerShowListener) {
        try {
            //Reset show flags to default
            resetShowState();
            FirebaseLog.getInstance().trackBannerShowStart(noxAd.getPlacementId());
            showId = HashUtil.encode(noxAd.getPlacementId() + System.currentTimeMillis());
            // The wrapper is built for each caller's show, with its listener and placement. An
            // auto refresh passes the wrapper itself back in and keeps it.
            if (null == bannerListener || bannerShowListener != bannerListener) {
                this.bannerListener = new OnBannerShowListener() {
                    @Override
                    public void onBannerImpression() {
                        //Fetch the next TradPlus banner shortly after an impression
                        final String branch = CrazyCacheConfigManager.getInstance().getBranch(noxAd.getPlacementId());
                        // The fetch runs 500 ms later on the main thread and reads the placement
                        // config again at that time; nothing is fetched when no config exists
                        // then.
                        if (branch != null && branch.equals("TradPlus")) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         ConfigRequestTempEntity config = CrazyCacheConfigManager.getInstance().getConfigRequest(noxAd.getPlacementId());
                                                         Log.e("test", "pullBannerAd branch:" + branch);
                                                         if (config != null) {
                                                             ThirdSpecialMediationManagerHelper.getInstance().fetchBanner(config.getPlacementId(), branch,
                                                                     config.getAdSize(), config.getNativeType().intValue(), null);
                                                         }
                                                     }
                                                 }
                                    , 500);
                        }
                        //AD SHOW
                        ConfigRequestTempEntity config = CrazyCacheConfigManager.getInstance().getConfigRequest(noxAd.getPlacementId());
                        if (config != null) {
                            AdSize adSize = AdSize.getAdSize(config.getAdSize().getFixedSize());
                            // A new offline banner of the configured size is requested after an
                            // offline impression, or after any impression when the placement is
                            // set to request offline always.
                            if (offlineShowing || RCConfigManager.getInstance().isRequestOfflineAlways(noxAd.getPlacementId())) {
                                OfflineAdManager.getInstance().requestOfflineAd(OfflineAdManager.OfflineAdType.BANNER, adSize, noxAd.getPlacementId());
                            }
                        }
                        // The view's own tracking runs before the caller's listener is told.
                        onAdImpression();
                        if (null != bannerShowListener) {
                            bannerShowListener.onBannerImpression();
                        }
                    }

                    @Override
                    public void onBannerError(int code, String message) {
                        //Check show error reason
                        trackShowError(code, message);
                        if (null != bannerShowListener) {
                            bannerShowListener.onBannerError(code, message);
                        }
                    }

                    @Override
                    public void onBannerClick() {
                        // Click tracking runs before the caller's listener is told.
                        onAdClicked();
                        if (null != bannerShowListener) {
                            bannerShowListener.onBannerClick();
                        }
                    }
                };
            }
            loadAd(noxAd, size, bannerListener);
        } catch (Exception e) {
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "inner error");
            }
        }
    }

    /**
     * All six conditions must hold: part of the view is on screen in both window and local
     * coordinates, it and its ancestors are shown, its own visibility is VISIBLE, a network is
     * available and no proxy is in use. The refresh timer waits another full interval whenever any
     * one of them fails.
     */
    private boolean isBannerVisible() {
        Rect r = new Rect();
        return this.getGlobalVisibleRect(r)
                && this.getLocalVisibleRect(r)
                && this.isShown()
                && getVisibility() == VISIBLE
                && AdClickOpener.isNetworkAvailable(getContext())
                && !AdClickOpener.isUsingProxy(getContext());
    }

    /**
     * offlineShowing is left as it was; loadAd's branches set it instead, and the impression
     * handler reads it.
     */
    private void resetShowState() {
        this.offlineMode = false;
        this.offlineFallback = false;
        this.dspMode = false;
        this.thirdMediationMode = false;
        this.dspBid = null;
        this.localOfflineMode = false;
    }

    /**
     * Marks the bid as clicked and logs it, then sends the click events of the current mode in the
     * same order of checks as onAdImpression. Offline fallback and local offline get only the bid
     * update. Any exception is caught and printed.
     */
    private void onAdClicked() {
        try {
            if (null != currentAd) {
                String placementId = currentAd.getPlacementId();
                String sourceId = currentAd.getSourceId();
                String appId = currentAd.getAppId();
                String adPlatformName = currentAd.getNetworkSourceName();
                String bidRequestId = currentAd.getBidRequestId();
                String sessionId = currentAd.getSessionId();
                String adId = currentAd.getAdId();

                BidInfo bidInfo = AdListenerRegistry.getInstance().getBidInfo(placementId);
                if (null != bidInfo) {
                    bidInfo.setStatus(3);
                    FirebaseLog.getInstance().trackBidEvent(bidInfo);
                    LogManager.getInstance().logBidInfo(bidInfo);
                }
                if (dspMode) {
                    FirebaseLog.getInstance().adjustTrackClick();
                    FirebaseLog.getInstance().trackBiddingClick(placementId, sourceId);
                } else if (thirdMediationMode) {
                    FirebaseLog.getInstance().adjustTrackClick();
                    if (ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(placementId)) {
                        FirebaseLog.getInstance().trackRCThirdMediationClick(placementId, sourceId, adId);
                    } else {
                        FirebaseLog.getInstance().trackThirdMediationClick(placementId, sourceId);
                    }
                } else if (offlineMode) {
                    boolean isWifi = NetworkStateChecker.isWifi(this.getContext());
                    // The offline click event carries 1 on Wi-Fi and 0 otherwise.
                    FirebaseLog.getInstance().trackOfflineClick(placementId, isWifi ? 1 : 0);
                } else if (offlineFallback || localOfflineMode) {
                } else {
                    FirebaseLog.getInstance().adjustTrackClick();
                    AdStatManager.getInstance().recordClick(placementId, adPlatformName);
                    FirebaseLog.getInstance().trackSDKClickEvent(placementId, sourceId, appId, adPlatformName, adId);
                    MediationActionLog.getInstance().mediationActionLog(3003,
                            AdSource.getAdSourceFlag(adPlatformName), placementId,
                            sourceId, appId, bidRequestId, sessionId);
                    FirebaseLog.getInstance().trackSDKClickNew(placementId, adPlatformName, appId, sourceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the bid and sends the impression events of the current mode. In the default mode the
     * cache count is read at impression time, and showId ties the new-style show event to this
     * show. Nothing is sent when currentAd is null.
     */
    private void onAdImpression() {
        try {
            if (null != currentAd) {
                String sourceId = currentAd.getSourceId();
                String placementId = currentAd.getPlacementId();
                final String adPlatformName = currentAd.getNetworkSourceName();
                String bidRequestId = currentAd.getBidRequestId();
                String sessionId = currentAd.getSessionId();
                String appId = currentAd.getAppId();
                String adId = currentAd.getAdId();

                BidInfo bidInfo = AdListenerRegistry.getInstance().getBidInfo(placementId);
                // Status 2 marks an impression; a click later sets 3.
                if (null != bidInfo) {
                    bidInfo.setStatus(2);
                    FirebaseLog.getInstance().trackBidEvent(bidInfo);
                    LogManager.getInstance().logBidInfo(bidInfo);
                }

                if (dspMode) {
                    FirebaseLog.getInstance().trackBiddingShow(placementId, sourceId);
                } else if (thirdMediationMode) {
                    if (ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(placementId)) {
                        FirebaseLog.getInstance().trackRCThirdMediationShow(placementId, sourceId, adId);
                    } else {
                        FirebaseLog.getInstance().trackThirdMediationShow(placementId, sourceId);
                    }
                } else if (offlineMode) {
                    boolean isWifi = NetworkStateChecker.isWifi(this.getContext());
                    FirebaseLog.getInstance().trackOfflineShow(placementId, isWifi ? 1 : 0);
                } else if (offlineFallback || localOfflineMode) {
                } else {
                    MediationActionLog.getInstance().mediationActionLog(3002,
                            AdSource.getAdSourceFlag(adPlatformName), placementId,
                            sourceId, appId, bidRequestId, sessionId);

                    int cacheCount = AdCacheManager.getInstance().getCacheCount(placementId);
                    FirebaseLog.getInstance().trackSDKShowEvent(placementId, sourceId, appId, adPlatformName, cacheCount, adId);
                    FirebaseLog.getInstance().trackSDKShowNew(placementId, adPlatformName, appId, sourceId, showId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the refresh timer and then removes each non-null ad from adList and releases it.
     * Null entries are skipped and stay in the list. loadAd calls this for every size -1 show;
     * views are removed only for ads that pass releaseAd's id checks.
     */
    public void destroyAd() {
        try {
            LogUtil.debug(NoxBannerView.class.getSimpleName(), "destroy ad");
            cancelAutoRefresh();
            if (adList == null || adList.size() == 0) {

            } else {
                for (int i = 0; i < adList.size(); i++) {
                    NoxAd serverAd = adList.get(i);
                    if (null != serverAd) {
                        adList.remove(serverAd);
                        //The next ad has moved into this index
                        i--;
                        releaseAd(serverAd);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Value set by setAdSize, read for the local offline show; -1 until set.
     */
    public int getBannerSize() {
        return bannerSize;
    }

    public void setAdSize(int size) {
        this.bannerSize = size;
    }

    /**
     * Chooses the ad for a show and sets the matching mode flag as a side effect, so the flags
     * must be cleared first, as showAd does. With an empty bid type the fallback order runs;
     * otherwise the bid type picks the source. Returns null when nothing is found.
     */
    public NoxAd getCurrentNoxAd(String placementId, int size) {
        BidInfo bidInfo = AdListenerRegistry.getInstance().getBidInfoForShow(placementId);
        String adPlatformName = bidInfo.getBidType();
        if (TextUtils.isEmpty(adPlatformName)) {
            NoxAd serverAd;

            // Starts as the empty bid type and becomes the network name recorded in the bid info
            // below.
            String platformName = adPlatformName;
            if (RCConfigManager.getInstance().isNativeShowOnBannerPlacement(placementId)) {
                serverAd = ThirdSpecialMediationManagerHelper.getInstance().pullWinnerInBannerAndNative(placementId);
            } else {
                serverAd = ThirdSpecialMediationManagerHelper.getInstance().pullBannerAd(placementId);
            }

            if (null != serverAd) {
                thirdMediationMode = true;
                platformName = serverAd.getNetworkSourceName();
            } else {
                // The offline count is read once, before the cache is tried. Both offline paths
                // require fewer than five prior counts: a count of 4 allows one more and raises it
                // to 5, and a count of 5 blocks both.
                int offlineAdCount = OfflineAdCounter.getInstance().getOfflineCount(getContext(), placementId);
                //If there a native/banner local ad?
                serverAd = loadCachedAd(placementId, size);
                if (null != serverAd) {
                    // A cached ad is logged against the "Telnono" network name.
                    platformName = "Telnono";
                } else if (OfflineFallbackManager.getInstance().hasFallback(placementId)) {
                    offlineFallback = true;
                    serverAd = OfflineFallbackManager.getInstance().getFallbackAd(placementId);
                    return serverAd;
                } else {
                    //If there a native/banner offline ad?
                    if (OfflineAdManager.getInstance().hasOfflineAd(placementId) && offlineAdCount < 5) {
                        offlineMode = true;
                        OfflineAdCounter.getInstance().setOfflineCount(getContext(), placementId, offlineAdCount + 1);
                        serverAd = createOfflineAd(placementId);
                        return serverAd;
                    } else {
                        //check local offline ad of banner
                        if (RCConfigManager.getInstance().isLocalOfflineAdEnable(placementId) && offlineAdCount < 5) {
                            try {
                                // The count rises before the config is checked, so an attempt that
                                // ends with a size other than 300 by 250 still uses up one count.
                                // An exception while reading the config is caught, and the method
                                // goes on with a null ad.
                                OfflineAdCounter.getInstance().setOfflineCount(getContext(), placementId, offlineAdCount + 1);
                                ConfigRequestTempEntity config = CrazyCacheConfigManager.getInstance().getConfigRequest(placementId);
                                // Only the 300 by 250 fixed size gets a local offline ad; any
                                // other size falls through with a null ad.
                                if (config.getAdSize().getFixedSize() == AdSize.FIXED_SIZE_300_250) {//banner bigger size
                                    localOfflineMode = true;
                                    serverAd = createOfflineAd(RCConfigManager.getInstance().getLocalOfflinePid(placementId));
                                    return serverAd;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                offlineMode = false;
            }
            // Records a mediation source name, the cache name, or an empty name when nothing was
            // found, then finishes the show, so a null result also closes it.
            bidInfo.setNetworkName(platformName);
            FirebaseLog.getInstance().trackBidEvent(bidInfo);
            LogManager.getInstance().logBidInfo(bidInfo);
            AdListenerRegistry.getInstance().finishShow(placementId, AdListenerRegistry.getInstance().getShowIdOf(placementId));
            return serverAd;
        } else {
            // With a bid type, the bid info is logged before the source is pulled.
            FirebaseLog.getInstance().trackBidEvent(bidInfo);
            LogManager.getInstance().logBidInfo(bidInfo);
            NoxAd serverAd;
            // loadCachedAd finishes the show itself, so this path returns directly.
            if ("Telnono".equals(adPlatformName)) {
                return loadCachedAd(placementId, size);
            } else if ("TelnonoDsp".equals(adPlatformName)) {
                dspMode = true;

                // dspBid stays null when the bid object is not a DspBid; loadAd then shows through
                // showAd instead of showDspAd.
                if (bidInfo.getBidObject() instanceof DspBid) {
                    dspBid = (DspBid) bidInfo.getBidObject();
                }
                return getBiddingBannerAd(placementId);
            } else {
                // Any bid type other than the two checked above is handled as third-party
                // mediation.
                thirdMediationMode = true;

                if (RCConfigManager.getInstance().isNativeShowOnBannerPlacement(placementId)) {
                    serverAd = ThirdSpecialMediationManagerHelper.getInstance().pullWinnerInBannerAndNative(placementId);
                } else {
                    serverAd = ThirdSpecialMediationManagerHelper.getInstance().pullBannerAd(placementId);
                }
            }
            AdListenerRegistry.getInstance().finishShow(placementId, AdListenerRegistry.getInstance().getShowIdOf(placementId));
            return serverAd;
        }
    }

    /**
     * Null before the first show and after a show where no source was found.
     */
    public NoxAd getNoxAd() {
        return currentAd;
    }

    /**
     * Takes effect at the next show, for both the banner flag image and the native view.
     */
    public void hideAdFlag(boolean adFlagHidden) {
        this.adFlagHidden = adFlagHidden;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The detached flag is set only when this view's context is an Activity.
        if (getContext() instanceof Activity) {
            OfflineAdCounter.getInstance().setDetached(true);
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        // When the view becomes visible in the aggregate, a local offline ad notifies its manager,
        // and an offline ad reloads its page in the first child; both use the current ad's
        // placement id.
        super.onVisibilityAggregated(isVisible);
        Log.e("NoxBannerView", "onVisibilityAggregated:" + isVisible);
        if (isVisible) {
            if (localOfflineMode) {
                LocalOfflineManager.getInstance().onLocalVisible(getContext(), currentAd.getPlacementId());
            } else if (offlineMode) {
                NoxWebView webView = (NoxWebView) getChildAt(0);
                if (null != webView) {
                    webView.loadOffline(getContext(), currentAd.getPlacementId());
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Runs the same steps as onVisibilityAggregated whenever the changed view, which may be
        // this view or an ancestor, becomes VISIBLE.
        super.onVisibilityChanged(changedView, visibility);
        Log.e("NoxBannerView", "onVisibilityChanged:" + visibility);
        if (visibility == VISIBLE) {
            if (localOfflineMode) {
                LocalOfflineManager.getInstance().onLocalVisible(getContext(), currentAd.getPlacementId());
            } else if (offlineMode) {
                NoxWebView webView = (NoxWebView) getChildAt(0);
                if (null != webView) {
                    webView.loadOffline(getContext(), currentAd.getPlacementId());
                }
            }
        }
    }

    public void setBackgroundForNative(int backgroundForNative) {
        // Applied at the next native show only; zero leaves the native view's default.
        this.backgroundForNative = backgroundForNative;
    }

    public void setBackgroundColorForNative(int backgroundColorForNative) {
        // Applied at the next native show only; zero leaves the native view's default.
        this.backgroundColorForNative = backgroundColorForNative;
    }

    public void setNativeHeadlineTextColor(int nativeHeadlineTextColor) {
        // Applied at the next native show only; zero leaves the native view's default.
        this.nativeHeadlineTextColor = nativeHeadlineTextColor;
    }

    public void setNativeBodyTextColor(int nativeBodyTextColor) {
        // Applied at the next native show only; zero leaves the native view's default.
        this.nativeBodyTextColor = nativeBodyTextColor;
    }

    public void setCustomNativeView(CustomNoxNativeView nativeView) {
        // The view is kept only while the native ads shown use the custom template type; any other
        // type replaces it.
        this.nativeView = nativeView;
    }

    public void show(AiadBanner aiadBanner, OnBannerShowListener listener) {
        // Passes the banner object itself as the ad with size -1; unlike the string overloads, its
        // placement id is not mapped through getRealSSPPlacementId.
        showAd(aiadBanner, -1, listener);
    }

    public void show(String placementId, int size, OnBannerShowListener listener) {
        // The placement id is mapped first. A size other than -1 is passed to the cache pull,
        // skips releasing earlier ads and schedules no refresh.
        placementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);

        NoxAd noxAd = new NoxAd();
        noxAd.setPlacementId(placementId);
        showAd(noxAd, size, listener);
    }

    public void show(String placementId, OnBannerShowListener listener) {
        // The standard show: the mapped placement id with size -1, so earlier ads are released and
        // the auto refresh is scheduled.
        placementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);

        NoxAd noxAd = new NoxAd();
        noxAd.setPlacementId(placementId);
        showAd(noxAd, -1, listener);
    }

    /**
     * One-shot timer that stores its placement id for the cancel log; its own callbacks do
     * nothing, and scheduleAutoRefresh supplies the refresh work.
     */
    public static class BannerCountDownTimer extends CountDownTimer {
        private String placementId;

        public BannerCountDownTimer(long millisInFuture, long countDownInterval, String placementId) {
            super(millisInFuture, countDownInterval);
            this.placementId = placementId;
        }

        public String getBannerPlacementId() {
            return placementId;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Banner and Native blend ad listener
     */
    public static class BlendNativeShowListener implements OnNativeShowListener {
        private WeakReference<OnBannerShowListener> weakBannerShowListener = null;

        public BlendNativeShowListener(OnBannerShowListener listener) {
            weakBannerShowListener = new WeakReference<OnBannerShowListener>(listener);
        }


        @Override
        public void onTemplateImpression() {
            if (weakBannerShowListener.get() != null) {
                weakBannerShowListener.get().onBannerImpression();
            }
        }

        @Override
        public void onTemplateError(int code, String message) {
            if (weakBannerShowListener.get() != null) {
                weakBannerShowListener.get().onBannerError(code, message);
            }
        }

        @Override
        public void onTemplateClick() {
            if (weakBannerShowListener.get() != null) {
                weakBannerShowListener.get().onBannerClick();
            }
        }
    }
}
