/*
 * Keeps one shared registry of ad placements and the ad objects loaded for them.
 * initAdPlacementManager stores each placement by id, records when it arrived, and files it into a
 * per-type list based on its numeric ad type. Loaded ads sit in per-format maps: some are keyed by
 * placement id, others by an ad id made by hashing the placement id with the current time. Show
 * state is tracked in separate impression maps. Frequency caps and first-load flags are kept in
 * preferences and a key-value store, and a main-thread Handler schedules delayed rewarded reloads.
 * Placements must be registered before the lookup, type and readiness methods can find them.
 */
package com.talvirio.sdk.ads.configration;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.entity.VideoAd;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.rewarded.RewardedContext;
import com.talvirio.sdk.common.utils.HashUtil;
import com.talvirio.sdk.utils.log.LogUtil;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SSPConfigurationEntity;
import com.talvirio.sdk.utils.KeyValueStoreProvider;
import com.talvirio.sdk.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdPlacementManager {
    /**
     * Created lazily by getInstance; the field is public, so outside code can also read or replace
     * the shared instance directly.
     */
    public static AdPlacementManager instance;

    public static AdPlacementManager getInstance() {
        if (instance == null) {
            instance = new AdPlacementManager();
        }
        return instance;
    }

    /**
     * Master map from placement id to its configuration; every getPlacement-based lookup reads
     * this map.
     */
    private Map<String, PlacementEntity> placements = new HashMap<>();
    /**
     * Registration time in epoch milliseconds per placement id, set by initAdPlacementManager and
     * compared by shouldUpdateConfig.
     */
    private Map<String, Long> placementInitTimes = new HashMap<>();
    /**
     * Per-type lists filled by separatePlacement. The video, rewarded, interstitial, rewarded
     * interstitial, app-open and audio adders reset state to 0. Readiness checks treat state 1 as
     * ready.
     */
    private List<PlacementEntity> rewardedVideoPlacements = new ArrayList<>();
    private List<PlacementEntity> rewardedInterstitialPlacements = new ArrayList<>();
    private List<PlacementEntity> nativePlacements = new ArrayList<>();

    private List<PlacementEntity> bannerPlacements = new ArrayList<>();

    private List<PlacementEntity> videoPlacements = new ArrayList<>();
    private List<PlacementEntity> interstitialPlacements = new ArrayList<>();
    private List<PlacementEntity> appOpenPlacements = new ArrayList<>();
    private List<PlacementEntity> audioPlacements = new ArrayList<>();

    private List<PlacementEntity> pendingPlacements = new ArrayList<>();

    /**
     * Rewarded video, rewarded interstitial and video ads are keyed by whatever key the caller
     * passes. The interstitial, audio and app-open maps are also filled with generated hashed ad
     * ids.
     */
    private Map<String, RewardedVideoAd> rewardedVideoSources = new HashMap<>();
    private Map<String, NoxRewardedInterstitialAd> rewardedInterstitialSources = new HashMap<>();
    private Map<String, VideoAd> videoSources = new HashMap<>();
    private Map<String, InterstitialAd> interstitialSources = new HashMap<>();
    private Map<String, AudioAd> audioSources = new HashMap<>();
    private Map<String, AppOpenAd> appOpenSources = new HashMap<>();

    /**
     * Native ads loaded into cache, keyed by ad id; reads from here are copied into
     * nativeImpressionSources.
     */
    private Map<String, NativeAd> nativeSources = new HashMap<>();

    /**
     * Native ads that have been looked up or marked shown. The get methods check this map before
     * nativeSources.
     */
    private Map<String, NativeAd> nativeImpressionSources = new HashMap<>();
    /**
     * Held by addNativePlacementSource, addNativePlacementSourceByAdId and
     * getCurrentImpressionNativePlacementSource. The other native methods read the maps without
     * taking it.
     */
    private final Object nativeLock = new Object();


    /**
     * Banner ads cached by ad id through addBannerPlacementSourceByAdId;
     * getCurrentBannerPlacementSource promotes entries from here into bannerImpressionSources.
     */
    private Map<String, BannerAd> cachedBannerSources = new HashMap<>();

    /**
     * Banner ads that have been looked up or had their shown flag changed, keyed by ad id;
     * consulted first on banner lookups.
     */
    private Map<String, BannerAd> bannerImpressionSources = new HashMap<>();
    private final Object bannerLock = new Object();

    /**
     * Banner ads keyed by placement id, written under the instance monitor by
     * addBannerPlacementSource.
     */
    private Map<String, BannerAd> bannerSources = new HashMap<>();

    private final Object videoLock = new Object();

    private final Object interstitialLock = new Object();
    private final Object rewardedLock = new Object();

    /**
     * Created on the first retry. The no-argument Handler constructor binds it to the calling
     * thread's Looper, so every later retry runs on that thread.
     */
    private Handler retryHandler;
    /**
     * Latest scheduled retry runnable per placement id, kept so stopLoadAdRetry can pass the same
     * instance to removeCallbacks.
     */
    private Map<String, Runnable> retryRunnables = new HashMap<>();

    /**
     * Banner ads saved by saveBannerAd under generated ad ids; read back only through
     * getCurrentImpressionBannerAd.
     */
    private Map<String, BannerAd> savedBannerAds = new HashMap<>();

    /**
     * Registering an id again replaces its entity and restarts its 30-minute config age. The
     * per-type add methods skip entries their list already contains.
     */
    public void initAdPlacementManager(String placementId, PlacementEntity placementEntity) {
        long initTime = System.currentTimeMillis();
        placementInitTimes.put(placementId,initTime);

        placements.put(placementId,placementEntity);
        separatePlacement(placementId);
    }

    /**
     * Reads the entity back from the placements map, so it relies on initAdPlacementManager having
     * stored it just before.
     */
    private void separatePlacement(String placementId) {
        PlacementEntity sspPlacement = getPlacement(placementId);
        if (sspPlacement == null) return;
        // getAdType is unboxed here, so a null type throws NullPointerException. Types outside 1
        // to 7 and 9 fall to default and stay only in the master map.
        switch (sspPlacement.getAdType()){
            case 3:
                LogUtil.debug("AdPlacementManager", "separatePlacements---type:"+ sspPlacement.getAdType() + "---placementId:" + sspPlacement.getPlacementId());
                addRewardedVideoPlacement(sspPlacement);
                break;
            case 5:
                addInterstitialPlacement(sspPlacement);
                break;
            case 4:
                LogUtil.debug("AdPlacementManager", "separatePlacements---type:"+ sspPlacement.getAdType() + "---placementId:" + sspPlacement.getPlacementId());
                addBannerPlacement(sspPlacement);
                break;
            case 1:
                LogUtil.debug("AdPlacementManager", "separatePlacements---type:"+ sspPlacement.getAdType() + "---placementId:" + sspPlacement.getPlacementId());
                addVideoPlacement(sspPlacement);
                break;
            case 6:
                addAppOpenPlacement(sspPlacement);
                break;
            case 7:
                addAudioPlacement(sspPlacement);
                break;
            case 2:
                LogUtil.debug("AdPlacementManager", "separatePlacements---type:"+ sspPlacement.getAdType() + "---placementId:" + sspPlacement.getPlacementId());
                addNativePlacement(sspPlacement);
                break;
            case 9:
                LogUtil.debug("AdPlacementManager", "separatePlacements---type:"+ sspPlacement.getAdType() + "---placementId:" + sspPlacement.getPlacementId());
                addRewardedInterstitialPlacement(sspPlacement);
                // rewarded interstitial placements are registered as native placements too
                LogUtil.debug("AdPlacementManager", "separatePlacements---type:"+ sspPlacement.getAdType() + "---placementId:" + sspPlacement.getPlacementId());
                addNativePlacement(sspPlacement);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the configuration's own placement list, or null for a null configuration. It does
     * not read or fill this manager's maps.
     */
    public List<PlacementEntity> getAllPlacements(SSPConfigurationEntity sspConfigurationEntity){

        if(sspConfigurationEntity ==null){
            return null;
        }
        return sspConfigurationEntity.getPlacements();
    }

    /**
     * get placement by placementID
     * @param placementId
     * @return PlacementEntity
     */
    public PlacementEntity getAllPlacements(String placementId){
        // Unlike getPlacement, this does not check for an empty id; it is a plain map lookup, so
        // unknown ids give null.
        return placements.get(placementId);
    }

    /**
     * check is support capping
     * @param context
     * @param placementEntity
     */
    public void saveCappingData(Context context, PlacementEntity placementEntity) {
        // A null entity is ignored and writes nothing. A frequency without a slash stores
        // support_capping_ as false, and isPlacementAvailable then clears the placement's
        // counters.
        if (placementEntity != null) {
            String frequency = placementEntity.getFrequency();
            boolean isSupportCapping = !TextUtils.isEmpty(frequency) && frequency.contains("/");
            PrefsUtil.put(context, "support_capping_" + placementEntity.getPlacementId(), isSupportCapping);
            if (isSupportCapping) {
                // For "3/60", split gives ["3","60"], so maxFrequency is 3 and continueTime is 60.
                // isPlacementAvailable reads 60 as minutes and turns it into a window of 3,600,000
                // ms. Non-numeric parts make Integer.valueOf throw NumberFormatException.
                String[] split = frequency.split("/");
                int maxFrequency = Integer.valueOf(split[0]);
                int continueTime = Integer.valueOf(split[1]);
                PrefsUtil.put(context, "capping_max_frequency_" + placementEntity.getPlacementId(), maxFrequency);
                PrefsUtil.put(context, "capping_continue_time_" + placementEntity.getPlacementId(), continueTime);
            }
        }
    }

    /**
     * check is can show ad by capping
     * @param context
     * @param placementId
     * @return bool
     */
    public boolean isPlacementAvailable(Context context, String placementId) {
        // Reads only the stored preferences, so capping applies only after saveCappingData has run
        // for this placement id.
        boolean isSupportCapping = PrefsUtil.get(context, "support_capping_" + placementId, false);
        if (!isSupportCapping) {
            // With capping off, any leftover window start or show count is zeroed so that a later
            // switch back to capping starts fresh.
            long cappingStartTime = PrefsUtil.get(context, "capping_start_time_" + placementId, 0L);
            if (cappingStartTime != 0L) {
                PrefsUtil.put(context, "capping_start_time_" + placementId, 0L);
            }
            int frequency = PrefsUtil.get(context, "capping_frequency_" + placementId, 0);
            if (frequency != 0) {
                PrefsUtil.put(context, "capping_frequency_" + placementId, 0);
            }
            return true;
        } else {
            long currentTime = System.currentTimeMillis();
            long startTime = PrefsUtil.get(context, "capping_start_time_" + placementId, 0L);
            long continueMinutes = PrefsUtil.get(context, "capping_continue_time_" + placementId, 0);
            // Minutes to milliseconds: 60 minutes gives 60 * 60 * 1000 = 3,600,000. With no stored
            // value it is 0, and every call ends the window at once.
            long continueTime = continueMinutes * 60 * 1000;
            // The first check after a reset opens the window at the current time. The re-read
            // returns the value just written.
            if (startTime == 0L) {
                PrefsUtil.put(context, "capping_start_time_" + placementId, currentTime);
                startTime = PrefsUtil.get(context, "capping_start_time_" + placementId, 0L);
            }
            int maxFrequency = PrefsUtil.get(context, "capping_max_frequency_" + placementId, 0);
            int currentFrequency = PrefsUtil.get(context, "capping_frequency_" + placementId, 0);

            LogUtil.debug("AdPlacementManager", "placementId===>" + placementId);

            long deviation = currentTime - startTime;
            LogUtil.debug("AdPlacementManager", "startTime====>" + startTime + "===currentTime===>" + currentTime + "===deviation===>" + deviation + "===continueTime===>" + continueTime);
            LogUtil.debug("AdPlacementManager", "maxFrequency===>" + maxFrequency + "===currentFrequency===>" + currentFrequency);
            // Once the window has passed, start and count are zeroed in preferences. This call's
            // result still uses the count read above. With max 3 and count 3, it returns false,
            // and the next call sees count 0 and returns true.
            if (deviation >= continueTime) {
                PrefsUtil.put(context, "capping_start_time_" + placementId, 0L);
                PrefsUtil.put(context, "capping_frequency_" + placementId, 0);
            }
            // With max 3, counts 0, 1 and 2 allow a show and count 3 blocks it until the window
            // resets. A missing max of 0 blocks every show while capping is on.
            return currentFrequency < maxFrequency;
        }
    }

    /**
     * Counts a show of the placement in the capping window that isPlacementAvailable reads.
     */
    public void increaseFrequency(Context context, String placementId) {
        // Increments whether or not capping is enabled. When capping is off, isPlacementAvailable
        // zeroes this count again on its next call.
        PrefsUtil.put(context, "capping_frequency_" + placementId, PrefsUtil.get(context, "capping_frequency_" + placementId, 0) + 1);
    }

    public void saveBannerAd(String placementId,BannerAd ad) {
        // The id depends on the placement id and the millisecond. Two saves for one placement
        // within the same millisecond produce the same id, and the second ad replaces the first.
        String adId = HashUtil.hash(placementId + System.currentTimeMillis());
        saveBannerAdByAdId(adId,ad);
    }

    public void saveBannerAdByAdId(String adId,BannerAd ad) {
        // An empty id stores nothing. Otherwise the ad is stamped with its id before storing, so
        // it can be found again from the ad itself.
        if(TextUtils.isEmpty(adId)){
            return;
        }
        ad.setAdId(adId);
        savedBannerAds.put(adId,ad);
    }
    public BannerAd getCurrentImpressionBannerAd(String adId) {
        // Reads savedBannerAds only. Banners stored through addBannerPlacementSourceByAdId live in
        // cachedBannerSources and are not found here.
        if(savedBannerAds.containsKey(adId)){
            return savedBannerAds.get(adId);
        }
        return null;
    }

    public void loadAdRetry(String placementId) {
        LogUtil.debug("AdPlacementManager", "loadAdRetry-----placementId:" + placementId);
        // The Handler is made on the thread of the first call. Calling this first from a thread
        // with no Looper makes the constructor throw.
        if (retryHandler == null) {
            retryHandler = new Handler();
        }
        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                // The rewarded context is looked up when the delay ends, not when the retry is
                // scheduled. The runnable keeps placementId for that call.
                RewardedContext rewardedContext = (RewardedContext) ContextProxy.getNoxContext("aiad_rewarded_context");
                rewardedContext.loadAdDetail(placementId, true,true);
            }
        };
        // Retries after 30 * 1000 = 30,000 ms. A retry still pending for the placement is
        // cancelled first, so the map holds the only one and stopLoadAdRetry cancels it.
        stopLoadAdRetry(placementId);
        retryHandler.postDelayed(retryRunnable, 30 * 1_000L);
        // Only the newest runnable is kept for the placement. The earlier one was already removed
        // from the Handler by stopLoadAdRetry.
        retryRunnables.put(placementId, retryRunnable);
    }

    public void stopLoadAdRetry(String placementId) {
        Runnable retryRunnable = retryRunnables.get(placementId);
        // The map entry is left in place after removal. A later call finds the same runnable
        // again, and removeCallbacks on a runnable that is no longer queued has no effect.
        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
    }

    public void setPlacementFirstLoad(String placementId, boolean isFirstLoad) {
        // The flag uses the "isFirstLoadInterstitial_" key prefix for every placement id given.
        // Without a main context or Android context the write is silently skipped.
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
        if (mainContext != null && mainContext.getContext() != null) {
            KeyValueStoreProvider.getInstance(mainContext.getContext()).putBoolean("mmkv_app_config", "isFirstLoadInterstitial_" + placementId, isFirstLoad);
        }
    }
    public boolean isPlacementFirstLoad(String placementId) {
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
        // Defaults to true both for a key never written and when no main context is available, so
        // a placement counts as first load until set to false.
        if (mainContext != null && mainContext.getContext() != null) {
            return KeyValueStoreProvider.getInstance(mainContext.getContext()).getBoolean("mmkv_app_config", "isFirstLoadInterstitial_" + placementId,true);
        }
        return true;
    }

    /**
     * Resolves the id through getPlacement. An empty or unknown id gives null, which the entity
     * overload ignores.
     */
    public void saveCappingData(Context context, String placementId) {
        saveCappingData(context, getPlacement(placementId));
    }

    public PlacementEntity getPlacement(String placementId) {
        // Null or empty ids return null without touching the map.
        if (!TextUtils.isEmpty(placementId)) {
            return placements.get(placementId);
        }

        return null;
    }

    public int getPlacementType(String placementId) {
        PlacementEntity placement = getPlacement(placementId);
        if (placement == null) {
            // -1 marks an unknown placement, since registered types are the positive codes sorted
            // in separatePlacement.
            return -1;
        }
        return placement.getAdType().intValue();
    }

    public String getPlacementSourceId(String placementId, String networkName) {
        PlacementEntity placement = getPlacement(placementId);
        if (placement == null) {
            return null;
        }
        String sourceId = null;
        // The loop does not stop at the first match, so the last unit whose source equals
        // networkName wins. With units (A, "x") and (A, "y"), asking for A returns "y". No match
        // gives null.
        for (AdUnitEntity unitEntity : placement.getAdNetWorkUnits()) {
            if (unitEntity.getAdSource().equals(networkName)) {
                sourceId = unitEntity.getSourceId();
            }
        }
        return sourceId;
    }

    /**
     * config is outdated 30 minutes after the placement was initialized
     */
    public boolean shouldUpdateConfig(String placementId) {
        // Ids never registered report false, so callers do not refresh configuration for them.
        if(placementInitTimes.containsKey(placementId)){
            long lastSetTime = placementInitTimes.get(placementId).longValue();
            long elapsed = System.currentTimeMillis() - lastSetTime;
            // 30 * 60 * 1000 = 1,800,000 ms, which fits in int. Exactly 30 minutes still counts as
            // current, and one millisecond more makes it outdated.
            if (elapsed > 30 * 60 * 1_000) {
                return true;
            }
        }
        return false;
    }

    public void addVideoPlacement(PlacementEntity placement) {
        if (placement == null) return;
        if(videoPlacements.contains(placement)){
            return;
        }

        // A newly added placement starts as not ready. setVideoAvailableByAdUnit later raises it
        // to 1, which isVideoPlacementReady looks for.
        placement.setState(0);
        videoPlacements.add(placement);
    }

    public void addVideoPlacementSource(String placementId, VideoAd ad) {
        videoSources.put(placementId,ad);
    }

    public void addBannerPlacement(PlacementEntity placement) {
        if (placement == null) return;
        if(bannerPlacements.contains(placement)){
            return;
        }

        // Banner placements have no state reset, because readiness for banners is not tracked
        // through these lists.
        bannerPlacements.add(placement);
    }

    public String assembleNativeBannerPlacementId(String placementId) {
        // Prefixes the id so native-banner entries get keys distinct from the plain placement id.
        // For "p1" it returns "native_banner_p1".
        return "native_banner_" + placementId;
    }

    /**
     * This is the only method that locks the instance monitor; the other maps use separate lock
     * objects or none.
     */
    public synchronized void addBannerPlacementSource(String placementId, BannerAd ad) {
        bannerSources.put(placementId,ad);
    }

    public BannerAd getBannerCachedPlacementSource(String adId) {
        // Reads the cache map only and, unlike getCurrentBannerPlacementSource, does not copy the
        // ad into the impression map.
        if (TextUtils.isEmpty(adId)) {
            return null;
        }
        if(cachedBannerSources.containsKey(adId)){
            return cachedBannerSources.get(adId);
        }
        return null;
    }

    public void addRewardedVideoPlacement(PlacementEntity placement) {
        if (placement == null) return;
        if(rewardedVideoPlacements.contains(placement)){
            return;
        }

        // Reset to 0 so isRewardedPlacementReady reports false until setRewardedState marks it 1.
        placement.setState(0);
        rewardedVideoPlacements.add(placement);
    }

    public void addRewardedVideoPlacementSource(String placementId, RewardedVideoAd ad) {
        rewardedVideoSources.put(placementId,ad);
    }

    public void addInterstitialPlacement(PlacementEntity placement) {
        if (placement == null) return;

        if(interstitialPlacements.contains(placement)){
            return;
        }

        placement.setState(0);
        interstitialPlacements.add(placement);

    }

    /**
     * Stores the ad under the caller's id as given. Unlike addInterstitialPlacementSource, it does
     * not stamp the id onto the ad.
     */
    public void addInterstitialPlacementSourceByAdId(String adId,InterstitialAd ad){
        interstitialSources.put(adId,ad);
    }

    public void addInterstitialPlacementSource(String placementId, InterstitialAd ad) {
        // Same hashed id scheme as saveBannerAd. A null ad is still stored under a fresh id, and
        // the lookup then returns null for it.
        String adId = HashUtil.hash(placementId + System.currentTimeMillis());
        if(ad!=null){
            ad.setAdId(adId);
        }
        interstitialSources.put(adId,ad);
    }

    public void addRewardedInterstitialPlacement(PlacementEntity placement) {
        if (placement == null) return;

        if(rewardedInterstitialPlacements.contains(placement)){
            return;
        }

        placement.setState(0);
        rewardedInterstitialPlacements.add(placement);

    }

    /**
     * Private: reached only through separatePlacement for ad type 6. It shares the same duplicate
     * check and state reset as the public adders.
     */
    private void addAppOpenPlacement(PlacementEntity placement) {
        if (placement == null) return;

        if(appOpenPlacements.contains(placement)){
            return;
        }

        placement.setState(0);
        appOpenPlacements.add(placement);
    }
    private void addAudioPlacement(PlacementEntity placement) {
        if (placement == null) return;

        if(audioPlacements.contains(placement)){
            return;
        }

        placement.setState(0);
        audioPlacements.add(placement);
    }

    /**
     * Keyed by whatever the caller passes; getCurrentRewardInterstitialPlacementSource and
     * isRewardedInterstitialAdAvailable look up with that same key.
     */
    public void addRewardedInterstitialPlacementSource(String placementId, NoxRewardedInterstitialAd ad) {
        rewardedInterstitialSources.put(placementId,ad);
    }

    public void addNativePlacementSourceByAdId(String adId,NativeAd ad){
        synchronized (nativeLock) {
            // An empty id is skipped. Otherwise the ad is stamped with its id, so a null ad throws
            // NullPointerException at setAdId.
            if(!TextUtils.isEmpty(adId)){
                LogUtil.debug("AdPlacementManager","add Native source ");
                ad.setAdId(adId);
                nativeSources.put(adId,ad);
            }
        }
    }

    public void addNativePlacement(PlacementEntity placement) {
        if (placement == null) return;

        if(nativePlacements.contains(placement)){
            return;
        }

        // Also receives type 9 placements from separatePlacement, so one entity can be both here
        // and in rewardedInterstitialPlacements.
        nativePlacements.add(placement);
    }

    public void addNativePlacementSource(String placementId, NativeAd ad) {
        synchronized (nativeLock) {
            LogUtil.debug("AdPlacementManager","add Native source ");
            // The id is generated under nativeLock, but the time-based hash still repeats for two
            // calls on one placement in the same millisecond.
            String adId = HashUtil.hash(placementId + System.currentTimeMillis());
            ad.setAdId(adId);
            nativeSources.put(adId,ad);
        }
    }

    /**
     * Writes the cache map only. An earlier entry in bannerImpressionSources under the same id
     * keeps priority on lookups until removeTelnonoBanner clears it.
     */
    public void addBannerPlacementSourceByAdId(String adId, BannerAd ad) {
        synchronized (bannerLock) {
            if(!TextUtils.isEmpty(adId)){
                LogUtil.debug("AdPlacementManager","add Native source ");
                ad.setAdId(adId);
                cachedBannerSources.put(adId,ad);
            }
        }
    }

    public void addAppOpenAdPlacementSource(String placementId,AppOpenAd ad){
        String adId = HashUtil.hash(placementId + System.currentTimeMillis());
        if(ad!=null){
            ad.setAdId(adId);
        }
        // A null ad is stored too, so containsKey is true for its id while the lookup returns
        // null.
        appOpenSources.put(adId,ad);
    }
    public void addAppOpenAdPlacementSourceByAdId(String adId,AppOpenAd ad){
        appOpenSources.put(adId,ad);
    }
    public void removeAppOpenAdPlacementSource(String adId){
        appOpenSources.remove(adId);
    }
    public AppOpenAd getCurrentAppOpenAdPlacementSource(String adId){
        // Both absent ids and ids mapped to null give null; isAppOpenAdAvailable then reports
        // false.
        if (!appOpenSources.containsKey(adId)) {
            return null;
        }
        return appOpenSources.get(adId);
    }

    public void addAudioAdPlacementSource(String placementId,AudioAd ad){
        String adId = HashUtil.hash(placementId + System.currentTimeMillis());
        if(ad!=null){
            ad.setAdId(adId);
        }
        audioSources.put(adId,ad);
    }
    public void addAudioAdPlacementSourceByAdId(String adId,AudioAd ad){
        audioSources.put(adId,ad);
    }
    public void removeAudioAdPlacementSource(String adId){
        audioSources.remove(adId);
    }
    public AudioAd getCurrentAudioAdPlacementSource(String adId){
        if (!audioSources.containsKey(adId)) {
            return null;
        }
        return audioSources.get(adId);
    }

    /**
     * Clears both maps. Removing only the cache entry would leave a promoted copy that
     * getCurrentBannerPlacementSource still returns.
     */
    public void removeTelnonoBanner(String adId) {
        cachedBannerSources.remove(adId);
        bannerImpressionSources.remove(adId);
    }

    public void removeTelnonoNative(String adId) {
        nativeSources.remove(adId);
        nativeImpressionSources.remove(adId);
    }

    public void changeBannerSourceShowedState(String adId,boolean showState) {
        if(TextUtils.isEmpty(adId)){
            return;
        }
        // The lookup promotes a cached ad into the impression map, so the put below only replaces
        // the entry with the same object.
        BannerAd currentBannerAd = getCurrentBannerPlacementSource(adId);
        LogUtil.debug("AdPlacementManager","changeBannerSourceShowedState  bannerAd:" + currentBannerAd);
        if(currentBannerAd == null){
            return;
        }
        // The flag is set on the shared object, so it is visible through every map holding this
        // ad.
        currentBannerAd.setShowed(showState);
        bannerImpressionSources.put(adId,currentBannerAd);
    }

    public BannerAd getCurrentBannerPlacementSource(String adId) {
        if(TextUtils.isEmpty(adId)){
            return null;
        }
        // Impression entries take priority over the cache. On first lookup the cached ad is copied
        // in, so it stays reachable until removeTelnonoBanner clears both maps.
        if (!bannerImpressionSources.containsKey(adId)) {
            LogUtil.debug("AdPlacementManager","getCurrentBanner impression sources null");
            if(!cachedBannerSources.containsKey(adId)){
                LogUtil.debug("AdPlacementManager","getCurrentBanner cached sources null");
                return null;
            }
            BannerAd cachedAd = cachedBannerSources.get(adId);
            bannerImpressionSources.put(adId,cachedAd);
        }

        return bannerImpressionSources.get(adId);
    }

    public boolean getBannerShowedState(String adId) {
        if(TextUtils.isEmpty(adId)){
            return false;
        }
        // Unknown ids and null entries report false, the same as an ad that was not shown.
        BannerAd bannerAd = getCurrentBannerPlacementSource(adId);
        if (bannerAd == null) {
            return false;
        }
        LogUtil.debug("AdPlacementManager","getBannerShowedState----bannerAd:"+bannerAd + "---bannerAdssss"+(bannerAd.isShowed()));
        return bannerAd.isShowed();
    }

    public void changeNativeSourceShowedState(String adId,boolean showState) {
        if(TextUtils.isEmpty(adId)){
            return;
        }
        // Uses the same promote-on-read lookup as banners, so the ad ends up in
        // nativeImpressionSources even before the put below.
        NativeAd currentNativeAd = getCurrentNativePlacementSource(adId);
        LogUtil.debug("AdPlacementManager","changeNativeSourceShowedState  nativeAd:" + currentNativeAd);
        if(currentNativeAd == null){
            return;
        }
        currentNativeAd.setShowed(showState);
        nativeImpressionSources.put(adId,currentNativeAd);
    }


    public NativeAd getCurrentNativePlacementSource(String adId) {

        if(TextUtils.isEmpty(adId)){
            return null;
        }


        // The impression map takes priority. On the first lookup a cached ad is copied into it, so
        // it stays reachable until removeTelnonoNative clears both maps.
        if (!nativeImpressionSources.containsKey(adId)) {

            LogUtil.debug("AdPlacementManager","getCurrentNative impression sources null");

            if(!nativeSources.containsKey(adId)){

                LogUtil.debug("AdPlacementManager","getCurrentNative cached sources null");
                return null;
            }

            NativeAd cachedAd = nativeSources.get(adId);

            nativeImpressionSources.put(adId,cachedAd);
        }

        return nativeImpressionSources.get(adId);
    }

    /**
     * Always copies from nativeSources, replacing any impression entry. An id missing from the
     * cache stores null, and later getCurrentNativePlacementSource calls then return null for it.
     */
    public NativeAd getCurrentImpressionNativePlacementSource(String adId) {
        NativeAd nativeAd;
        synchronized (nativeLock) {

            LogUtil.debug("AdPlacementManager","getCurrentImpressionNativePlacementSource 1111 ");

            if(TextUtils.isEmpty(adId)){
                return null;
            }
            nativeAd = nativeSources.get(adId);
            nativeImpressionSources.put(adId,nativeAd);
        }
        LogUtil.debug("AdPlacementManager","getCurrentImpressionNativePlacementSource 222");

        return nativeAd;

    }
    public NativeAd getNativeCachedPlacementSource(String adId) {
        if(TextUtils.isEmpty(adId)){
            return null;
        }
        // Plain cache read with no promotion. Ads already removed from the cache but kept in the
        // impression map are not found here.
        if(nativeSources.containsKey(adId)){
            return nativeSources.get(adId);
        }
        return null;
    }

    public boolean getNativeShowedState(String adId) {
        if(TextUtils.isEmpty(adId)){
            return false;
        }

        NativeAd nativeAd = getCurrentNativePlacementSource(adId);
        if (nativeAd == null) {
            return false;
        }
        LogUtil.debug("AdPlacementManager","getNativeShowedState----nativead:"+nativeAd + "---nativeAdssss"+(nativeAd.isShowed()));

        return nativeAd.isShowed();
    }

    public boolean isNativeAdValid(String adId) {
        // Null or empty ids give null from the lookup and so false here. Validity is then decided
        // by the adapter registered for the ad's network name.
        NativeAd nativeAd = getCurrentNativePlacementSource(adId);
        if(nativeAd == null){
            return false;
        }
        String nativeAdNetworkName = nativeAd.getNetworkSourceName();
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(nativeAdNetworkName);
        if(adapter !=null){
            return adapter.isAdapterNativeAdValid(nativeAd);
        }
        return false;
    }


    public RewardedVideoAd getCurrentRewardVideoPlacementSource(String adId) {
        if (!rewardedVideoSources.containsKey(adId)) {
            return null;
        }
        return rewardedVideoSources.get(adId);
    }

    public VideoAd getCurrentVideoPlacementSource(String adId) {
        if (!videoSources.containsKey(adId)) {
            return null;
        }
        return videoSources.get(adId);
    }


    public void setVideoAvailableByAdUnit(String placementId, String adSource) {
        // Only units with both a source name and a source id count. With an empty adSource,
        // nothing is changed.
        List<AdUnitEntity> adUnitEntityList = AdUnitManager.getInstance().getSupportAdUnit(placementId);
        if (adUnitEntityList != null) {
            for (AdUnitEntity adUnitEntity : adUnitEntityList) {
                if (!TextUtils.isEmpty(adUnitEntity.getAdSource()) && !TextUtils.isEmpty(adUnitEntity.getSourceId())) {
                    if (!TextUtils.isEmpty(adSource) && adUnitEntity.getAdSource().equals(adSource)) {
                        PlacementEntity sspPlacement = getPlacement(placementId);
                        if(sspPlacement == null){
                            continue;
                        }
                        // Type 3 sets rewarded state and type 1 sets video state. Other types
                        // match but change nothing.
                        if (sspPlacement.getAdType().intValue() == 3) {
                            setRewardedState(placementId, 1);
                        } else if (sspPlacement.getAdType().intValue() == 1) {
                            setVideoState(placementId, 1);
                        }
                    }
                }
            }
        }
    }

    public void setRewardedState(String placementId, Integer state) {
        if (rewardedVideoPlacements != null) {
            // Updates every entry with this id rather than stopping at the first match, so
            // duplicate entries all get the state.
            for (PlacementEntity placementEntity : rewardedVideoPlacements) {
                if (placementEntity.getPlacementId().equals(placementId)) {
                    placementEntity.setState(state);
                }
            }
        }
    }

    public void setVideoState(String placementId, Integer state) {
        if (videoPlacements != null) {
            for (PlacementEntity placementEntity : videoPlacements) {
                if (placementEntity.getPlacementId().equals(placementId)) {
                    placementEntity.setState(state);
                }
            }
        }
    }


    public boolean isVideoPlacementReady(String placementId) {
        boolean isReady = false;

        if (videoPlacements == null) {
            return false;
        }
        for (PlacementEntity placementEntity : videoPlacements) {
            // Only state 1 counts as ready. Newly added placements have state 0.
            if (placementEntity.getPlacementId().equals(placementId) && placementEntity.getState() == 1) {
                isReady = true;
                break;
            }
        }
        return isReady;
    }


    public boolean isRewardedVideoAdAvailable(String placement) {
        // The argument is the key used when the ad was stored; the adapter is then asked about it
        // together with the ad's own placement id.
        RewardedVideoAd rewardedVideoAd = getCurrentRewardVideoPlacementSource(placement);
        if(rewardedVideoAd == null){
            return false;
        }
        String rewardedVideoAdNetworkName = rewardedVideoAd.getNetworkSourceName();
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(rewardedVideoAdNetworkName);
        if(adapter !=null) {
            return adapter.isAdapterRewardedVideoAvailable(placement, rewardedVideoAd.getPlacementId());
        }
        return false;
    }

    public List<PlacementEntity> getCacheRewardedVideoPlacement(String adSource) {
        List<PlacementEntity> activeRewardedPlacements = new ArrayList<>();
        // An empty registry returns null, but a registry with no matching placements returns an
        // empty list, so callers must handle both.
        if (rewardedVideoPlacements.size() == 0) {
            return null;
        }
        for (PlacementEntity rewardedPlacement : rewardedVideoPlacements) {
            List<AdUnitEntity> adUnitEntityList = AdUnitManager.getInstance().getSupportAdUnit(rewardedPlacement.getPlacementId());
            if (adUnitEntityList == null) {
                continue;
            }
            for (AdUnitEntity adUnitEntity : adUnitEntityList) {
                // A placement is added once per matching unit. Two units from the same source add
                // the same placement twice.
                if (adUnitEntity != null && !TextUtils.isEmpty(adUnitEntity.getAdSource()) && !TextUtils.isEmpty(adUnitEntity.getSourceId()) && !TextUtils.isEmpty(adSource) && adUnitEntity.getAdSource().equals(adSource)) {
                    activeRewardedPlacements.add(rewardedPlacement);
                }
            }
        }
        return activeRewardedPlacements;
    }


    public List<PlacementEntity> getCacheVideoPlacement(String adSource) {
        List<PlacementEntity> activeVideoPlacements = new ArrayList<>();

        // Same null-versus-empty rule and per-unit duplicates as getCacheRewardedVideoPlacement.
        if (videoPlacements.size() == 0) {
            return null;
        }
        for (PlacementEntity videoPlacement : videoPlacements) {
            List<AdUnitEntity> adUnitEntityList = AdUnitManager.getInstance().getSupportAdUnit(videoPlacement.getPlacementId());
            if (adUnitEntityList == null) {
                continue;
            }
            for (AdUnitEntity adUnitEntity : adUnitEntityList) {
                if (adUnitEntity != null && !TextUtils.isEmpty(adUnitEntity.getAdSource()) && !TextUtils.isEmpty(adUnitEntity.getSourceId()) && !TextUtils.isEmpty(adSource) && adUnitEntity.getAdSource().equals(adSource)) {
                    activeVideoPlacements.add(videoPlacement);
                }
            }
        }

        return activeVideoPlacements;
    }

    public boolean isInterstitialAdAvailable(String placement) {
        InterstitialAd interstitialAd = getCurrentInterstitialPlacementSource(placement);
        if(interstitialAd == null){
            return false;
        }
        String interstitialAdNetworkName = interstitialAd.getNetworkSourceName();
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(interstitialAdNetworkName);
        if(adapter !=null){
            // Type 9 ads stored in the interstitial map are checked with the adapter's
            // rewarded-interstitial method; all other types use the interstitial check.
            int type = interstitialAd.getAdType();
            String placementId = interstitialAd.getPlacementId();
            if(type == 9) {
                return adapter.isAdapterRewardedInterstitialAvailable(placement,placementId);
            }else {
                return adapter.isAdapterInterstitialAvailable(placement,placementId);
            }
        }
        return false;
    }

    public boolean isAudioAdAvailable(String placement) {
        AudioAd audioAd = getCurrentAudioAdPlacementSource(placement);
        if(audioAd == null){
            return false;
        }
        String audioAdNetworkName = audioAd.getNetworkSourceName();
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(audioAdNetworkName);
        // Only the key passed in is forwarded to the adapter; the stored ad is used only to pick
        // the adapter by network name.
        if(adapter !=null){
            return adapter.isAdapterAudioAdAvailable(placement);
        }
        return false;
    }

    public boolean isAppOpenAdAvailable(String placement) {
        AppOpenAd appOpenAd = getCurrentAppOpenAdPlacementSource(placement);
        if(appOpenAd == null){
            return false;
        }
        String appOpenNetworkName = appOpenAd.getNetworkSourceName();
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(appOpenNetworkName);
        if(adapter !=null){
            return adapter.isAdapterAppOpenAdAvailable(placement);
        }
        return false;
    }

    public InterstitialAd getCurrentInterstitialPlacementSource(String adId) {
        if (!interstitialSources.containsKey(adId)) {
            return null;
        }
        return interstitialSources.get(adId);
    }

    public void removeInterstitialPlacementSource(String adId){
        interstitialSources.remove(adId);
    }

    public NoxRewardedInterstitialAd getCurrentRewardInterstitialPlacementSource(String adId) {
        if (!rewardedInterstitialSources.containsKey(adId)) {
            return null;
        }
        return rewardedInterstitialSources.get(adId);
    }
    public boolean isRewardedInterstitialAdAvailable(String placement) {
        NoxRewardedInterstitialAd rewardedInterstitialAd = getCurrentRewardInterstitialPlacementSource(placement);
        if(rewardedInterstitialAd == null){
            return false;
        }
        String rewardedInterstitialAdNetworkName = rewardedInterstitialAd.getNetworkSourceName();
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(rewardedInterstitialAdNetworkName);
        if(adapter !=null){
            return adapter.isAdapterRewardedInterstitialAvailable(placement,rewardedInterstitialAd.getPlacementId());
        }
        return false;
    }

    public boolean isRewardedInterstitialPlacementReady(String placementId) {
        boolean isReady = false;

        // Same scan as isRewardedPlacementReady: the first entry with a matching id and state 1
        // makes it true.
        if (rewardedInterstitialPlacements == null) {
            return false;
        }

        for (PlacementEntity placementEntity : rewardedInterstitialPlacements) {
            if (placementEntity.getPlacementId().equals(placementId) && placementEntity.getState() == 1) {
                isReady = true;
                break;
            }
        }
        return isReady;
    }

    public boolean isRewardedPlacementReady(String placementId) {
        boolean isReady = false;

        if (rewardedVideoPlacements == null) {
            return false;
        }

        for (PlacementEntity placementEntity : rewardedVideoPlacements) {
            if (placementEntity.getPlacementId().equals(placementId) && placementEntity.getState() == 1) {
                isReady = true;
                break;
            }
        }
        return isReady;
    }

    /**
     * return banner refresh frequency
     *
     * @param placementId placement id
     * @return rfrequency
     */
    public int getBannerRefreshFrequency(String placementId) {
        PlacementEntity placement = getPlacement(placementId);
        if (placement != null) {
            // Only type 4 placements read their own value. A stored 0, an unknown id or any other
            // type all fall back to 60.
            if (placement.getAdType().intValue() == 4) {
                int frequency = placement.getBannerRefreshFrequency();
                if (frequency == 0) {
                    frequency = 60;
                }
                return frequency;
            }
        }
        return 60;
    }

    public List<String> getBannerPlacementsIdList(){
        List<String> placementList = new ArrayList<>();
        // Builds a new list of ids in registration order, so changes to it do not affect the
        // manager.
        for(PlacementEntity placementEntity: bannerPlacements){
            placementList.add(placementEntity.getPlacementId());
        }
        return  placementList;
    }

    public List<PlacementEntity> getBannerPlacements() {
        // Returns the live internal list, so callers that modify it also change what this manager
        // tracks.
        return bannerPlacements;
    }


}
