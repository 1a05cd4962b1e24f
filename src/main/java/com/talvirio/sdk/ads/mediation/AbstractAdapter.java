/*
 * Base class for ad-network adapters. A subclass adds an ad format by also implementing one of
 * seven Mediation*Ad interfaces; the load, show, availability and destroy entry points here test
 * for that interface, cast this to it and call into it. Each load wraps the caller's listener so
 * that network data is turned into an SDK ad object (for banners, merged into one built
 * beforehand) carrying placement, session, source, id and revenue fields. Each show wraps the
 * listener again to log events, to raise and lower a shared full-screen flag for full-screen
 * formats, and to report revenue either through a paid-event listener or, when none was set, on
 * impression. Instance state covers the init flags, per-ad load moments used for expiry, and
 * banner bookkeeping keyed by ad id and by placement id.
 */
package com.talvirio.sdk.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.AdRevenueTracker;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.NoxMediaListener;
import com.talvirio.sdk.ads.listener.OnAdPaidListener;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnConsentShowListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnNativeTemplateStateListener;
import com.talvirio.sdk.ads.listener.OnPrivacyInitListener;
import com.talvirio.sdk.ads.listener.OnRewardedInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.base.MediationAppOpenAd;
import com.talvirio.sdk.ads.mediation.base.MediationAudioAd;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationNativeAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxMediaView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.openads.AppOpenAdsManager;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.internal.util.RequestSerializer;
import com.talvirio.sdk.common.utils.HashUtil;
import com.talvirio.sdk.util.time.TimeUtil;
import com.talvirio.sdk.entity.AdRevenueEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedInterstititalShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.talvirio.sdk.logging.AdLogger;
import com.talvirio.sdk.rcconfig.RCConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractAdapter {

    private static final String TAG = "[AbstractAdapter] ";

    /**
     * Per-key listener registries for subclasses to read. In this class only templateListeners is
     * written, through registerNativeStateListener; the other two maps are only declared here.
     */
    protected Map<String, OnNativeTemplateStateListener> templateListeners = new HashMap<>();
    protected Map<String, OnAdapterVideoShowListener> videoShowListeners = new HashMap<>();
    protected Map<String, OnInterstitialShowListener> interstitialShowListeners = new HashMap<>();
    /**
     * Assigned only in initAdapter, never in initAdapterForResult. Until initAdapter has run,
     * getNoxContext returns null and getBaseRequestString throws when it dereferences this field.
     */
    private BaseContext noxContext;
    /**
     * isInit is raised before init runs in initAdapter and after a success callback in
     * initAdapterForResult. isIniting is true only while an initAdapterForResult call waits for
     * its callback, and makes later callers get onInitFailed at once instead of starting a second
     * attempt.
     */
    private boolean isDebug = false;
    private boolean isInit = false;
    private boolean isIniting = false;
    private String adapterName;
    /**
     * Replaced on every initAdapter call, including calls where init itself is skipped because the
     * adapter is already initialized.
     */
    protected OnVideoPlacementAvailableListener availableListener;
    /**
     * Load moments by ad id, written in load-success callbacks and read by isAdExpired. The
     * interstitial map is filled by loadAdapterInterstitialAd; the rewarded map is filled by both
     * loadAdapterRewardedVideo and loadAdapterRewardedInterstitial.
     */
    protected Map<String, Long> interstitialLoadedMomentMap = new HashMap<>();
    protected Map<String, Long> rewardedLoadedMomentMap = new HashMap<>();
    protected Map<String, Long> rewardedInterstitialMomentMap = new HashMap<>();

    /**
     * tempBannerMap holds each banner by ad id from load start until destroyAdapterBannerAd, so a
     * subclass can turn the id it was handed back into the SDK object with getTempBannerAd.
     * showingBannerMap holds at most one banner per placement id: the last one passed to
     * showAdapterBannerAd, read by the load listener's impression callback.
     */
    private Map<String, BannerAd> tempBannerMap = new HashMap<>();
    private Map<String, BannerAd> showingBannerMap = new HashMap<>();

    /**
     * The name is stored as given. getSourceName derives the network source name from it, and that
     * derived name decides whether setAdPaidListener attaches a paid listener to an ad.
     */
    public AbstractAdapter(String adapterName) {
        this.adapterName = adapterName;
    }

    /**
     * Called from destroyAdapterBannerAd so that the load listener's impression callback no longer
     * finds a banner for this placement afterwards.
     */
    private void clearShowingBanner(String placementId) {
        showingBannerMap.remove(placementId);
    }

    /**
     * Overlays network revenue and attribution onto the banner that loadAdapterBannerAd built
     * before loading, so the same object, with its paid listener, is the one handed to the caller.
     * Unlike createNoxBannerAd, no fallbacks run afterwards, so a null real source name or id from
     * the network replaces the values filled in at load start. A null source ad leaves the banner
     * untouched.
     */
    private void fillNoxBannerAd(BannerAd bannerAd, BannerAd sourceAd) {

        if (sourceAd != null) {
            // The network figure is divided by 1000, as in the create methods: a source revenue of
            // 2.5 is stored as 0.0025.
            bannerAd.setRevenue(sourceAd.getRevenue() / 1000.0d);
            bannerAd.setAdFormat(sourceAd.getAdFormat());
            bannerAd.setRealSourceName(sourceAd.getRealSourceName());
            bannerAd.setRealSourceId(sourceAd.getRealSourceId());
        }

    }

    /**
     * Resolves the application label through its string resource id from the package info. When
     * the manifest label is a literal string rather than a resource, labelRes is 0 and the
     * resource lookup throws; that and any other failure is printed and the method returns null.
     * Being static and synchronized, calls from every adapter instance serialize on the class
     * lock.
     */
    protected static synchronized String getAppName(Context context){
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            // labelRes is the resource id of the label, not the label text itself, so it still has
            // to be resolved through the resources below.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Casts this to the format interface. Every caller tests the matching isXSupport first, so the
     * cast normally succeeds; if it does fail, the ClassCastException is logged and null is
     * returned, and each caller treats null the same as an unsupported format.
     */
    private MediationAppOpenAd getAppOpenAdAgent() {
        try {
            return (MediationAppOpenAd) this;
        } catch (Exception classCastException) {
            Log.w(TAG, "class cast error:" + classCastException.toString());
        }
        return null;
    }

    private MediationAudioAd getAudioAdAgent() {
        try {
            return (MediationAudioAd) this;
        } catch (Exception classCastException) {
            Log.w(TAG, "class cast error:" + classCastException.toString());
        }
        return null;
    }

    private MediationBannerAd getBannerAgent() {
        try {
            return (MediationBannerAd) this;
        } catch (Exception classCastException) {
            Log.w(TAG, "class cast error:" + classCastException.toString());
        }
        return null;
    }

    private MediationInterstitialAd getInterstitialAgent() {
        try {
            return (MediationInterstitialAd) this;
        } catch (Exception classCastException) {
            Log.w(TAG, "class cast error:" + classCastException.toString());
        }
        return null;
    }

    private MediationNativeAd getNativeAgent() {
        try {
            return (MediationNativeAd) this;
        } catch (Exception classCastException) {
            Log.w(TAG, "class cast error:" + classCastException.toString());
        }
        return null;
    }

    private MediationRewardedVideoAd getRewardAgent() {
        try {
            return (MediationRewardedVideoAd) this;
        } catch (Exception classCastException) {
            Log.w(TAG, "class cast error:" + classCastException.toString());
        }
        return null;
    }

    /**
     * Same pattern as the other casts, but a failure here is logged at error level and its stack
     * trace printed.
     */
    private MediationRewardedInterstitialAd getRewardedInterstitialAgent() {
        try {
            return (MediationRewardedInterstitialAd) this;
        } catch (Exception e) {
            Log.e(TAG, "class case error");
            e.printStackTrace();
        }
        return null;
    }

    private BannerAd getShowingBanner(String placementId) {
        if (showingBannerMap.containsKey(placementId)) {
            return showingBannerMap.get(placementId);
        }
        return null;
    }

    /**
     * Removes every occurrence of "Adapter" from the adapter name and trims the rest: "FooAdapter"
     * gives "Foo", and " Foo Adapter " gives "Foo". A null name gives null. The result becomes
     * both the network source name and the source type on every ad built here, and is the value
     * setAdPaidListener compares against its fixed list.
     */
    private String getSourceName() {
        try {
            if (adapterName == null) {
                return null;
            }
            return adapterName.replace("Adapter", "").trim();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return adapterName;
    }

    /**
     * These instanceof tests gate every public operation on a format; unlike the casts above they
     * cannot throw.
     */
    private boolean isAppOpenAdSupport() {
        return this instanceof MediationAppOpenAd;
    }

    private boolean isAudioAdSupport() {
        return this instanceof MediationAudioAd;
    }

    private boolean isBannerSupport() {
        return this instanceof MediationBannerAd;
    }

    private boolean isInterstitialSupport() {
        return this instanceof MediationInterstitialAd;
    }

    private boolean isNativeSupport() {
        return this instanceof MediationNativeAd;
    }

    private boolean isRewardedInterstitialSupport() {
        return this instanceof MediationRewardedInterstitialAd;
    }

    private boolean isRewardedVideoSupport() {
        return this instanceof MediationRewardedVideoAd;
    }

    /**
     * Replaces any earlier banner for the same placement, so only the most recently shown banner
     * is reported by the load listener's impression callback.
     */
    private void recordShowingBanner(String placementId, BannerAd bannerAd) {
        showingBannerMap.put(placementId, bannerAd);
    }

    private void removeTempBannerAd(String adId) {
        tempBannerMap.remove(adId);
    }

    // Only networks that report paid events get a listener; the others report revenue on impression.
    private void setAdPaidListener(final NoxAd noxAd) {
        // The comparison is on the network source name, which is the adapter name with "Adapter"
        // removed, so that reduced name must equal one of these five strings exactly. A null
        // source name matches none of them and the method returns without attaching anything.
        if (!"AdMobMediation".equals(noxAd.getNetworkSourceName()) && !"MoPubMediation".equals(noxAd.getNetworkSourceName()) && !"IronSourceMediation".equals(noxAd.getNetworkSourceName()) && !"AppLovinMediation".equals(noxAd.getNetworkSourceName()) && !"TradPlusMediation".equals(noxAd.getNetworkSourceName())) {
            return;
        }
        // Each paid event copies the event's data onto the ad and then reports it. Every
        // impression handler here reports only when getAdPaidListener() is null, so an ad given
        // this listener is reported from paid events rather than from impressions.
        noxAd.setAdPaidListener(new OnAdPaidListener() {
            @Override
            public void onPaid(AdRevenueEntity adRevenueEntity) {
                syncAdData(noxAd, adRevenueEntity);
                AdRevenueTracker.getInstance().reportRevenue(noxAd);
            }
        });
    }

    /**
     * Keyed by the generated ad id; in this class the entry is removed only by
     * destroyAdapterBannerAd.
     */
    private void setTempBannerAd(String adId, BannerAd bannerAd) {
        tempBannerMap.put(adId, bannerAd);
    }

    /**
     * Writes a paid event's values onto the ad before it is reported. A null event leaves the ad
     * untouched. Revenue is taken as the event reports it, with no division by 1000, unlike the
     * create methods' handling of a source ad's revenue.
     */
    private void syncAdData(NoxAd noxAd, AdRevenueEntity adRevenueEntity) {
        if (adRevenueEntity == null) {
            return;
        }
        // Currency is replaced only by a non-empty value, so an event without one keeps the ad's
        // earlier currency.
        if (!TextUtils.isEmpty(adRevenueEntity.getCurrency())) {
            noxAd.setCurrency(adRevenueEntity.getCurrency());
        }
        try {
            noxAd.setRevenue(adRevenueEntity.getRevenue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Format, precision type, network and network id are overwritten unconditionally, so a
        // null in the event clears the value the create methods filled in.
        noxAd.setAdFormat(adRevenueEntity.getFormat());
        noxAd.setPrecisionType(adRevenueEntity.getPrecisionType());
        noxAd.setRealSourceName(adRevenueEntity.getNetwork());
        noxAd.setRealSourceId(adRevenueEntity.getNetworkId());
    }

    /**
     * Builds the revenue event a subclass hands to the paid listener, copying the placement id and
     * source id from the ad. The ad's type must be set, because its Integer value is unboxed when
     * choosing the format.
     */
    protected AdRevenueEntity createAdRevenueEntity(NoxAd noxAd, String revenue, String currency, String precisionType, String network, String networkId) {
        double parsedRevenue;
        AdRevenueEntity adRevenueEntity = new AdRevenueEntity();
        adRevenueEntity.setPlacementId(noxAd.getPlacementId());
        try {
            // Revenue text is parsed and clamped at zero: "-0.3" stores 0.0 and "0.0042" stores
            // 0.0042, while null, empty or unparsable text leaves the entity's revenue unset, the
            // parse exception being printed and ignored.
            if (!TextUtils.isEmpty(revenue)) {
                parsedRevenue = Double.parseDouble(revenue);
                if (parsedRevenue < 0.0d) {
                    parsedRevenue = 0.0d;
                }
                adRevenueEntity.setRevenue(parsedRevenue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Maps the ad type to a format name: 4 BANNER, 5 INTER, 2 NATIVE, 3 REWARD, 6 AUDIO, 7
        // APPOPEN. Any other type, including 9 which the rewarded interstitial availability check
        // uses, gets an empty string.
        adRevenueEntity.setFormat(noxAd.getAdType().intValue() == 4 ? "BANNER" : noxAd.getAdType().intValue() == 5 ? "INTER" : noxAd.getAdType().intValue() == 2 ? "NATIVE" : noxAd.getAdType().intValue() == 3 ? "REWARD" : noxAd.getAdType().intValue() == 6 ? "AUDIO" : noxAd.getAdType().intValue() == 7 ? "APPOPEN" : "");
        adRevenueEntity.setCurrency(currency);
        adRevenueEntity.setPrecisionType(precisionType);
        adRevenueEntity.setSourceId(noxAd.getSourceId());
        adRevenueEntity.setNetwork(network);
        adRevenueEntity.setNetworkId(networkId);
        return adRevenueEntity;
    }

    /**
     * Builds the SDK ad in layers: placement fields first, then adapter and ad-unit fields, then
     * revenue and attribution from the network's own ad when one is given, and finally fallbacks
     * for whatever is still missing. A null placementEntity or adUnitEntity simply leaves those
     * fields unset. The other create methods follow the same layering, differing only in the type
     * built, extra fields and default format.
     */
    protected final AppOpenAd createNoxAppOpenAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, AppOpenAd sourceAd) {
        AppOpenAd appOpenAd = new AppOpenAd();
        appOpenAd.setAdId(adId);
        if (placementEntity != null) {
            appOpenAd.setPlacementId(placementEntity.getPlacementId());
            appOpenAd.setBidRequestId(placementEntity.getBidRequestId());
            appOpenAd.setSessionId(placementEntity.getConfigSessionId());
            appOpenAd.setAdType(placementEntity.getAdType());
        }
        if (adUnitEntity != null) {
            appOpenAd.setNetworkSourceName(getSourceName());
            appOpenAd.setSourceType(getSourceName());
            appOpenAd.setAppId(adUnitEntity.getNetworkAppId());
            appOpenAd.setSourceId(adUnitEntity.getSourceId());
            appOpenAd.setCpm(adUnitEntity.getCpm());
        }
        if (sourceAd != null) {
            // Source revenue is divided by 1000. createTempAd multiplies by 1000, so a revenue of
            // 0.002 handed to createTempAd comes back here as 0.002.
            appOpenAd.setRevenue(sourceAd.getRevenue() / 1000.0d);
            appOpenAd.setAdFormat(sourceAd.getAdFormat());
            appOpenAd.setRealSourceName(sourceAd.getRealSourceName());
            appOpenAd.setRealSourceId(sourceAd.getRealSourceId());
        }
        // These fallbacks run after the source copy, so they also cover a source ad whose real
        // source name or id is null; with no ad unit both stay null.
        if (appOpenAd.getRealSourceName() == null) {
            appOpenAd.setRealSourceName(appOpenAd.getNetworkSourceName());
        }
        if (appOpenAd.getRealSourceId() == null) {
            appOpenAd.setRealSourceId(appOpenAd.getSourceId());
        }
        // No reported revenue: fall back to the configured CPM
        if (appOpenAd.getRevenue() < 0.0d) {
            // The CPM quotient passes through a string. When it is a float, a CPM of 5 gives
            // 0.005f, which parses to the double 0.005 rather than the widened binary value
            // 0.004999999888241291.
            appOpenAd.setRevenue(Double.valueOf("" + appOpenAd.getCpm() / 1000.0F));
        }
        // Default format when the source ad gave none; the other builders default to AUDIO,
        // BANNER, INTER, NATIVE, REWARDED_INTERSTITIAL and REWARDED.
        if (TextUtils.isEmpty(appOpenAd.getAdFormat())) {
            appOpenAd.setAdFormat("APPOPEN");
        }
        return appOpenAd;
    }

    /**
     * Same layering as the app-open builder, with a creation time stamped before anything else is
     * filled in.
     */
    protected final AudioAd createNoxAudioAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, AudioAd sourceAd) {
        AudioAd audioAd = new AudioAd();
        audioAd.setCreateTime(System.currentTimeMillis());
        audioAd.setAdId(adId);
        if (placementEntity != null) {
            audioAd.setPlacementId(placementEntity.getPlacementId());
            audioAd.setBidRequestId(placementEntity.getBidRequestId());
            audioAd.setSessionId(placementEntity.getConfigSessionId());
            audioAd.setAdType(placementEntity.getAdType());
        }
        if (adUnitEntity != null) {
            audioAd.setNetworkSourceName(getSourceName());
            audioAd.setSourceType(getSourceName());
            audioAd.setAppId(adUnitEntity.getNetworkAppId());
            audioAd.setSourceId(adUnitEntity.getSourceId());
            audioAd.setCpm(adUnitEntity.getCpm());
        }
        if (sourceAd != null) {
            audioAd.setRevenue(sourceAd.getRevenue() / 1000.0d);
            audioAd.setAdFormat(sourceAd.getAdFormat());
            audioAd.setRealSourceName(sourceAd.getRealSourceName());
            audioAd.setRealSourceId(sourceAd.getRealSourceId());
        }
        if (audioAd.getRealSourceName() == null) {
            audioAd.setRealSourceName(audioAd.getNetworkSourceName());
        }
        if (audioAd.getRealSourceId() == null) {
            audioAd.setRealSourceId(audioAd.getSourceId());
        }
        if (audioAd.getRevenue() < 0.0d) {
            audioAd.setRevenue(Double.valueOf("" + audioAd.getCpm() / 1000.0F));
        }
        if (TextUtils.isEmpty(audioAd.getAdFormat())) {
            audioAd.setAdFormat("AUDIO");
        }
        return audioAd;
    }

    /**
     * loadAdapterBannerAd calls this with no source ad, so the banner starts with the adapter's
     * own name and source id as attribution and, if its revenue is below zero, CPM-based revenue;
     * fillNoxBannerAd later overlays the network's data on the same object.
     */
    protected final BannerAd createNoxBannerAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, BannerAd sourceAd) {
        BannerAd bannerAd = new BannerAd();
        bannerAd.setCreateTime(System.currentTimeMillis());
        bannerAd.setAdId(adId);
        if (placementEntity != null) {
            bannerAd.setPlacementId(placementEntity.getPlacementId());
            bannerAd.setBidRequestId(placementEntity.getBidRequestId());
            bannerAd.setSessionId(placementEntity.getConfigSessionId());
            bannerAd.setAdType(placementEntity.getAdType());
        }
        if (adUnitEntity != null) {
            bannerAd.setNetworkSourceName(getSourceName());
            bannerAd.setSourceType(getSourceName());
            bannerAd.setAppId(adUnitEntity.getNetworkAppId());
            bannerAd.setSourceId(adUnitEntity.getSourceId());
            bannerAd.setCpm(adUnitEntity.getCpm());
        }
        if (sourceAd != null) {
            bannerAd.setRevenue(sourceAd.getRevenue() / 1000.0d);
            bannerAd.setAdFormat(sourceAd.getAdFormat());
            bannerAd.setRealSourceName(sourceAd.getRealSourceName());
            bannerAd.setRealSourceId(sourceAd.getRealSourceId());
        }
        if (bannerAd.getRealSourceName() == null) {
            bannerAd.setRealSourceName(bannerAd.getNetworkSourceName());
        }
        if (bannerAd.getRealSourceId() == null) {
            bannerAd.setRealSourceId(bannerAd.getSourceId());
        }
        if (bannerAd.getRevenue() < 0.0d) {
            bannerAd.setRevenue(Double.valueOf("" + bannerAd.getCpm() / 1000.0F));
        }
        if (TextUtils.isEmpty(bannerAd.getAdFormat())) {
            bannerAd.setAdFormat("BANNER");
        }
        return bannerAd;
    }

    /**
     * Same layering as the other builders. No creation time is set; interstitial age is tracked
     * instead by ad id in interstitialLoadedMomentMap.
     */
    protected final InterstitialAd createNoxInterstitialAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, InterstitialAd sourceAd) {
        InterstitialAd interstitialAd = new InterstitialAd();
        interstitialAd.setAdId(adId);
        if (placementEntity != null) {
            interstitialAd.setPlacementId(placementEntity.getPlacementId());
            interstitialAd.setBidRequestId(placementEntity.getBidRequestId());
            interstitialAd.setSessionId(placementEntity.getConfigSessionId());
            interstitialAd.setAdType(placementEntity.getAdType());
        }
        if (adUnitEntity != null) {
            interstitialAd.setNetworkSourceName(getSourceName());
            interstitialAd.setSourceType(getSourceName());
            interstitialAd.setSourceId(adUnitEntity.getSourceId());
            interstitialAd.setAppId(adUnitEntity.getNetworkAppId());
            interstitialAd.setCpm(adUnitEntity.getCpm());
        }
        if (sourceAd != null) {
            interstitialAd.setRevenue(sourceAd.getRevenue() / 1000.0d);
            interstitialAd.setAdFormat(sourceAd.getAdFormat());
            interstitialAd.setRealSourceName(sourceAd.getRealSourceName());
            interstitialAd.setRealSourceId(sourceAd.getRealSourceId());
        }
        if (interstitialAd.getRealSourceName() == null) {
            interstitialAd.setRealSourceName(interstitialAd.getNetworkSourceName());
        }
        if (interstitialAd.getRealSourceId() == null) {
            interstitialAd.setRealSourceId(interstitialAd.getSourceId());
        }
        if (interstitialAd.getRevenue() < 0.0d) {
            interstitialAd.setRevenue(Double.valueOf("" + interstitialAd.getCpm() / 1000.0F));
        }
        if (TextUtils.isEmpty(interstitialAd.getAdFormat())) {
            interstitialAd.setAdFormat("INTER");
        }
        return interstitialAd;
    }

    /**
     * Also records the template type chosen by the caller and a creation time;
     * isAdapterNativeAdValid reports the ad invalid once that time falls outside the 3600 period.
     */
    protected final NativeAd createNoxNativeAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, int templateType, NativeAd sourceAd) {
        NativeAd nativeAd = new NativeAd();
        nativeAd.setTemplateType(templateType);
        nativeAd.setCreateTime(System.currentTimeMillis());
        nativeAd.setAdId(adId);
        if (placementEntity != null) {
            nativeAd.setPlacementId(placementEntity.getPlacementId());
            nativeAd.setBidRequestId(placementEntity.getBidRequestId());
            nativeAd.setSessionId(placementEntity.getConfigSessionId());
            nativeAd.setAdType(placementEntity.getAdType());
        }
        if (adUnitEntity != null) {
            nativeAd.setNetworkSourceName(getSourceName());
            nativeAd.setSourceType(getSourceName());
            nativeAd.setSourceId(adUnitEntity.getSourceId());
            nativeAd.setAppId(adUnitEntity.getNetworkAppId());
            nativeAd.setCpm(adUnitEntity.getCpm());
        }
        if (sourceAd != null) {
            nativeAd.setRevenue(sourceAd.getRevenue() / 1000.0d);
            nativeAd.setAdFormat(sourceAd.getAdFormat());
            nativeAd.setRealSourceName(sourceAd.getRealSourceName());
            nativeAd.setRealSourceId(sourceAd.getRealSourceId());
        }
        if (nativeAd.getRealSourceName() == null) {
            nativeAd.setRealSourceName(nativeAd.getNetworkSourceName());
        }
        if (nativeAd.getRealSourceId() == null) {
            nativeAd.setRealSourceId(nativeAd.getSourceId());
        }
        if (nativeAd.getRevenue() < 0.0d) {
            nativeAd.setRevenue(Double.valueOf("" + nativeAd.getCpm() / 1000.0F));
        }
        if (TextUtils.isEmpty(nativeAd.getAdFormat())) {
            nativeAd.setAdFormat("NATIVE");
        }
        return nativeAd;
    }

    /**
     * Same layering as the other builders, for the rewarded interstitial type.
     */
    protected final NoxRewardedInterstitialAd createNoxRewardedIntersititalAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, NoxRewardedInterstitialAd sourceAd) {
        NoxRewardedInterstitialAd noxRewardedInterstitialAd = new NoxRewardedInterstitialAd();
        noxRewardedInterstitialAd.setAdId(adId);
        if (placementEntity != null) {
            noxRewardedInterstitialAd.setPlacementId(placementEntity.getPlacementId());
            noxRewardedInterstitialAd.setBidRequestId(placementEntity.getBidRequestId());
            noxRewardedInterstitialAd.setSessionId(placementEntity.getConfigSessionId());
            noxRewardedInterstitialAd.setAdType(placementEntity.getAdType());
        }
        if (adUnitEntity != null) {
            noxRewardedInterstitialAd.setSourceType(getSourceName());
            noxRewardedInterstitialAd.setNetworkSourceName(getSourceName());
            noxRewardedInterstitialAd.setSourceId(adUnitEntity.getSourceId());
            noxRewardedInterstitialAd.setAppId(adUnitEntity.getNetworkAppId());
            noxRewardedInterstitialAd.setCpm(adUnitEntity.getCpm());
        }
        if (sourceAd != null) {
            noxRewardedInterstitialAd.setRevenue(sourceAd.getRevenue() / 1000.0d);
            noxRewardedInterstitialAd.setAdFormat(sourceAd.getAdFormat());
            noxRewardedInterstitialAd.setRealSourceName(sourceAd.getRealSourceName());
            noxRewardedInterstitialAd.setRealSourceId(sourceAd.getRealSourceId());
        }
        if (noxRewardedInterstitialAd.getRealSourceName() == null) {
            noxRewardedInterstitialAd.setRealSourceName(noxRewardedInterstitialAd.getNetworkSourceName());
        }
        if (noxRewardedInterstitialAd.getRealSourceId() == null) {
            noxRewardedInterstitialAd.setRealSourceId(noxRewardedInterstitialAd.getSourceId());
        }
        if (noxRewardedInterstitialAd.getRevenue() < 0.0d) {
            // parseDouble returns the primitive directly; for the same text it gives the same
            // value that Double.valueOf yields in the other builders.
            noxRewardedInterstitialAd.setRevenue(Double.parseDouble("" + noxRewardedInterstitialAd.getCpm() / 1000.0F));
        }
        if (TextUtils.isEmpty(noxRewardedInterstitialAd.getAdFormat())) {
            noxRewardedInterstitialAd.setAdFormat("REWARDED_INTERSTITIAL");
        }
        return noxRewardedInterstitialAd;
    }

    /**
     * Same layering as the other builders, for rewarded video.
     */
    protected final RewardedVideoAd createNoxRewardedVideoAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, RewardedVideoAd sourceAd) {
        RewardedVideoAd rewardedVideoAd = new RewardedVideoAd();
        rewardedVideoAd.setAdId(adId);
        if (placementEntity != null) {
            rewardedVideoAd.setPlacementId(placementEntity.getPlacementId());
            rewardedVideoAd.setBidRequestId(placementEntity.getBidRequestId());
            rewardedVideoAd.setSessionId(placementEntity.getConfigSessionId());
            rewardedVideoAd.setAdType(placementEntity.getAdType());
        }
        if (adUnitEntity != null) {
            rewardedVideoAd.setSourceType(getSourceName());
            rewardedVideoAd.setNetworkSourceName(getSourceName());
            rewardedVideoAd.setSourceId(adUnitEntity.getSourceId());
            rewardedVideoAd.setAppId(adUnitEntity.getNetworkAppId());
            rewardedVideoAd.setCpm(adUnitEntity.getCpm());
        }
        if (sourceAd != null) {
            rewardedVideoAd.setRevenue(sourceAd.getRevenue() / 1000.0d);
            rewardedVideoAd.setAdFormat(sourceAd.getAdFormat());
            rewardedVideoAd.setRealSourceName(sourceAd.getRealSourceName());
            rewardedVideoAd.setRealSourceId(sourceAd.getRealSourceId());
        }
        if (rewardedVideoAd.getRealSourceName() == null) {
            rewardedVideoAd.setRealSourceName(rewardedVideoAd.getNetworkSourceName());
        }
        if (rewardedVideoAd.getRealSourceId() == null) {
            rewardedVideoAd.setRealSourceId(rewardedVideoAd.getSourceId());
        }
        if (rewardedVideoAd.getRevenue() < 0.0d) {
            rewardedVideoAd.setRevenue(Double.valueOf("" + rewardedVideoAd.getCpm() / 1000.0F));
        }
        if (TextUtils.isEmpty(rewardedVideoAd.getAdFormat())) {
            rewardedVideoAd.setAdFormat("REWARDED");
        }
        return rewardedVideoAd;
    }

    /**
     * Fills a caller-supplied ad with network attribution and returns that same object, not a
     * copy. The call is logged through errorLog, so it appears only when logging or debug mode is
     * on.
     */
    protected NoxAd createTempAd(String adName, String adSourceId, String adFormat, double revenue, NoxAd noxAd) {
        errorLog("FirebaseLog", "create temp ad" + adName + " revenue:" + revenue);
        // Revenue is stored times 1000, for example 0.0025 becomes 2.5, so that a create method
        // later dividing a source ad's revenue by 1000 restores the reported figure.
        noxAd.setRevenue(1000.0d * revenue);
        noxAd.setRealSourceName(adName);
        noxAd.setAdFormat(adFormat);
        noxAd.setRealSourceId(adSourceId);
        return noxAd;
    }

    /**
     * Clears the placement's showing entry first, then lets the subclass destroy the ad, then
     * drops the ad-id entry. Unsupported adapters and a null ad do nothing.
     */
    public final void destroyAdapterBannerAd(BannerAd bannerAd) {
        if (isBannerSupport() && bannerAd != null && getBannerAgent() != null) {
            try {
                clearShowingBanner(bannerAd.getPlacementId());
                getBannerAgent().destroyBannerAd(bannerAd);
                // If destroyBannerAd throws, this removal is skipped and the ad-id entry stays in
                // tempBannerMap.
                removeTempBannerAd(bannerAd.getAdId());
            } catch (Exception exception) {
                Log.w(TAG, "banner destroy exception");
            }
        }
    }

    /**
     * Only the ad id reaches the subclass. An unsupported adapter or a null ad does nothing; a
     * subclass exception is printed and logged.
     */
    public final void destroyAdapterNativeAd(NativeAd nativeAd) {
        if (isNativeSupport() && getNativeAgent() != null && nativeAd != null) {
            String adId = nativeAd.getAdId();
            try {
                getNativeAgent().destroyNativeAd(adId);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "native destroy exception");
            }
        }
    }

    /**
     * Prints only when logable() is true. With an adapter named "XAdapter" and message "m" the
     * line reads "[XAdapter] m".
     */
    protected final void errorLog(String msg) {
        if (logable()) {
            AdLogger.error("[" + getAdapterName() + "] " + msg);
        }
    }

    /**
     * With adapter "XAdapter", tag "T" and message "m" the line reads "[XAdapter]work for T,m".
     */
    protected final void errorLog(String tag, String msg) {
        if (logable()) {
            AdLogger.error("[" + getAdapterName() + "]work for " + tag + "," + msg);
        }
    }

    /**
     * Empty in this class; a subclass may override it.
     */
    public void fillNoxMediaView(NoxMediaView noxMediaView, NativeAd nativeAd, NoxMediaListener noxMediaListener) {
    }

    /**
     * Hashes the placement id followed by the current epoch milliseconds: "p1" at clock value 1234
     * hashes "p11234". The result keys the load-moment maps and tempBannerMap and is the id each
     * subclass call receives.
     */
    protected final String generateAdId(String placementId) {
        return HashUtil.hash(placementId + System.currentTimeMillis());
    }

    public String getAdapterName() {
        return adapterName;
    }

    /**
     * The returned text must contain at least one dot, since getDefaultMediationSDKVersion cuts it
     * at the last one.
     */
    public abstract String getAdapterVersion();

    /**
     * Serializes a request built from the stored base context's context, app key and token for the
     * given placement. It needs initAdapter to have stored that base context first.
     */
    protected String getBaseRequestString(String placementId) {
        SDKRequestEntity requestEntity = new SDKRequestEntity();
        requestEntity.initRequestEntity(noxContext.getContext(), noxContext.getAppInfo().getAppKey(), placementId, noxContext.getAppInfo().getToken());
        return RequestSerializer.serialize(requestEntity);
    }

    /**
     * Takes the process-wide default context, which must be a MainContext or the cast throws; a
     * null default gives null. Its own context is preferred and the application context used
     * otherwise, which is why the show methods that require an Activity report a parameter error
     * when only the application context is available.
     */
    protected Context getContext() {
        Context context;
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext == null) {
            return null;
        }
        context = mainContext.getContext();
        if (context == null) {
            return mainContext.getApplicationContext();
        }
        return context;
    }

    protected final String getDefaultMediationSDKVersion() {
        String adapterVersion = getAdapterVersion();
        // With no dot, lastIndexOf returns -1 and substring throws.
        return adapterVersion.substring(0, adapterVersion.lastIndexOf("."));
    }

    /**
     * Overridable; the default derives the version from getAdapterVersion.
     */
    public String getMediationSDKVersion() {
        return getDefaultMediationSDKVersion();
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public String getNativeAdTitle(NativeAd nativeAd) {
        return null;
    }

    protected BaseContext getNoxContext() {
        return noxContext;
    }

    /**
     * Returns the banner registered at load start for this ad id, or null if it was never loaded
     * here or has been destroyed.
     */
    protected BannerAd getTempBannerAd(String adId) {
        if (tempBannerMap.containsKey(adId)) {
            return tempBannerMap.get(adId);
        }
        return null;
    }

    /**
     * initAdapter calls this only while isInit is false and raises isInit before the call, passing
     * the context taken from the base context it was given.
     */
    protected abstract void init(Context context, AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener onVideoPlacementAvailableListener);

    /**
     * Because isInit is raised before init runs and stays raised even if init throws, a failed
     * init is not retried here, and later initAdapterForResult calls report success at once. A
     * null baseContext is stored, then throws inside the try and is only logged, leaving
     * noxContext null.
     */
    public final void initAdapter(final String placementId, BaseContext baseContext, final AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener onVideoPlacementAvailableListener) {
        availableListener = onVideoPlacementAvailableListener;
        if (!isInit) {
            isInit = true;
            // Logging is skipped for a null ad unit, but that null is still passed on to init.
            if (adUnitEntity != null) {
                AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",adapter init start");
            }
            try {
                noxContext = baseContext;
                // noxContext is stored before init runs, so a subclass can already use
                // getNoxContext and getBaseRequestString from inside init.
                init(baseContext.getContext(), adUnitEntity, onVideoPlacementAvailableListener);
            } catch (Exception exception) {
                Log.w(TAG, "init exception");
            }
        }
    }

    /**
     * Three outcomes: an adapter already initialized reports success at once; one with an init in
     * progress reports failure at once rather than queueing the caller; otherwise initForResult
     * starts and its outcome is forwarded. adUnitEntity must not be null on the third path, since
     * its ad source is read for logging outside the try.
     */
    public final void initAdapterForResult(final String placementId, BaseContext baseContext, final AdUnitEntity adUnitEntity, final OnAdapterInitListener onAdapterInitListener) {
        if (isInit) {
            if (onAdapterInitListener != null) {
                onAdapterInitListener.onInitSuccess();
            }
        } else if (isIniting) {
            if (onAdapterInitListener != null) {
                onAdapterInitListener.onInitFailed();
            }
        } else {
            // Raised before the subclass is called so that any caller arriving during the
            // asynchronous init takes the branch above.
            isIniting = true;
            AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",adapter init");
            try {
                // The flags are cleared through these callbacks, or below when initForResult
                // throws. A subclass that uses this path must call exactly one of them. Otherwise
                // isIniting stays true and every later caller gets onInitFailed.
                initForResult(baseContext.getContext(), adUnitEntity, new OnAdapterInitListener() {
                    @Override
                    public void onInitFailed() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",adapter init failed");
                        isInit = false;
                        isIniting = false;
                        if (onAdapterInitListener != null) {
                            onAdapterInitListener.onInitFailed();
                        }
                    }

                    @Override
                    public void onInitSuccess() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",adapter init success");
                        isInit = true;
                        isIniting = false;
                        if (onAdapterInitListener != null) {
                            onAdapterInitListener.onInitSuccess();
                        }
                    }
                });
            } catch (Exception exception) {
                Log.w(TAG, "init exception");
                // Only isIniting is reset; isInit was false on entry and stays false, so the next
                // call starts a fresh attempt.
                isIniting = false;
                if (onAdapterInitListener != null) {
                    onAdapterInitListener.onInitFailed();
                }
            }
        }
    }

    protected void initForResult(Context context, AdUnitEntity adUnitEntity, OnAdapterInitListener onAdapterInitListener) {
    }

    /**
     * Only rewarded (type 3), rewarded interstitial (type 9, whose load moment is kept with the
     * rewarded ones) and interstitial (type 5) ads can expire here. Every other type, and
     * any ad id with no recorded load moment, reports false. The check is skipped entirely unless
     * remote config enables expiry for the placement.
     */
    protected boolean isAdExpired(int adType, String adId, String placementId) {
        boolean expired;
        if (!RCConfigManager.getInstance().isAdExpireEnable(placementId)) {
            return false;
        }
        switch (adType) {
            case 3:
            case 9:
                if (rewardedLoadedMomentMap.containsKey(adId)) {
                    // isInPeriodTime receives the stored load moment and 3600; the ad counts as
                    // expired once TimeUtil reports that moment outside that period.
                    expired = !isInPeriodTime(rewardedLoadedMomentMap.get(adId), 3600);
                    break;
                } else {
                    expired = false;
                    break;
                }
            case 5:
                if (interstitialLoadedMomentMap.containsKey(adId)) {
                    expired = !isInPeriodTime(interstitialLoadedMomentMap.get(adId), 3600);
                    break;
                } else {
                    expired = false;
                    break;
                }
            default:
                expired = false;
                break;
        }
        // An expired result resets the whole adapter through resetAdapter, which is empty unless a
        // subclass overrides it, before the caller returns false.
        if (expired) {
            resetAdapter();
        }
        return expired;
    }

    /**
     * A null or empty ad id returns false without asking the subclass, and a subclass exception is
     * logged and also gives false. App-open ads get no expiry check here.
     */
    public final boolean isAdapterAppOpenAdAvailable(String adId) {
        boolean isAppOpenAdAvailable = false;
        if (isAppOpenAdSupport() && !TextUtils.isEmpty(adId) && getAppOpenAdAgent() != null) {
            try {
                isAppOpenAdAvailable = getAppOpenAdAgent().isAppOpenAdAvailable(adId);
            } catch (Exception exception) {
                Log.w(TAG, "app open ad available exception");
            }
        }
        return isAppOpenAdAvailable;
    }

    public final boolean isAdapterAudioAdAvailable(String adId) {
        boolean isAudioAdAvailable = false;
        if (isAudioAdSupport() && !TextUtils.isEmpty(adId) && getAudioAdAgent() != null) {
            try {
                isAudioAdAvailable = getAudioAdAgent().isAudioAdAvailable(adId);
            } catch (Exception exception) {
                Log.w(TAG, "audio available exception");
            }
        }
        return isAudioAdAvailable;
    }

    /**
     * Reports only whether the adapter implements banners and the cast succeeds, not whether any
     * banner has been loaded.
     */
    public final boolean isAdapterBannerAvailable() {
        return isBannerSupport() && getBannerAgent() != null;
    }

    protected boolean isAdapterGDPRGeo() {
        return false;
    }

    /**
     * A null or empty ad id, an unsupported adapter or a subclass exception gives false.
     */
    public final boolean isAdapterInterstitialAvailable(String adId,String placementId) {
        boolean isInterstitialAvailable = false;
        if (isInterstitialSupport() && !TextUtils.isEmpty(adId) && getInterstitialAgent() != null) {
            try {
                // The expiry check comes first, so an expired ad is reported unavailable, and the
                // adapter reset, without asking the subclass. Expiry can only be found for ad ids
                // recorded by loadAdapterInterstitialAd's success callback.
                if (isAdExpired(5, adId, placementId)) {
                    return false;
                }
                isInterstitialAvailable = getInterstitialAgent().isInterstitialAvailable(adId);
            } catch (Exception exception) {
                Log.w(TAG, "interstitial available exception");
            }
        }
        return isInterstitialAvailable;
    }

    /**
     * Checked in order: a null ad gives false, an empty ad id gives false, an ad created outside
     * the 3600 period gives false, and only then does the subclass decide. An unsupported adapter
     * also gives false.
     */
    public final boolean isAdapterNativeAdValid(NativeAd nativeAd) {
        boolean isNativeAdValid = false;
        if (isNativeSupport() && getNativeAgent() != null) {
            if (nativeAd == null) {
                return false;
            }
            String adId = nativeAd.getAdId();
            if (!TextUtils.isEmpty(adId)) {
                // This age check is not gated by remote config, unlike isAdExpired, and it uses
                // the ad's own creation time rather than a load-moment map.
                if (!isInPeriodTime(nativeAd.getCreateTime(), 3600)) {
                    return false;
                }
                try {
                    isNativeAdValid = getNativeAgent().isNativeAdValid(adId);
                } catch (Exception exception) {
                    Log.w(TAG, "native valid exception");
                }
            }
        }
        return isNativeAdValid;
    }

    /**
     * Unlike the other availability checks this one also requires a non-empty placement id, and it
     * is not final, so a subclass may replace it. Its expiry lookup uses type 9, which reads the
     * rewarded load-moment map.
     */
    public boolean isAdapterRewardedInterstitialAvailable(String adId, String placementId) {
        if (isRewardedInterstitialSupport() && !TextUtils.isEmpty(adId) && !TextUtils.isEmpty(placementId) && getRewardedInterstitialAgent() != null) {
            try {
                if (isAdExpired(9, adId, placementId)) {
                    return false;
                }
                return getRewardedInterstitialAgent().isRewardedInterstitialAdAvailable(adId);
            } catch (Exception e) {
                AdLogger.log(TAG + "rewardedInterstitial available exception");
            }
        }
        return false;
    }

    public final boolean isAdapterRewardedVideoAvailable(String adId, String placementId) {
        boolean isRewardedVideoAvailable = false;
        if (isRewardedVideoSupport() && !TextUtils.isEmpty(adId) && getRewardAgent() != null) {
            try {
                if (isAdExpired(3, adId, placementId)) {
                    return false;
                }
                isRewardedVideoAvailable = getRewardAgent().isRewardedVideoAvailable(adId);
            } catch (Exception exception) {
                Log.w(TAG, "reward available exception");
            }
        }
        return isRewardedVideoAvailable;
    }

    protected final boolean isDebug() {
        return isDebug;
    }

    public boolean isGDPRGeo() {
        return isAdapterGDPRGeo();
    }

    /**
     * Protected and non-final; isAdExpired and isAdapterNativeAdValid both go through it, so an
     * override changes both age tests.
     */
    protected boolean isInPeriodTime(long timeMillis, long timeSpan) {
        return TimeUtil.isInPeriod(timeMillis, timeSpan);
    }

    protected final boolean isInit() {
        return isInit;
    }

    /**
     * Reads the global options on every call, so a change made after init is seen on the next
     * call.
     */
    protected final boolean isMuted() {
        return Telnono.getInstance().getTelnonoOptions().isMuted();
    }

    /**
     * Fails with -1 "not support" when the adapter lacks the interface, or -1 "params error" when
     * the ad unit has no source id. placementEntity and adUnitEntity must be non-null, as both are
     * read before the try. The ad id is generated before the subclass call and captured by the
     * wrapper, so the ad built on success carries the id the subclass was given.
     */
    public void loadAdapterAppOpenAd(final AdUnitEntity adUnitEntity, AdSize adSize, final PlacementEntity placementEntity, final OnAppOpenAdsLoadListener onAppOpenAdsLoadListener) {
        if (!isAppOpenAdSupport() || getAppOpenAdAgent() == null) {
            if (onAppOpenAdsLoadListener != null) {
                onAppOpenAdsLoadListener.onAppOpenAdsLoadFailed(-1, "not support");
                return;
            }
            return;
        }
        final String placementId = placementEntity.getPlacementId();
        final String sourceId = adUnitEntity.getSourceId();
        if (TextUtils.isEmpty(sourceId)) {
            if (onAppOpenAdsLoadListener != null) {
                onAppOpenAdsLoadListener.onAppOpenAdsLoadFailed(-1, "params error");
                return;
            }
            return;
        }
        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",appopen load start");
        try {
            final String adId = generateAdId(placementId);
            MediationAppOpenAd appOpenAdAgent = getAppOpenAdAgent();
            // Unlike the banner and native loads, a null context is not rejected here and reaches
            // the subclass as is.
            Context context = getContext();
            OnAppOpenAdsLoadListener loadListener = new OnAppOpenAdsLoadListener() {
                @Override
                public void onAppOpenAdsLoadSuccess(AppOpenAd appOpenAd) {
                    AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",appopen load success");
                    // The subclass's ad serves only as the source of revenue and attribution; the
                    // caller receives a new object built by createNoxAppOpenAd.
                    AppOpenAd noxAppOpenAd = createNoxAppOpenAd(adId, placementEntity, adUnitEntity, appOpenAd);
                    if (onAppOpenAdsLoadListener != null) {
                        onAppOpenAdsLoadListener.onAppOpenAdsLoadSuccess(noxAppOpenAd);
                    }
                }

                @Override
                public void onAppOpenAdsLoadFailed(int code, String message) {
                    AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",appopen load failed,code:" + code + ",message:" + message);
                    if (onAppOpenAdsLoadListener != null) {
                        onAppOpenAdsLoadListener.onAppOpenAdsLoadFailed(code, message);
                    }
                }
            };
            appOpenAdAgent.loadAppOpenAds(context, placementId, sourceId, adId, adUnitEntity, adSize, loadListener);
        } catch (Exception e) {
            AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",appopen load exception");
            if (onAppOpenAdsLoadListener != null) {
                onAppOpenAdsLoadListener.onAppOpenAdsLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * Same checks, id generation and wrapping as the app-open load, with success turned into an
     * audio ad by createNoxAudioAd.
     */
    public void loadAdapterAudioAd(final AdUnitEntity adUnitEntity, AdSize adSize, final PlacementEntity placementEntity, final OnAudioLoadListener onAudioLoadListener) {
        if (!isAudioAdSupport() || getAudioAdAgent() == null) {
            if (onAudioLoadListener != null) {
                onAudioLoadListener.onLoadFailed(-1, "not support");
                return;
            }
            return;
        }
        final String placementId = placementEntity.getPlacementId();
        final String sourceId = adUnitEntity.getSourceId();
        if (TextUtils.isEmpty(sourceId)) {
            if (onAudioLoadListener != null) {
                onAudioLoadListener.onLoadFailed(-1, "params error");
                return;
            }
            return;
        }
        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",audio load start");
        try {
            final String adId = generateAdId(placementId);
            MediationAudioAd audioAdAgent = getAudioAdAgent();
            Context context = getContext();
            OnAudioLoadListener loadListener = new OnAudioLoadListener() {
                @Override
                public void onLoadSuccess(AudioAd audioAd) {
                    AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",audio load success");
                    AudioAd noxAudioAd = createNoxAudioAd(adId, placementEntity, adUnitEntity, audioAd);
                    if (onAudioLoadListener != null) {
                        onAudioLoadListener.onLoadSuccess(noxAudioAd);
                    }
                }

                @Override
                public void onLoadFailed(int code, String message) {
                    AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",audio load failed,code:" + code + ",message:" + message);
                    if (onAudioLoadListener != null) {
                        onAudioLoadListener.onLoadFailed(code, message);
                    }
                }
            };
            audioAdAgent.loadAudioAd(context, placementId, sourceId, adId, adUnitEntity, adSize, loadListener);
        } catch (Exception e) {
            AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",audio load exception");
            if (onAudioLoadListener != null) {
                onAudioLoadListener.onLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * Checks run in order: format support, a placementEntity, a placement id, a source id and a
     * context, then a size; each failure reports one error and returns without loading. Unlike the
     * other loads, the SDK ad is built before the subclass is called.
     */
    public final void loadAdapterBannerAd(final AdUnitEntity adUnitEntity, AdSize adSize, final PlacementEntity placementEntity, NoxBannerView noxBannerView, final OnBannerAdListener onBannerAdListener) {
        if (!isBannerSupport() || getBannerAgent() == null) {
            if (onBannerAdListener != null) {
                onBannerAdListener.onAdError(-1, "not support");
                return;
            }
            return;
        } else if (placementEntity == null) {
            if (onBannerAdListener != null) {
                onBannerAdListener.onAdError(-1, "params error");
                return;
            }
            return;
        } else {
            final String placementId = placementEntity.getPlacementId();
            final String sourceId = adUnitEntity.getSourceId();
            // adUnitEntity must be non-null, since its source id is read here without a null test.
            if (TextUtils.isEmpty(placementId) || TextUtils.isEmpty(sourceId) || getContext() == null) {
                if (onBannerAdListener != null) {
                    onBannerAdListener.onAdError(-1, "params error");
                    return;
                }
                return;
            } else if (adSize == null) {
                if (onBannerAdListener != null) {
                    onBannerAdListener.onAdError(-1, "size error");
                    return;
                }
                return;
            } else {
                AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",banner load start");
                try {
                    String adId = generateAdId(placementId);
                    // The banner is built and registered under its ad id before loading, so the
                    // subclass can find it through getTempBannerAd while loading or showing, and
                    // the paid listener is attached to the same object the caller later receives.
                    final BannerAd noxBannerAd = createNoxBannerAd(adId, placementEntity, adUnitEntity, null);
                    noxBannerAd.setThirdAutoRefreshSupport(adUnitEntity.isThirdBannerAutoRefreshSupport());
                    setAdPaidListener(noxBannerAd);
                    setTempBannerAd(adId, noxBannerAd);
                    MediationBannerAd bannerAgent = getBannerAgent();
                    Context context = getContext();
                    OnBannerAdListener adListener = new OnBannerAdListener() {
                        @Override
                        public void onAdLoaded(BannerAd bannerAd) {
                            AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",banner load success");
                            // Merges the network data into the pre-built banner instead of
                            // building a new one, so the temp map entry and the object passed to
                            // onAdLoaded stay the same object.
                            fillNoxBannerAd(noxBannerAd, bannerAd);
                            if (onBannerAdListener != null) {
                                onBannerAdListener.onAdLoaded(noxBannerAd);
                            }
                        }

                        @Override
                        public void onAdClick() {
                            AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",banner click");
                            if (onBannerAdListener != null) {
                                onBannerAdListener.onAdClick();
                            }
                        }

                        @Override
                        public void onAdError(int code, String message) {
                            AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",banner load failed,code:" + code + ",message:" + message);
                            if (onBannerAdListener != null) {
                                onBannerAdListener.onAdError(code, message);
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",banner impression");
                            // Reports the banner last shown for this placement, which may be
                            // another ad than the one this load produced. Nothing is reported when
                            // no banner has been shown for the placement, or when the shown banner
                            // has a paid listener.
                            NoxAd showingBanner = getShowingBanner(placementId);
                            if (showingBanner != null && showingBanner.getAdPaidListener() == null) {
                                AdRevenueTracker.getInstance().reportRevenue(showingBanner);
                            }
                            if (onBannerAdListener != null) {
                                onBannerAdListener.onAdImpression();
                            }
                        }
                    };
                    bannerAgent.loadBannerAd(context, placementId, sourceId, adId, adUnitEntity, adSize, adListener);
                } catch (Exception e) {
                    AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",banner load exception");
                    if (onBannerAdListener != null) {
                        onBannerAdListener.onAdError(-1, "load exception");
                    }
                }
            }
        }
    }

    /**
     * The ad id is generated before the source id is checked, so placementEntity and adUnitEntity
     * must both be non-null. An empty source id gives -1 "params error"; the context is passed to
     * the subclass without a null test.
     */
    public final void loadAdapterInterstitialAd(final AdUnitEntity adUnitEntity, AdSize adSize, final PlacementEntity placementEntity, final OnInterstitialLoadListener onInterstitialLoadListener) {
        if (isInterstitialSupport() && getInterstitialAgent() != null) {
            final String placementId = placementEntity.getPlacementId();
            final String sourceId = adUnitEntity.getSourceId();
            final String adId = generateAdId(placementId);
            if (TextUtils.isEmpty(sourceId)) {
                if (onInterstitialLoadListener != null) {
                    onInterstitialLoadListener.onInterstitialLoadFailed(-1, "params error");
                    return;
                }
                return;
            }
            AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",interstitial load start");
            try {
                MediationInterstitialAd interstitialAgent = getInterstitialAgent();
                Context context = getContext();
                OnInterstitialLoadListener loadListener = new OnInterstitialLoadListener() {
                    @Override
                    public void onInterstitialLoadSuccess(InterstitialAd interstitialAd) {
                        // The load moment is stored under the generated ad id before the ad is
                        // built, so isAdapterInterstitialAvailable can later age this ad by the id
                        // it carries.
                        interstitialLoadedMomentMap.put(adId, System.currentTimeMillis());
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",interstitial load success");
                        InterstitialAd noxInterstitialAd =createNoxInterstitialAd(adId, placementEntity, adUnitEntity, interstitialAd);
                        if (onInterstitialLoadListener != null) {
                            onInterstitialLoadListener.onInterstitialLoadSuccess(noxInterstitialAd);
                        }
                    }

                    @Override
                    public void onInterstitialLoadFailed(int code, String message) {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",interstitial load failed,code:" + code + ",message:" + message);
                        if (onInterstitialLoadListener != null) {
                            onInterstitialLoadListener.onInterstitialLoadFailed(code, message);
                        }
                    }
                };
                interstitialAgent.loadInterstitialAd(context, placementId, sourceId, adId, adUnitEntity, loadListener);
            } catch (Exception e) {
                AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",interstitial load exception");
                if (onInterstitialLoadListener != null) {
                    onInterstitialLoadListener.onInterstitialLoadFailed(-1, "load exception");
                }
            }
            return;
        } else if (onInterstitialLoadListener != null) {
            onInterstitialLoadListener.onInterstitialLoadFailed(-1, "not support");
            return;
        } else {
            return;
        }
    }

    /**
     * nativeType becomes the template type of the built ad. A null context is rejected together
     * with an empty source id as "params error".
     */
    public final void loadAdapterNativeAd(final AdUnitEntity adUnitEntity, AdSize adSize, final PlacementEntity placementEntity, final int nativeType, final OnNativeLoadListener onNativeLoadListener) {
        if (!isNativeSupport() || getNativeAgent() == null) {
            if (onNativeLoadListener != null) {
                onNativeLoadListener.onNativeLoadFailed(-1, "not support");
                return;
            }
            return;
        }
        final String placementId = placementEntity.getPlacementId();
        final String sourceId = adUnitEntity.getSourceId();
        if (TextUtils.isEmpty(sourceId) || getContext() == null) {
            if (onNativeLoadListener != null) {
                onNativeLoadListener.onNativeLoadFailed(-1, "params error");
                return;
            }
            return;
        }
        final String adId = generateAdId(placementId);
        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",native load start");
        try {
            MediationNativeAd nativeAgent = getNativeAgent();
            Context context = getContext();
            OnNativeLoadListener loadListener = new OnNativeLoadListener() {
                @Override
                public void onNativeLoadSuccess(List<NativeAd> list) {
                    AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",native load success");
                    NativeAd nativeAd = null;
                    // Only for one exact adapter name is the first listed ad used as the source;
                    // for every other adapter the source is null, so the ad gets CPM-based revenue
                    // and the adapter's own name as real source. For that one adapter the list
                    // must hold at least one ad.
                    if (getAdapterName().equals("AppLovinMediation")) {
                        nativeAd = list.get(0);
                    }
                    NativeAd noxNativeAd = createNoxNativeAd(adId, placementEntity, adUnitEntity, nativeType, nativeAd);
                    // The caller always receives a one-element list, whatever number of ads the
                    // subclass reported.
                    List<NativeAd> noxNativeAds = new ArrayList<>();
                    noxNativeAds.add(noxNativeAd);
                    if (onNativeLoadListener != null) {
                        onNativeLoadListener.onNativeLoadSuccess(noxNativeAds);
                    }
                }

                @Override
                public void onNativeLoadFailed(int code, String message) {
                    AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",native load failed,code:" + code + ",message:" + message);
                    if (onNativeLoadListener != null) {
                        // The subclass's code and message are only logged; the caller always
                        // receives -1 with this fixed message.
                        onNativeLoadListener.onNativeLoadFailed(-1, "success but null");
                    }
                }
            };
            nativeAgent.loadNativeAd(context, placementId, sourceId, adId, adUnitEntity, adSize, loadListener);
        } catch (Exception e) {
            e.printStackTrace();
            AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",native load exception");
            if (onNativeLoadListener != null) {
                onNativeLoadListener.onNativeLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * A missing adapter interface, a null ad unit or a null source id share one combined error.
     * Only a null source id is rejected, so an empty one reaches the subclass. placementEntity
     * must be non-null, as it is read before the try.
     */
    public final void loadAdapterRewardedInterstitial(final AdUnitEntity adUnitEntity, AdSize adSize, final PlacementEntity placementEntity, final OnRewardedInterstitialLoadListener onRewardedInterstitialLoadListener) {
        // adUnitEntity is tested before getSourceName is read from it, so a null ad unit is
        // reported as an error here instead of throwing.
        if (!isRewardedInterstitialSupport() || getRewardedInterstitialAgent() == null || adUnitEntity == null || adUnitEntity.getSourceId() == null) {
            if (onRewardedInterstitialLoadListener != null) {
                onRewardedInterstitialLoadListener.onLoadFailed(-1, "loadAdapterRewardedInterstitial param error");
            }
        } else {
            final String placementId = placementEntity.getPlacementId();
            final String adId = generateAdId(placementId);
            StringBuilder sb = new StringBuilder();
            sb.append("pid:");
            sb.append(placementId);
            sb.append(",source:");
            sb.append(adUnitEntity.getAdSource());
            sb.append(",sourceId:");
            final String sourceId = adUnitEntity.getSourceId();
            sb.append(sourceId);
            sb.append(",rewardInterstitial load start");
            AdLogger.log(TAG + "," + sb.toString());
            try {
                MediationRewardedInterstitialAd rewardedInterstitialAgent = getRewardedInterstitialAgent();
                Context context = getContext();
                OnRewardedInterstitialLoadListener loadListener = new OnRewardedInterstitialLoadListener() {
                    @Override
                    public void onLoadSuccess(NoxRewardedInterstitialAd rewardedInterstitialAd) {
                        // Stored under the generated ad id before the ad is built, so
                        // isAdapterRewardedInterstitialAvailable can age it through isAdExpired.
                        rewardedLoadedMomentMap.put(adId, System.currentTimeMillis());
                        AdLogger.log(TAG + ",pid:" + placementId + "rewardedInterstitial load success");
                        NoxRewardedInterstitialAd noxRewardedInterstitialAd = createNoxRewardedIntersititalAd(adId, placementEntity, adUnitEntity, rewardedInterstitialAd);
                        if (onRewardedInterstitialLoadListener != null) {
                            onRewardedInterstitialLoadListener.onLoadSuccess(noxRewardedInterstitialAd);
                        }
                    }

                    @Override
                    public void onLoadFailed(int code, String message) {
                        AdLogger.log(TAG + ",pid:" + placementId + "rewardedInterstitial load failed");
                        if (onRewardedInterstitialLoadListener != null) {
                            onRewardedInterstitialLoadListener.onLoadFailed(code, message);
                        }
                    }
                };
                rewardedInterstitialAgent.loadRewardedInterstitialAd(context, placementId, sourceId, adId, adUnitEntity, loadListener);
            } catch (Exception e) {
                AdLogger.log(TAG + ",pid:" + placementId + "rewardedIntersititial load error");
                if (onRewardedInterstitialLoadListener != null) {
                    onRewardedInterstitialLoadListener.onLoadFailed(-1, "adbstractAdapter load error");
                }
            }
        }
    }

    /**
     * Same checks, id generation and wrapping as the app-open load, except that no ad size is
     * passed to the subclass.
     */
    public final void loadAdapterRewardedVideo(final AdUnitEntity adUnitEntity, AdSize adSize, final PlacementEntity placementEntity, final OnRewardedVideoLoadListener onRewardedVideoLoadListener) {
        if (!isRewardedVideoSupport() || getRewardAgent() == null) {
            if (onRewardedVideoLoadListener != null) {
                onRewardedVideoLoadListener.onLoadFailed(-1, "not support");
                return;
            }
            return;
        }
        final String placementId = placementEntity.getPlacementId();
        final String sourceId = adUnitEntity.getSourceId();
        if (TextUtils.isEmpty(sourceId)) {
            if (onRewardedVideoLoadListener != null) {
                onRewardedVideoLoadListener.onLoadFailed(-1, "params error");
                return;
            }
            return;
        }
        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",reward load start");
        try {
            final String adId = generateAdId(placementId);
            MediationRewardedVideoAd rewardAgent = getRewardAgent();
            Context context = getContext();
            OnRewardedVideoLoadListener loadListener = new OnRewardedVideoLoadListener() {
                @Override
                public void onLoadSuccess(RewardedVideoAd rewardedVideoAd) {
                    // Recorded before the ad is built, so isAdapterRewardedVideoAvailable can
                    // later age the ad by its id through isAdExpired with type 3.
                    rewardedLoadedMomentMap.put(adId, System.currentTimeMillis());
                    AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",reward load success");
                    RewardedVideoAd noxRewardedVideoAd = createNoxRewardedVideoAd(adId, placementEntity, adUnitEntity, rewardedVideoAd);
                    if (onRewardedVideoLoadListener != null) {
                        onRewardedVideoLoadListener.onLoadSuccess(noxRewardedVideoAd);
                    }
                }

                @Override
                public void onLoadFailed(int code, String message) {
                    AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",reward load failed,code:" + code + ",message:" + message);
                    if (onRewardedVideoLoadListener != null) {
                        onRewardedVideoLoadListener.onLoadFailed(code, message);
                    }
                }
            };
            rewardAgent.loadRewardedVideo(context, placementId, sourceId, adId, adUnitEntity, loadListener);
        } catch (Exception e) {
            AdLogger.log(TAG + ",pid:" + placementId + ",source:" + adUnitEntity.getAdSource() + ",sourceId:" + sourceId + ",reward load exception");
            if (onRewardedVideoLoadListener != null) {
                onRewardedVideoLoadListener.onLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * True when the SDK logger is enabled globally or this adapter was put in debug mode through
     * setDebugMode.
     */
    protected final boolean logable() {
        return AdLogger.isEnabled() || isDebug;
    }

    /**
     * Does nothing for an unsupported adapter, a null ad or an empty ad id; a subclass exception
     * is logged. resumeAdapterAudioAd below follows the same rules.
     */
    public final void pauseAdapterAudioAd(AudioAd noxAudioAd) {
        if (isAudioAdSupport() && getAudioAdAgent() != null && noxAudioAd != null) {
            String adId = noxAudioAd.getAdId();
            if (!TextUtils.isEmpty(adId)) {
                try {
                    getAudioAdAgent().pauseAd(adId);
                } catch (Exception e) {
                    Log.w(TAG, "audio pause exception");
                }
            }
        }
    }

    protected void registerAdapterPrivacyInitListener(OnPrivacyInitListener onPrivacyInitListener) {
    }

    /**
     * A repeated key replaces the earlier listener; a null listener is stored as given.
     */
    public final void registerNativeStateListener(String key, OnNativeTemplateStateListener onNativeTemplateStateListener) {
        templateListeners.put(key, onNativeTemplateStateListener);
    }

    /**
     * Delegates to the protected hook, which is empty unless a subclass overrides it.
     */
    public void registerPrivacyInitListener(OnPrivacyInitListener onPrivacyInitListener) {
        registerAdapterPrivacyInitListener(onPrivacyInitListener);
    }

    /**
     * Empty by default; isAdExpired calls it whenever it finds an expired interstitial or rewarded
     * ad.
     */
    public void resetAdapter() {
    }

    public final void resumeAdapterAudioAd(AudioAd noxAudioAd) {
        if (isAudioAdSupport() && getAudioAdAgent() != null && noxAudioAd != null) {
            String adId = noxAudioAd.getAdId();
            if (!TextUtils.isEmpty(adId)) {
                try {
                    getAudioAdAgent().resumeAd(adId);
                } catch (Exception e) {
                    Log.w(TAG, "audio resume exception");
                }
            }
        }
    }

    /**
     * The base implementation only stores the flag, which also enables errorLog output through
     * logable; the context and ad unit are ignored here.
     */
    public void setDebugMode(Context context, AdUnitEntity adUnitEntity, boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * Lets a subclass set the init state directly; initAdapter and initAdapterForResult both read
     * this flag to decide whether to call init again.
     */
    protected void setInit(boolean isInit) {
        this.isInit = isInit;
    }

    /**
     * Requires an ad id, a placement id and a source id on the ad, and an Activity as the current
     * context; any missing piece gives -1 "third params error".
     */
    public final void showAdapterAppOpenAd(final AppOpenAd noxAppOpenAd, final OnAppOpenAdsShowListener onAppOpenAdsShowListener) {
        if (!isAppOpenAdSupport() || getAppOpenAdAgent() == null) {
            if (onAppOpenAdsShowListener != null) {
                onAppOpenAdsShowListener.onAppOpenAdsError(-1, "not support");
                return;
            }
            return;
        } else if (noxAppOpenAd == null) {
            if (onAppOpenAdsShowListener != null) {
                onAppOpenAdsShowListener.onAppOpenAdsError(-1, "third params error");
                return;
            }
            return;
        } else {
            String adId = noxAppOpenAd.getAdId();
            final String placementId = noxAppOpenAd.getPlacementId();
            final String sourceId = noxAppOpenAd.getSourceId();
            // getContext is called several times here; each call resolves the default context
            // afresh.
            if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(placementId) || TextUtils.isEmpty(sourceId) || getContext() == null || !(getContext() instanceof Activity)) {
                if (onAppOpenAdsShowListener != null) {
                    onAppOpenAdsShowListener.onAppOpenAdsError(-1, "third params error");
                    return;
                }
                return;
            }
            AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxAppOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen show start");
            try {
                // Set at show time, replacing any listener the ad already had, and only for the
                // networks listed in setAdPaidListener; otherwise the impression callback below
                // reports revenue.
                setAdPaidListener(noxAppOpenAd);
                // Raised before the subclass is called and lowered on close, error or a
                // synchronous exception, so it stays raised until one of those arrives.
                AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
                getAppOpenAdAgent().showAppOpenAds(getContext(), noxAppOpenAd, new OnAppOpenAdsShowListener() {
                    @Override
                    public void onAppOpenAdsClick() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxAppOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen click");
                        if (onAppOpenAdsShowListener != null) {
                            onAppOpenAdsShowListener.onAppOpenAdsClick();
                        }
                    }

                    @Override
                    public void onAppOpenAdsClose() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxAppOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen close");
                        AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                        if (onAppOpenAdsShowListener != null) {
                            onAppOpenAdsShowListener.onAppOpenAdsClose();
                        }
                    }

                    @Override
                    public void onAppOpenAdsError(int code, String message) {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxAppOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen error,code:" + code + ",message:" + message);
                        AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                        if (onAppOpenAdsShowListener != null) {
                            onAppOpenAdsShowListener.onAppOpenAdsError(code, message);
                        }
                    }

                    @Override
                    public void onAppOpenAdsImpression() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxAppOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen impression");
                        // With no paid listener, the impression is the only point at which this
                        // ad's revenue is reported.
                        if (noxAppOpenAd.getAdPaidListener() == null) {
                            AdRevenueTracker.getInstance().reportRevenue(noxAppOpenAd);
                        }
                        if (onAppOpenAdsShowListener != null) {
                            onAppOpenAdsShowListener.onAppOpenAdsImpression();
                        }
                    }
                });
            } catch (Exception e) {
                AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxAppOpenAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",appopen exception");
                AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                if (onAppOpenAdsShowListener != null) {
                    onAppOpenAdsShowListener.onAppOpenAdsError(-1, "show exception");
                }
            }
        }
    }

    /**
     * Same parameter and Activity checks as the app-open show, but the full-screen flag is not
     * touched, and a reward event is forwarded in addition to click, close, error and impression.
     */
    public final void showAdapterAudioAd(final AudioAd noxAudioAd, final OnAudioShowListener onAudioShowListener) {
        if (!isAudioAdSupport() || getAudioAdAgent() == null) {
            if (onAudioShowListener != null) {
                onAudioShowListener.onAudioError(-1, "not support");
                return;
            }
            return;
        } else if (noxAudioAd == null) {
            if (onAudioShowListener != null) {
                onAudioShowListener.onAudioError(-1, "third params error");
                return;
            }
            return;
        } else {
            String adId = noxAudioAd.getAdId();
            final String placementId = noxAudioAd.getPlacementId();
            final String sourceId = noxAudioAd.getSourceId();
            if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(placementId) || TextUtils.isEmpty(sourceId) || getContext() == null || !(getContext() instanceof Activity)) {
                if (onAudioShowListener != null) {
                    onAudioShowListener.onAudioError(-1, "third params error");
                    return;
                }
                return;
            }
            AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxAudioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio show start");
            try {
                setAdPaidListener(noxAudioAd);
                getAudioAdAgent().showAudioAd(getContext(), noxAudioAd, new OnAudioShowListener() {
                    @Override
                    public void onAudioClick() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxAudioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio click");
                        if (onAudioShowListener != null) {
                            onAudioShowListener.onAudioClick();
                        }
                    }

                    @Override
                    public void onAudioClose() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxAudioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio close");
                        if (onAudioShowListener != null) {
                            onAudioShowListener.onAudioClose();
                        }
                    }

                    @Override
                    public void onAudioError(int code, String message) {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxAudioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio error,code:" + code + ",message:" + message);
                        if (onAudioShowListener != null) {
                            onAudioShowListener.onAudioError(code, message);
                        }
                    }

                    @Override
                    public void onAudioImpression() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxAudioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio impression");
                        if (noxAudioAd.getAdPaidListener() == null) {
                            AdRevenueTracker.getInstance().reportRevenue(noxAudioAd);
                        }
                        if (onAudioShowListener != null) {
                            onAudioShowListener.onAudioImpression();
                        }
                    }

                    @Override
                    public void onAudioReward() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxAudioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio rewarded");
                        if (onAudioShowListener != null) {
                            onAudioShowListener.onAudioReward();
                        }
                    }
                });
            } catch (Exception e) {
                AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxAudioAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",audio exception");
                if (onAudioShowListener != null) {
                    onAudioShowListener.onAudioError(-1, "show exception");
                }
            }
        }
    }

    /**
     * Requires only a non-null ad and view; no id fields or context are checked. No paid listener
     * is set here, since loadAdapterBannerAd attached one to the banner when it was built.
     */
    public final void showAdapterBannerAd(NoxBannerView noxBannerView, final BannerAd noxBannerAd, final OnBannerShowListener bannerShowListener) {
        if (!isBannerSupport() || getBannerAgent() == null) {
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "not support");
                return;
            }
            return;
        }
        if (noxBannerAd == null || noxBannerView == null) {
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "third params error");
                return;
            }
            return;
        }
        AdLogger.log(TAG + ",show banner pid:" + noxBannerAd.getPlacementId() + ",source:" + noxBannerAd.getNetworkSourceName() + ",sourceId:" + noxBannerAd.getSourceId() + ",banner show start");
        try {
            // Recorded before the subclass is called, so the load listener's impression callback
            // for this placement finds this banner even if the impression arrives during the show
            // call.
            recordShowingBanner(noxBannerAd.getPlacementId(), noxBannerAd);
            getBannerAgent().showBannerAd(noxBannerView, noxBannerAd, new OnBannerShowListener() {
                @Override
                public void onBannerClick() {
                    AdLogger.log(TAG + ",show banner pid:" + noxBannerAd.getPlacementId() + ",source:" + noxBannerAd.getNetworkSourceName() + ",sourceId:" + noxBannerAd.getSourceId() + ",banner click");
                    if (bannerShowListener != null) {
                        bannerShowListener.onBannerClick();
                    }
                }

                @Override
                public void onBannerError(int code, String message) {
                    AdLogger.log(TAG + ",show banner pid:" + noxBannerAd.getPlacementId() + ",source:" + noxBannerAd.getNetworkSourceName() + ",sourceId:" + noxBannerAd.getSourceId() + ",banner error,code:" + code + ",message:" + message);
                    if (bannerShowListener != null) {
                        bannerShowListener.onBannerError(code, message);
                    }
                }

                @Override
                public void onBannerImpression() {
                    AdLogger.log(TAG + ",show banner pid:" + noxBannerAd.getPlacementId() + ",source:" + noxBannerAd.getNetworkSourceName() + ",sourceId:" + noxBannerAd.getSourceId() + ",banner impression");
                    if (noxBannerAd.getAdPaidListener() == null) {
                        AdRevenueTracker.getInstance().reportRevenue(noxBannerAd);
                    }
                    if (bannerShowListener != null) {
                        bannerShowListener.onBannerImpression();
                    }
                }
            });
        } catch (Exception e) {
            AdLogger.log(TAG + ",show banner pid:" + noxBannerAd.getPlacementId() + ",source:" + noxBannerAd.getNetworkSourceName() + ",sourceId:" + noxBannerAd.getSourceId() + ",banner show exception");
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "show exception");
            }
        }
    }

    protected void showAdapterConsentFlow(OnConsentShowListener onConsentShowListener) {
    }

    /**
     * Requires an ad id, a placement id and a source id, but unlike the app-open, audio and
     * rewarded video shows it does not test the context; getContext() is passed to the subclass as
     * is.
     */
    public final void showAdapterInterstitialAd(final InterstitialAd noxInterstitialAd, final OnInterstitialShowListener onInterstitialShowListener) {
        if (!isInterstitialSupport() || getInterstitialAgent() == null) {
            if (onInterstitialShowListener != null) {
                onInterstitialShowListener.onInterstitialError(-1, "not support");
                return;
            }
            return;
        } else if (noxInterstitialAd == null) {
            if (onInterstitialShowListener != null) {
                onInterstitialShowListener.onInterstitialError(-1, "third params error");
                return;
            }
            return;
        } else {
            final String placementId = noxInterstitialAd.getPlacementId();
            String adId = noxInterstitialAd.getAdId();
            final String sourceId = noxInterstitialAd.getSourceId();
            // A failure here returns before the full-screen flag is raised, so the flag is only
            // lowered on paths where it was set.
            if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(placementId) || TextUtils.isEmpty(sourceId)) {
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialError(-1, "third params error");
                    return;
                }
                return;
            }
            AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxInterstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial show start");
            try {
                setAdPaidListener(noxInterstitialAd);
                AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
                getInterstitialAgent().showInterstitialAd(getContext(), noxInterstitialAd, new OnInterstitialShowListener() {
                    @Override
                    public void onInterstitialClick() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxInterstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial click");
                        if (onInterstitialShowListener != null) {
                            onInterstitialShowListener.onInterstitialClick();
                        }
                    }

                    @Override
                    public void onInterstitialClose() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxInterstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial close");
                        AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                        if (onInterstitialShowListener != null) {
                            onInterstitialShowListener.onInterstitialClose();
                        }
                    }

                    @Override
                    public void onInterstitialError(int code, String message) {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxInterstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial error,code:" + code + ",message:" + message);
                        AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                        if (onInterstitialShowListener != null) {
                            onInterstitialShowListener.onInterstitialError(code, message);
                        }
                    }

                    @Override
                    public void onInterstitialImpression() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxInterstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial impression");
                        if (noxInterstitialAd.getAdPaidListener() == null) {
                            AdRevenueTracker.getInstance().reportRevenue(noxInterstitialAd);
                        }
                        if (onInterstitialShowListener != null) {
                            onInterstitialShowListener.onInterstitialImpression();
                        }
                    }
                });
            } catch (Exception e) {
                AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxInterstitialAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",interstitial show exception");
                AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialError(-1, "show exception");
                }
            }
        }
    }

    /**
     * Only null checks on the view and the ad; the ad's id fields are not validated before the
     * subclass call. The full-screen flag is not touched for native ads.
     */
    public final void showAdapterNativeAd(NoxNativeView noxNativeView, final NativeAd noxNativeAd, final OnNativeShowListener nativeShowListener) {
        if (!isNativeSupport() || getNativeAgent() == null) {
            if (nativeShowListener != null) {
                nativeShowListener.onTemplateError(-1, "not support");
                return;
            }
            return;
        } else if (noxNativeAd == null || noxNativeView == null) {
            if (nativeShowListener != null) {
                nativeShowListener.onTemplateError(-1, "third params error");
                return;
            }
            return;
        } else {
            AdLogger.log(TAG + ",pid:" + noxNativeAd.getPlacementId() + ",source:" + noxNativeAd.getNetworkSourceName() + ",sourceId:" + noxNativeAd.getSourceId() + ",native show start");
            try {
                // Set inside the try, so an exception from it is reported to the caller as "show
                // exception".
                setAdPaidListener(noxNativeAd);
                getNativeAgent().showNativeAd(noxNativeView, noxNativeAd, new OnNativeShowListener() {
                    @Override
                    public void onTemplateClick() {
                        AdLogger.log(TAG + ",pid:" + noxNativeAd.getPlacementId() + ",source:" + noxNativeAd.getNetworkSourceName() + ",sourceId:" + noxNativeAd.getSourceId() + ",native click");
                        if (nativeShowListener != null) {
                            nativeShowListener.onTemplateClick();
                        }
                    }

                    @Override
                    public void onTemplateError(int code, String message) {
                        AdLogger.log(TAG + ",pid:" + noxNativeAd.getPlacementId() + ",source:" + noxNativeAd.getNetworkSourceName() + ",sourceId:" + noxNativeAd.getSourceId() + ",native error,code:" + code + ",message:" + message);
                        if (nativeShowListener != null) {
                            nativeShowListener.onTemplateError(code, message);
                        }
                    }

                    @Override
                    public void onTemplateImpression() {
                        AdLogger.log(TAG + ",pid:" + noxNativeAd.getPlacementId() + ",source:" + noxNativeAd.getNetworkSourceName() + ",sourceId:" + noxNativeAd.getSourceId() + ",native impression");
                        if (noxNativeAd.getAdPaidListener() == null) {
                            AdRevenueTracker.getInstance().reportRevenue(noxNativeAd);
                        }
                        if (nativeShowListener != null) {
                            nativeShowListener.onTemplateImpression();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                AdLogger.log(TAG + ",pid:" + noxNativeAd.getPlacementId() + ",source:" + noxNativeAd.getNetworkSourceName() + ",sourceId:" + noxNativeAd.getSourceId() + ",native show exception");
                if (nativeShowListener != null) {
                    nativeShowListener.onTemplateError(-1, "show exception");
                }
            }
        }
    }

    /**
     * Not final. An unsupported adapter, a null ad and a missing agent share one error, and none
     * of the ad's id fields or the context are checked. Only the start event is logged; every
     * other event is forwarded as received.
     */
    public void showAdapterRewardedInterstitial(final NoxRewardedInterstitialAd noxRewardedInterstitialAd, final OnRewardedInterstititalShowListener onRewardedInterstititalShowListener) {
        if (!isRewardedInterstitialSupport() || noxRewardedInterstitialAd == null || getRewardedInterstitialAgent() == null) {
            AdLogger.log(TAG + "error,rewardedInterstitial is error or not support");
            if (onRewardedInterstititalShowListener != null) {
                onRewardedInterstititalShowListener.onRewardedInterstitialError(-1, "rewardedInterstitial is null");
                return;
            }
            return;
        }
        final String placementId = noxRewardedInterstitialAd.getPlacementId();
        final String sourceId = noxRewardedInterstitialAd.getSourceId();
        // Set outside the try, so an exception here propagates to the caller instead of becoming
        // an error callback, and it happens before the full-screen flag is raised.
        setAdPaidListener(noxRewardedInterstitialAd);
        try {
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
            getRewardedInterstitialAgent().showRewardedInterstitialAd(getContext(), noxRewardedInterstitialAd, new OnRewardedInterstititalShowListener() {

                @Override
                public void onRewardedInterstitialClick() {
                    if (onRewardedInterstititalShowListener != null) {
                        onRewardedInterstititalShowListener.onRewardedInterstitialClick();
                    }
                }

                @Override
                public void onRewardedInterstitialClose() {
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (onRewardedInterstititalShowListener != null) {
                        onRewardedInterstititalShowListener.onRewardedInterstitialClose();
                    }
                }

                @Override
                public void onRewardedInterstitialError(int code, String message) {
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (onRewardedInterstititalShowListener != null) {
                        onRewardedInterstititalShowListener.onRewardedInterstitialError(code, message);
                    }
                }

                @Override
                public void onRewardedInterstitialFinish() {
                    if (onRewardedInterstititalShowListener != null) {
                        onRewardedInterstititalShowListener.onRewardedInterstitialFinish();
                    }
                }

                @Override
                public void onRewardedInterstitialPlaying() {
                    if (onRewardedInterstititalShowListener != null) {
                        onRewardedInterstititalShowListener.onRewardedInterstitialPlaying();
                    }
                }

                @Override
                public void onRewardedInterstitialRewarded(String reward) {
                    if (onRewardedInterstititalShowListener != null) {
                        onRewardedInterstititalShowListener.onRewardedInterstitialRewarded(reward);
                    }
                }

                @Override
                public void onRewardedInterstitialStart() {
                    // Start is treated as the impression: revenue is reported here when no paid
                    // listener was set.
                    AdLogger.log(TAG + ",pid:" + placementId + ",source:" + noxRewardedInterstitialAd + ",sourceId:" + sourceId + ",reward impression");
                    if (noxRewardedInterstitialAd.getAdPaidListener() == null) {
                        AdRevenueTracker.getInstance().reportRevenue(noxRewardedInterstitialAd);
                    }
                    if (onRewardedInterstititalShowListener != null) {
                        onRewardedInterstititalShowListener.onRewardedInterstitialStart();
                    }
                }
            });
        } catch (Exception e) {
            AdLogger.log(TAG + ",pid:" + placementId + " rewardedInterstitial show error");
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
            if (onRewardedInterstititalShowListener != null) {
                onRewardedInterstititalShowListener.onRewardedInterstitialError(-1, "rewardedInterstitial show error");
            }
        }
    }

    /**
     * Same parameter and Activity checks as the app-open show, with the same full-screen flag
     * handling. onVideoStart is treated as the impression for revenue reporting.
     */
    public final void showAdapterRewardedVideo(final RewardedVideoAd rewardedVideoAd, final OnAdapterVideoShowListener onAdapterVideoShowListener) {
        if (!isRewardedVideoSupport() || getRewardAgent() == null) {
            if (onAdapterVideoShowListener != null) {
                onAdapterVideoShowListener.onVideoError(-1, "not support");
                return;
            }
            return;
        } else if (rewardedVideoAd == null) {
            if (onAdapterVideoShowListener != null) {
                onAdapterVideoShowListener.onVideoError(-1, "third params error");
                return;
            }
            return;
        } else {
            String adId = rewardedVideoAd.getAdId();
            final String placementId = rewardedVideoAd.getPlacementId();
            final String sourceId = rewardedVideoAd.getSourceId();
            // Any missing id or a non-Activity context gives -1 "third params error" before the
            // full-screen flag is raised.
            if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(placementId) || TextUtils.isEmpty(sourceId) || getContext() == null || !(getContext() instanceof Activity)) {
                if (onAdapterVideoShowListener != null) {
                    onAdapterVideoShowListener.onVideoError(-1, "third params error");
                    return;
                }
                return;
            }
            AdLogger.log(TAG + ",pid:" + placementId + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward show start");
            try {
                setAdPaidListener(rewardedVideoAd);
                AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
                getRewardAgent().showRewardedVideo(getContext(), rewardedVideoAd, new OnAdapterVideoShowListener() {
                    @Override
                    public void onVideoClick() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward click");
                        if (onAdapterVideoShowListener != null) {
                            onAdapterVideoShowListener.onVideoClick();
                        }
                    }

                    @Override
                    public void onVideoClose() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward close");
                        AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                        if (onAdapterVideoShowListener != null) {
                            onAdapterVideoShowListener.onVideoClose();
                        }
                    }

                    @Override
                    public void onVideoError(int code, String message) {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward error,code:" + code + ",message:" + message);
                        AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                        if (onAdapterVideoShowListener != null) {
                            onAdapterVideoShowListener.onVideoError(code, message);
                        }
                    }

                    @Override
                    public void onVideoFinish() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward finish");
                        if (onAdapterVideoShowListener != null) {
                            onAdapterVideoShowListener.onVideoFinish();
                        }
                    }

                    @Override
                    public void onVideoPlaying() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward playing");
                        if (onAdapterVideoShowListener != null) {
                            onAdapterVideoShowListener.onVideoPlaying();
                        }
                    }

                    @Override
                    public void onVideoRewarded(String reward, String rewardedPlacementId) {
                        // Logs the placement id supplied with the subclass's reward event rather
                        // than the ad's own, and forwards both values unchanged.
                        AdLogger.log(TAG + ",pid:" + rewardedPlacementId + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward rewarded");
                        if (onAdapterVideoShowListener != null) {
                            onAdapterVideoShowListener.onVideoRewarded(reward, rewardedPlacementId);
                        }
                    }

                    @Override
                    public void onVideoStart() {
                        AdLogger.log(TAG + ",pid:" + placementId + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward impression");
                        if (rewardedVideoAd.getAdPaidListener() == null) {
                            AdRevenueTracker.getInstance().reportRevenue(rewardedVideoAd);
                        }
                        if (onAdapterVideoShowListener != null) {
                            onAdapterVideoShowListener.onVideoStart();
                        }
                    }
                });
            } catch (Exception e) {
                AdLogger.log(TAG + ",pid:" + placementId + ",source:" + rewardedVideoAd.getNetworkSourceName() + ",sourceId:" + sourceId + ",reward show exception");
                AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                if (onAdapterVideoShowListener != null) {
                    onAdapterVideoShowListener.onVideoError(-1, "show exception");
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates to the protected hook, which is empty unless a subclass overrides it.
     */
    public void showConsentFlow(OnConsentShowListener onConsentShowListener) {
        showAdapterConsentFlow(onConsentShowListener);
    }

    /**
     * Empty in this class; a subclass may override it.
     */
    public void startDebuggerView(Context context, AdUnitEntity adUnitEntity) {
    }
}
