/*
 * Keeps one in-memory cache slot per placement id for banner, native, interstitial, rewarded video
 * and app-open ads loaded through third-party mediation networks, and drives their loading,
 * retrying, availability checks and showing. A public fetch call records the request source, marks
 * the placement as loading, asks BidRequester for a bid, then passes the bid response to AdLoader
 * whether the bid succeeded or failed. A loaded ad goes into the per-type map and clears that
 * type's retry counters; a null ad or a load error schedules a retry on a main-looper Handler.
 * hasAvailableAd and the pull methods read those maps, drop stale or consumed entries and start
 * reloads. The show methods take a clone out of the cache, start a timeout timer that resets the
 * adapter, and reload after close or error.
 */
package com.talvirio.sdk.rcconfig;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.UserLayerManager;
import com.talvirio.sdk.ads.bidding.AdListenerRegistry;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.ads.rewarded.RewardedContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;
import com.talvirio.sdk.loader.AdLoadCallback;
import com.talvirio.sdk.loader.AdLoader;
import com.talvirio.sdk.loader.BidRequester;
import com.talvirio.sdk.loader.WaitCallbackRegistry;
import com.talvirio.sdk.logging.AdLogger;
import com.talvirio.sdk.util.time.TimeUtil;
import com.talvirio.sdk.other.FirebaseLog;

import java.util.HashMap;
import java.util.Map;

public class ThirdSpecialMediationManagerHelper {

    private static final String TAG = "[ThirdSpecialManagerHelper]";
    /**
     * Created on the first getInstance call and kept in this static field from then on, so every
     * caller shares the same maps and handler.
     */
    private static ThirdSpecialMediationManagerHelper instance;
    /**
     * Placement id to the waterfall branch given to the last public fetch call. The retry paths
     * call the overloads that take isRetry directly, so a retry never overwrites this entry.
     */
    private Map<String, String> requestSource = new HashMap<>();

    /**
     * Appended by wrapMediationNetwork to build the key for AdUnitManager.getAvailableAdapter,
     * e.g. "AppLovin" becomes "AppLovinMediation".
     */
    private static final String MEDIATION_NETWORK_WRAP_SUFFIX = "Mediation";

    /**
     * Placement id to the loaded banner. A null value means the slot was consumed by pullBannerAd
     * or dropped as invalid; the key stays in the map.
     */
    private Map<String, BannerAd> bannerAdMap = new HashMap<>();
    /**
     * Retry counter per placement. It is reset to 0 on a successful load. In the capped retry path
     * it also caps the number of attempts at 3.
     */
    private Map<String, Integer> bannerRetryTimeMap = new HashMap<>();
    /**
     * Milliseconds that passed between scheduling the last retry and its actual run. It is read
     * back only so the next load's tracking event can report it.
     */
    private Map<String, Long> retryBannerIntervalMap = new HashMap<>();
    /**
     * Delay in seconds for the doubling retry path. maxBannerRetry doubles it on each failure, and
     * resetMaxBannerAdRetryInterval sets it back to 1 after a success.
     */
    private Map<String, Integer> bannerRetryIntervalMap = new HashMap<>();
    /**
     * True from the moment a fetch starts until a success, a retry run or a give-up clears it.
     * While true, every fetchBanner call for that pid returns at once.
     */
    private Map<String, Boolean> bannerLoadState = new HashMap<>();

    private Map<String, NativeAd> nativeAdMap = new HashMap<>();
    private Map<String, Integer> nativeRetryTimeMap = new HashMap<>();
    private Map<String, Long> retryNativeIntervalMap = new HashMap<>();
    private Map<String, Integer> nativeRetryIntervalMap = new HashMap<>();
    private Map<String, Boolean> nativeLoadState = new HashMap<>();

    private Map<String, InterstitialAd> interstitialAdMap = new HashMap<>();
    private Map<String, Boolean> interstitialLoadState = new HashMap<>();
    /**
     * Every retry is posted on this handler, so retried fetches run on the main thread. The null
     * checks before each post recreate it if the field has been cleared.
     */
    private Handler thirdLoadHandler = new Handler(Looper.getMainLooper());
    private Map<String, Integer> interstitialRetryTimeMap = new HashMap<>();
    private Map<String, Long> retryInterstitialIntervalMap = new HashMap<>();
    private Map<String, Integer> interstitialRetryIntervalMap = new HashMap<>();
    /**
     * True while a doubling-delay interstitial retry is pending. It makes a second failure during
     * that wait log trackIsTrying instead of queueing another delayed retry. Banner and native
     * have no such flag.
     */
    private Map<String, Boolean> interstitialRetryStateMap = new HashMap<>();

    private Map<String, RewardedVideoAd> rewardedVideoAdMap = new HashMap<>();
    private Map<String, Boolean> rewardedVideoLoadState = new HashMap<>();
    private Map<String, Integer> rewardedVideoRetryTimeMap = new HashMap<>();
    private Map<String, Long> retryRewardedVideoIntervalMap = new HashMap<>();
    private Map<String, Integer> rewardedVideoRetryIntervalMap = new HashMap<>();
    private Map<String, Boolean> rewardedVideoRetryStateMap = new HashMap<>();

    private Map<String, AppOpenAd> appOpenAdMap = new HashMap<>();
    private Map<String, Boolean> appOpenLoadState = new HashMap<>();
    private Map<String, Integer> appOpenRetryTimeMap = new HashMap<>();
    private Map<String, Long> retryAppOpenIntervalMap = new HashMap<>();
    private Map<String, Integer> appOpenRetryIntervalMap = new HashMap<>();
    private Map<String, Boolean> appOpenRetryStateMap = new HashMap<>();

    /**
     * Records the type that won the last bidBannerAndNative comparison (4 or 2) per banner
     * placement. pullWinnerInBannerAndNative unboxes this entry, so bidBannerAndNative must have
     * stored one for that pid before the pull.
     */
    private Map<String, Integer> winnerAdTypeMap = new HashMap<>();

    /**
     * Used only by adapterNameWrapper, which builds the adapter key used when a show times out.
     */
    private static final String MEDIATION_ADAPTER_SUFFIX = "Mediation";

    public static ThirdSpecialMediationManagerHelper getInstance() {
        if (instance == null) {
            instance = new ThirdSpecialMediationManagerHelper();
        }
        return instance;
    }

    /**
     * True from the start of a show call until close, error, exception or watcher timeout clears
     * it. It is only consulted when strict mode is on.
     */
    private Map<String, Boolean> adShowState = new HashMap<>();

    private void setAdShowState(String pid, boolean show) {
        adShowState.put(pid, show);
    }

    /**
     * Outside strict mode this always answers false, so the reload helpers are never held back by
     * a show in progress. In strict mode a pid with no recorded show also counts as not showing.
     */
    private boolean getAdShowState(String pid) {
        if (Telnono.getInstance()
                .getTelnonoOptions()
                .isStrictMode()) {
            if (adShowState.containsKey(pid)) {
                return adShowState.get(pid);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private String wrapMediationNetwork(String network) {
        return network + MEDIATION_NETWORK_WRAP_SUFFIX;
    }

    /**
     * Same key as wrapMediationNetwork except that "PrebidMoPub" maps to "MoPubMediation". Only
     * resetAdapterState uses it, so a show timeout on that branch resets the MoPub adapter.
     */
    private String adapterNameWrapper(String network) {
        return ("PrebidMoPub".equals(network) ? "MoPub" : network) + MEDIATION_ADAPTER_SUFFIX;
    }

    /**
     * The five isXxxLoading readers share this shape: a missing entry means not loading. That
     * makes the very first fetch for a pid pass the guard.
     */
    private boolean isBannerAdLoading(String pid) {
        if (bannerLoadState.containsKey(pid)) {
            return bannerLoadState.get(pid);
        } else {
            return false;
        }
    }

    private boolean isNativeAdLoading(String pid) {
        if (nativeLoadState.containsKey(pid)) {
            return nativeLoadState.get(pid);
        } else {
            return false;
        }
    }

    private boolean isInterstitialAdLoading(String pid) {
        if (interstitialLoadState.containsKey(pid)) {
            return interstitialLoadState.get(pid);
        } else {
            return false;
        }
    }

    private boolean isRewardedVideoAdLoading(String pid) {
        if (rewardedVideoLoadState.containsKey(pid)) {
            return rewardedVideoLoadState.get(pid);
        } else {
            return false;
        }
    }

    private boolean isAppOpenAdLoading(String pid) {
        if (appOpenLoadState.containsKey(pid)) {
            return appOpenLoadState.get(pid);
        } else {
            return false;
        }
    }

    /**
     * Set to true by the fetch overloads that take isRetry and back to false on success, before a
     * retried fetch and when the capped retries give up. A failed attempt leaves it true, so
     * outside fetch calls are ignored until one of those runs.
     */
    private void setBannerLoadState(String pid, Boolean isLoading) {
        bannerLoadState.put(pid, isLoading);
    }

    private void setNativeLoadState(String pid, Boolean isLoading) {
        nativeLoadState.put(pid, isLoading);
    }

    private void setInterstitialLoadState(String pid, Boolean isLoading) {
        interstitialLoadState.put(pid, isLoading);
    }

    private void setRewardedVideoLoadState(String pid, Boolean isLoading) {
        rewardedVideoLoadState.put(pid, isLoading);
    }

    private void setAppOpenLoadState(String pid, Boolean isLoading) {
        appOpenLoadState.put(pid, isLoading);
    }

    /**
     * Reading seeds a 0 entry for an unknown pid. Because of that, the fetch tracking on a retry
     * and the first capped retry both start counting from 0. The other four getXxxRetryTime
     * methods behave the same way.
     */
    private int getBannerRetryTime(String pid) {
        if (bannerRetryTimeMap.containsKey(pid)) {
            return bannerRetryTimeMap.get(pid);
        } else {
            bannerRetryTimeMap.put(pid, 0);
            return 0;
        }
    }

    private int getNativeRetryTime(String pid) {
        if (nativeRetryTimeMap.containsKey(pid)) {
            return nativeRetryTimeMap.get(pid);
        } else {
            nativeRetryTimeMap.put(pid, 0);
            return 0;
        }
    }

    private int getInterstitialRetryTime(String pid) {
        if (interstitialRetryTimeMap.containsKey(pid)) {
            return interstitialRetryTimeMap.get(pid);
        } else {
            interstitialRetryTimeMap.put(pid, 0);
            return 0;
        }
    }

    private int getRewardedVideoRetryTime(String pid) {
        if (rewardedVideoRetryTimeMap.containsKey(pid)) {
            return rewardedVideoRetryTimeMap.get(pid);
        } else {
            rewardedVideoRetryTimeMap.put(pid, 0);
            return 0;
        }
    }

    private int getAppOpenRetryTime(String pid) {
        if (appOpenRetryTimeMap.containsKey(pid)) {
            return appOpenRetryTimeMap.get(pid);
        } else {
            appOpenRetryTimeMap.put(pid, 0);
            return 0;
        }
    }

    /**
     * Seeds 0L on first read, like the retry-count getters. The value is only ever used as the
     * retry-interval field of the tracking event.
     */
    private long getBannerRetryInterval(String pid) {
        if (retryBannerIntervalMap.containsKey(pid)) {
            return retryBannerIntervalMap.get(pid);
        } else {
            retryBannerIntervalMap.put(pid, 0L);
            return 0L;
        }

    }

    private long getNativeRetryInterval(String pid) {
        if (retryNativeIntervalMap.containsKey(pid)) {
            return retryNativeIntervalMap.get(pid);
        } else {
            retryNativeIntervalMap.put(pid, 0L);
            return 0L;
        }

    }

    private long getInterstitialRetryInterval(String pid) {
        if (retryInterstitialIntervalMap.containsKey(pid)) {
            return retryInterstitialIntervalMap.get(pid);
        } else {
            retryInterstitialIntervalMap.put(pid, 0L);
            return 0L;
        }

    }

    private long getRewardedVideoRetryInterval(String pid) {
        if (retryRewardedVideoIntervalMap.containsKey(pid)) {
            return retryRewardedVideoIntervalMap.get(pid);
        } else {
            retryRewardedVideoIntervalMap.put(pid, 0L);
            return 0L;
        }

    }

    private long getAppOpenRetryInterval(String pid) {
        if (retryAppOpenIntervalMap.containsKey(pid)) {
            return retryAppOpenIntervalMap.get(pid);
        } else {
            retryAppOpenIntervalMap.put(pid, 0L);
            return 0L;
        }

    }

    /**
     * Returns null both when the pid was never loaded and when its slot was emptied. Unlike
     * pullBannerAd, it leaves the cache untouched.
     */
    private BannerAd getBannerAd(String pid) {
        if (bannerAdMap.containsKey(pid)) {
            return bannerAdMap.get(pid);
        } else {
            return null;
        }
    }

    private NativeAd getNativeAd(String pid) {
        if (nativeAdMap.containsKey(pid)) {
            return nativeAdMap.get(pid);
        } else {
            return null;
        }
    }

    private InterstitialAd getInterstitialAd(String pid) {
        if (interstitialAdMap.containsKey(pid)) {
            return interstitialAdMap.get(pid);
        } else {
            return null;
        }
    }

    private RewardedVideoAd getRewardedVideoAd(String pid) {
        if (rewardedVideoAdMap.containsKey(pid)) {
            return rewardedVideoAdMap.get(pid);
        } else {
            return null;
        }
    }

    private AppOpenAd getAppOpenAd(String pid) {
        if (appOpenAdMap.containsKey(pid)) {
            return appOpenAdMap.get(pid);
        } else {
            return null;
        }
    }

    /**
     * Passes the banner's create time and the fixed 3600L to TimeUtil.isExpired. hasAvailableAd
     * uses the answer to decide whether the cached banner is still usable.
     */
    private boolean isBannerExpire(BannerAd bannerAd) {
        return TimeUtil.isExpired(bannerAd.getCreateTime(),
                3600L);
    }

    /**
     * Asks the branch's adapter whether the cached native ad is still valid. When there is no
     * adapter, no ad, or the adapter rejects the ad, it answers false after clearing the slot (if
     * one was cached) and calling reloadNativeAd.
     */
    private boolean isNativeOnBannerAvaliable(String pid, String network) {
        boolean result = false;
        NativeAd nativeAd = getNativeAd(pid);
        if (nativeAd != null) {
            AbstractAdapter adapter = AdUnitManager.getInstance()
                    .getAvailableAdapter(wrapMediationNetwork(network));
            if (adapter != null) {
                result = adapter.isAdapterNativeAdValid(nativeAd);
            }
            if (result) {
                return result;
            } else {
                nativeAdMap.put(pid, null);
                reloadNativeAd(network, pid);
            }
        } else {
            reloadNativeAd(network, pid);
        }
        return result;
    }

    /**
     * Reloads only when CrazyCacheConfigManager holds a cached config request for the pid, reusing
     * its ad size and native type. It goes through the public fetchBanner, so it overwrites the
     * request source and still respects the loading guard.
     */
    private void reloadBannerAd(String network, String pid) {
        ConfigRequestTempEntity configRequestTempEntity = CrazyCacheConfigManager
                .getInstance()
                .getConfigRequest(pid);
        if (configRequestTempEntity != null) {
            fetchBanner(pid, network, configRequestTempEntity.getAdSize(),
                    configRequestTempEntity.getNativeType(), null);
        }
    }

    private void reloadNativeAd(String network, String pid) {
        ConfigRequestTempEntity configRequestTempEntity = CrazyCacheConfigManager
                .getInstance()
                .getConfigRequest(pid);
        if (configRequestTempEntity != null) {
            fetchNative(pid, network, configRequestTempEntity.getAdSize(),
                    configRequestTempEntity.getNativeType(), null);
        }
    }

    /**
     * Unlike the banner and native reloads, this one is skipped while a show is recorded for the
     * pid in strict mode. That way a reload cannot fill the slot while the previous interstitial
     * is still on screen.
     */
    private void reloadInterstitialAd(String network, String pid) {
        boolean canReloadAd = !getAdShowState(pid) &&
                CrazyCacheConfigManager
                        .getInstance()
                        .getConfigRequest(pid) != null;
        if (canReloadAd) {
            fetchInterstitial(pid, network, null);
        }
    }

    private void reloadRewardedVideoAd(String network, String pid) {
        boolean canReloadAd = !getAdShowState(pid) &&
                CrazyCacheConfigManager
                        .getInstance()
                        .getConfigRequest(pid) != null;
        if (canReloadAd) {
            fetchRewardedVideo(pid, network, null);
        }
    }

    private void reloadAppOpenAd(String network, String pid) {
        boolean canReloadAd = !getAdShowState(pid) &&
                CrazyCacheConfigManager
                        .getInstance()
                        .getConfigRequest(pid) != null;
        if (canReloadAd) {
            fetchAppOpen(pid, network, null);
        }
    }

    /**
     * Notifies and then removes the waiter registered for the pid, so each registered listener
     * fires at most once. A null or empty pid skips both steps.
     */
    public void waitingAdCallback(final String pid) {
        if (!TextUtils.isEmpty(pid)) {
            OnWaitListener onWaitListener = WaitCallbackRegistry.getInstance()
                    .getWaitListener(pid);
            if (onWaitListener != null) {
                onWaitListener.waitBack(pid);
            }
            WaitCallbackRegistry.getInstance().removeWaitListener(pid);
        }
    }

    /**
     * Used for the AppLovin, MoPub and TradPlus branches. The delay starts at 2 s and doubles on
     * every failure (2, 4, 8, 16 s) with no limit on the count. After a success
     * resetMaxBannerAdRetryInterval stores 1, so the next failure again waits 1×2 = 2 s.
     */
    private void maxBannerRetry(final String pid,
                                final String waterFallBranch, final AdSize adSize, final int nativeType) {

        final long startRetryTime = System.currentTimeMillis();
        int retryInterval = 0;
        if (bannerRetryIntervalMap.containsKey(pid)) {
            retryInterval = bannerRetryIntervalMap.get(pid);
            retryInterval = retryInterval * 2;
        } else {
            retryInterval = 2;
        }

        bannerRetryIntervalMap.put(pid, retryInterval);

        if (thirdLoadHandler == null) {
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }

        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The counter and the measured wait are written before the fetch, so the retried
                // fetch reads them as retryStartTime and retryInterval for its tracking event. For
                // example, a 2 s delay records roughly 2000 ms.
                int retryTime = getBannerRetryTime(pid) + 1;
                bannerRetryTimeMap.put(pid, retryTime);
                long retryIntervalTime = System.currentTimeMillis() - startRetryTime;
                retryBannerIntervalMap.put(pid, retryIntervalTime);
                // The failed attempt left the loading flag true. Clearing it here is what lets the
                // retried fetchBanner pass its own guard.
                setBannerLoadState(pid, false);
                fetchBanner(pid, waterFallBranch,
                        adSize, nativeType, null, true);
            }
        }, retryInterval * 1000);

    }

    /**
     * Same doubling schedule as maxBannerRetry, applied to the native maps: 2 s first, then twice
     * the previous delay for each further failure.
     */
    private void maxNativeRetry(final String pid, final String waterFallBranch,
                                final AdSize adSize, final int nativeType) {
        final long startRetryTime = System.currentTimeMillis();
        int retryInterval = 0;
        if (nativeRetryIntervalMap.containsKey(pid)) {
            retryInterval = nativeRetryIntervalMap.get(pid);
            retryInterval = retryInterval * 2;
        } else {
            retryInterval = 2;
        }

        nativeRetryIntervalMap.put(pid, retryInterval);

        if (thirdLoadHandler == null) {
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }

        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int retryTime = getNativeRetryTime(pid) + 1;
                nativeRetryTimeMap.put(pid, retryTime);
                long retryIntervalTime = System.currentTimeMillis() - startRetryTime;
                retryNativeIntervalMap.put(pid, retryIntervalTime);
                setNativeLoadState(pid, false);
                fetchNative(pid, waterFallBranch,
                        adSize, nativeType, null, true);
            }
        }, retryInterval * 1000);
    }

    /**
     * A pending retry is marked in interstitialRetryStateMap, so overlapping failures log
     * trackIsTrying and return instead of stacking delayed fetches. The flag is cleared inside the
     * runnable just before the retried fetch.
     */
    private void maxInterstitialAdRetry(final String pid,
                                        final String waterFallBranch) {

        boolean adRetryState = false;
        if (interstitialRetryStateMap.containsKey(pid)) {
            adRetryState = interstitialRetryStateMap.get(pid);
        }

        if (adRetryState) {
            FirebaseLog.getInstance().trackIsTrying(pid, waterFallBranch);
            return;
        }
        interstitialRetryStateMap.put(pid, true);
        final long startRetryTime = System.currentTimeMillis();
        int retryInterval = 0;
        if (interstitialRetryIntervalMap.containsKey(pid)) {
            retryInterval = interstitialRetryIntervalMap.get(pid);
            // A stored 0 is treated as 1, so the doubling cannot stay stuck at a zero delay. A
            // stored 1 (after a success) gives 2 s, and 4 gives 8 s.
            if (retryInterval == 0) {
                retryInterval = 1;
                interstitialRetryIntervalMap.put(pid, retryInterval);
            }
            retryInterval = retryInterval * 2;
        } else {
            retryInterval = 2;
        }

        interstitialRetryIntervalMap.put(pid, retryInterval);

        if (thirdLoadHandler == null) {
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }

        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The counter is incremented only when the retry actually runs, unlike the capped
                // path, which increments it before posting.
                int retryTime = getInterstitialRetryTime(pid) + 1;
                interstitialRetryTimeMap.put(pid, retryTime);
                long retryIntervalTime = System.currentTimeMillis() - startRetryTime;
                retryInterstitialIntervalMap.put(pid, retryIntervalTime);
                setInterstitialLoadState(pid, false);
                interstitialRetryStateMap.put(pid, false);
                fetchInterstitial(pid, waterFallBranch, null, true);
            }
        }, retryInterval * 1000);

    }

    /**
     * Rewarded-video counterpart of maxInterstitialAdRetry, with its own retry-state, interval and
     * counter maps: one pending retry at a time, with the delay doubling from 2 s.
     */
    private void maxRewardedVideoAdRetry(final String pid,
                                         final String waterFallBranch) {
        boolean adRetryState = false;
        if (rewardedVideoRetryStateMap.containsKey(pid)) {
            adRetryState = rewardedVideoRetryStateMap.get(pid);
        }

        if (adRetryState) {
            FirebaseLog.getInstance().trackIsTrying(pid, waterFallBranch);
            return;
        }

        rewardedVideoRetryStateMap.put(pid, true);
        final long startRetryTime = System.currentTimeMillis();
        int retryInterval = 0;
        if (rewardedVideoRetryIntervalMap.containsKey(pid)) {
            retryInterval = rewardedVideoRetryIntervalMap.get(pid);
            if (retryInterval == 0) {
                retryInterval = 1;
                rewardedVideoRetryIntervalMap.put(pid, retryInterval);
            }
            retryInterval = retryInterval * 2;
        } else {
            retryInterval = 2;
        }

        rewardedVideoRetryIntervalMap.put(pid, retryInterval);

        if (thirdLoadHandler == null) {
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }

        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int retryTime = getRewardedVideoRetryTime(pid) + 1;
                rewardedVideoRetryTimeMap.put(pid, retryTime);
                long retryIntervalTime = System.currentTimeMillis() - startRetryTime;
                retryRewardedVideoIntervalMap.put(pid, retryIntervalTime);
                setRewardedVideoLoadState(pid, false);
                rewardedVideoRetryStateMap.put(pid, false);
                fetchRewardedVideo(pid, waterFallBranch, null, true);
            }
        }, retryInterval * 1000);

    }

    /**
     * App-open counterpart of maxInterstitialAdRetry, keyed in the app-open maps. The retried
     * fetch passes a null start listener, so startFailed and startSuccess reach only the caller of
     * the first attempt.
     */
    private void maxAppOpenAdRetry(final String pid,
                                   final String waterFallBranch) {
        boolean adRetryState = false;
        if (appOpenRetryStateMap.containsKey(pid)) {
            adRetryState = appOpenRetryStateMap.get(pid);
        }

        if (adRetryState) {
            FirebaseLog.getInstance().trackIsTrying(pid, waterFallBranch);
            return;
        }

        appOpenRetryStateMap.put(pid, true);
        final long startRetryTime = System.currentTimeMillis();
        int retryInterval = 0;
        if (appOpenRetryIntervalMap.containsKey(pid)) {
            retryInterval = appOpenRetryIntervalMap.get(pid);
            if (retryInterval == 0) {
                retryInterval = 1;
                appOpenRetryIntervalMap.put(pid, retryInterval);
            }
            retryInterval = retryInterval * 2;
        } else {
            retryInterval = 2;
        }

        appOpenRetryIntervalMap.put(pid, retryInterval);

        if (thirdLoadHandler == null) {
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }

        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int retryTime = getAppOpenRetryTime(pid) + 1;
                appOpenRetryTimeMap.put(pid, retryTime);
                long retryIntervalTime = System.currentTimeMillis() - startRetryTime;
                retryAppOpenIntervalMap.put(pid, retryIntervalTime);
                setAppOpenLoadState(pid, false);
                appOpenRetryStateMap.put(pid, false);
                fetchAppOpen(pid, waterFallBranch, null, true);
            }
        }, retryInterval * 1000);

    }

    // AppLovin, MoPub and TradPlus retry with a doubling delay; other networks retry up to 3 times.
    private void loadBannerRetry(String pid, String waterFallBranch,
                                 AdSize adSize, int nativeType) {
        if ("AppLovin".equals(waterFallBranch)
                || "MoPub".equals(waterFallBranch)
                || "TradPlus".equals(waterFallBranch)) {
            maxBannerRetry(pid, waterFallBranch,
                    adSize, nativeType);
        } else {
            mediationBannerRetry(pid, waterFallBranch,
                    adSize, nativeType);
        }
    }

    private void loadNativeRetry(String pid, String waterFallBranch,
                                 AdSize adSize, int nativeType) {
        if ("AppLovin".equals(waterFallBranch)
                || "MoPub".equals(waterFallBranch)
                || "TradPlus".equals(waterFallBranch)) {
            maxNativeRetry(pid, waterFallBranch,
                    adSize, nativeType);
        } else {
            mediationNativeRetry(pid, waterFallBranch,
                    adSize, nativeType);
        }
    }

    private void loadInterstitialRetry(String pid, String waterFallBranch) {
        if ("AppLovin".equals(waterFallBranch)
                || "MoPub".equals(waterFallBranch)
                || "TradPlus".equals(waterFallBranch)) {
            maxInterstitialAdRetry(pid, waterFallBranch);
        } else {
            mediationInterstitialAdRetry(pid, waterFallBranch);
        }

    }

    private void loadRewardedVideoRetry(String pid, String waterFallBranch) {
        if ("AppLovin".equals(waterFallBranch)
                || "MoPub".equals(waterFallBranch)
                || "TradPlus".equals(waterFallBranch)) {
            maxRewardedVideoAdRetry(pid, waterFallBranch);
        } else {
            mediationRewardedVideoAdRetry(pid, waterFallBranch);
        }
    }

    private void loadAppOpenRetry(String pid, String waterFallBranch) {

        if ("AppLovin".equals(waterFallBranch)
                || "MoPub".equals(waterFallBranch)
                || "TradPlus".equals(waterFallBranch)) {
            maxAppOpenAdRetry(pid, waterFallBranch);
        } else {
            mediationAppOpenAdRetry(pid, waterFallBranch);
        }
    }

    /**
     * Fixed 3000 ms delay with a counter checked before it is incremented. Trace: the first
     * failure sees 0 and schedules retry 1, the next failures see 1 and 2 and schedule retries 2
     * and 3, and a failure that sees 3 resets the counter to 0 and stops. So one load plus three
     * retries at most.
     */
    private void mediationBannerRetry(final String pid,
                                      final String waterFallBranch,
                                      final AdSize adSize, final int nativeType) {
        final long startRetryTime = System.currentTimeMillis();
        int retryTime = getBannerRetryTime(pid);
        AdLogger.debug(TAG + " work for pid:" + pid
                + ",third load retry ready,retry time:"
                + retryTime);
        // Giving up also clears the loading flag. Without that, the flag left true by the failed
        // attempt would block every later fetchBanner and reload for this pid.
        if (retryTime == 3) {
            bannerRetryTimeMap.put(pid, 0);
            setBannerLoadState(pid, false);
            return;
        }
        // The counter is stored before posting, so the retried fetch reports the new count (1 to
        // 3) in its tracking event.
        retryTime += 1;
        bannerRetryTimeMap.put(pid, retryTime);

        if (thirdLoadHandler == null) {
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }

        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long retryIntervalTime = System.currentTimeMillis() - startRetryTime;
                retryBannerIntervalMap.put(pid, retryIntervalTime);
                setBannerLoadState(pid, false);
                fetchBanner(pid, waterFallBranch,
                        adSize, nativeType, null, true);
            }
        }, 3000);
    }

    /**
     * Native version of the capped retry: three retries, 3000 ms apart, after the first failure.
     * The counter is reset either on success or when the cap is hit.
     */
    private void mediationNativeRetry(final String pid,
                                      final String waterFallBranch,
                                      final AdSize adSize, final int nativeType) {
        final long startRetryTime = System.currentTimeMillis();
        int retryTime = getNativeRetryTime(pid);
        AdLogger.debug(TAG + " work for pid:" + pid
                + ",third load retry ready,retry time:"
                + retryTime);
        if (retryTime == 3) {
            nativeRetryTimeMap.put(pid, 0);
            setNativeLoadState(pid, false);
            return;
        }
        retryTime += 1;
        nativeRetryTimeMap.put(pid, retryTime);

        if (thirdLoadHandler == null) {
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }

        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                long retryIntervalTime = System.currentTimeMillis() - startRetryTime;
                retryNativeIntervalMap.put(pid, retryIntervalTime);
                setNativeLoadState(pid, false);
                fetchNative(pid, waterFallBranch,
                        adSize, nativeType, null, true);
            }
        }, 3000);
    }

    /**
     * Capped interstitial retry. Unlike the doubling path, it does not check or set
     * interstitialRetryStateMap, so nothing other than the loading flag prevents overlapping
     * schedules.
     */
    private void mediationInterstitialAdRetry(final String pid,
                                              final String waterFallBranch) {

        final long startRetryTime = System.currentTimeMillis();
        int retryTime = getInterstitialRetryTime(pid);
        if (retryTime == 3) {
            interstitialRetryTimeMap.put(pid, 0);
            setInterstitialLoadState(pid, false);
            return;
        }
        AdLogger.debug(TAG + " work for pid:" + pid
                + ",third load retry ready,retry time:"
                + retryTime);
        retryTime += 1;
        interstitialRetryTimeMap.put(pid, retryTime);

        if (thirdLoadHandler == null) {
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }

        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long retryIntervalTime = System.currentTimeMillis() - startRetryTime;
                retryInterstitialIntervalMap.put(pid, retryIntervalTime);
                setInterstitialLoadState(pid, false);
                fetchInterstitial(pid, waterFallBranch, null, true);

            }
        }, 3000);
    }

    /**
     * Capped rewarded-video retry. At a count of 3 it resets the count and releases the loading
     * flag, so a later show-close or hasAvailableAd reload can start a fresh cycle.
     */
    private void mediationRewardedVideoAdRetry(final String pid,
                                               final String waterFallBranch) {
        final long startRetryTime = System.currentTimeMillis();
        int retryTime = getRewardedVideoRetryTime(pid);
        if (retryTime == 3) {
            rewardedVideoRetryTimeMap.put(pid, 0);
            setRewardedVideoLoadState(pid, false);
            return;
        }
        AdLogger.debug(TAG + " work for pid:" + pid
                + ",third load retry ready,retry time:"
                + retryTime);
        retryTime += 1;
        rewardedVideoRetryTimeMap.put(pid, retryTime);

        if (thirdLoadHandler == null) {
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }

        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long retryIntervalTime = System.currentTimeMillis() - startRetryTime;
                retryRewardedVideoIntervalMap.put(pid, retryIntervalTime);
                setRewardedVideoLoadState(pid, false);
                fetchRewardedVideo(pid, waterFallBranch, null, true);
            }
        }, 3000);
    }

    /**
     * Capped app-open retry. Apart from the maps it touches and the fetch it calls, it matches
     * mediationRewardedVideoAdRetry.
     */
    private void mediationAppOpenAdRetry(final String pid,
                                         final String waterFallBranch) {
        final long startRetryTime = System.currentTimeMillis();
        int retryTime = getAppOpenRetryTime(pid);
        if (retryTime == 3) {
            appOpenRetryTimeMap.put(pid, 0);
            setAppOpenLoadState(pid, false);
            return;
        }
        AdLogger.debug(TAG + " work for pid:" + pid
                + ",third load retry ready,retry time:"
                + retryTime);
        retryTime += 1;
        appOpenRetryTimeMap.put(pid, retryTime);

        if (thirdLoadHandler == null) {
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }

        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long retryIntervalTime = System.currentTimeMillis() - startRetryTime;
                retryAppOpenIntervalMap.put(pid, retryIntervalTime);
                setAppOpenLoadState(pid, false);
                fetchAppOpen(pid, waterFallBranch, null, true);
            }
        }, 3000);

    }

    /**
     * Only pids that have gone through a doubling retry have an entry. Storing 1 rather than
     * removing the entry makes the next failure wait 2 s instead of continuing from the previous
     * large delay.
     */
    private void resetMaxBannerAdRetryInterval(String pid) {
        if (bannerRetryIntervalMap.containsKey(pid)) {
            bannerRetryIntervalMap.put(pid, 1);
        }
    }

    private void resetMaxNativeAdRetryInterval(String pid) {
        if (nativeRetryIntervalMap.containsKey(pid)) {
            nativeRetryIntervalMap.put(pid, 1);
        }
    }

    private void resetMaxInterstitialAdRetryInterval(String pid) {
        if (interstitialRetryIntervalMap.containsKey(pid)) {
            interstitialRetryIntervalMap.put(pid, 1);
        }
    }

    private void resetMaxRewardedVideoAdRetryInterval(String pid) {
        if (rewardedVideoRetryIntervalMap.containsKey(pid)) {
            rewardedVideoRetryIntervalMap.put(pid, 1);
        }
    }

    private void resetMaxAppOpenAdRetryInterval(String pid) {
        if (appOpenRetryIntervalMap.containsKey(pid)) {
            appOpenRetryIntervalMap.put(pid, 1);
        }
    }

    /**
     * Entry point for callers: it records the branch as the request source and starts a first
     * attempt, so the tracking reports a retry count and interval of 0.
     */
    public void fetchBanner(final String pid, final String waterFallBranch,
                            final AdSize adSize, final int nativeType,
                            final OnAdCacheStartListener startListener) {
        setRequestSource(pid, waterFallBranch);
        fetchBanner(pid, waterFallBranch, adSize, nativeType, startListener, false);
    }

    public void fetchNative(final String pid, final String waterFallBranch,
                            final AdSize adSize, final int nativeType,
                            final OnAdCacheStartListener startListener) {
        setRequestSource(pid, waterFallBranch);
        fetchNative(pid, waterFallBranch, adSize, nativeType, startListener, false);
    }

    public void fetchInterstitial(final String pid, final String waterFallBranch,
                                  final OnAdCacheStartListener startListener) {
        setRequestSource(pid, waterFallBranch);
        fetchInterstitial(pid, waterFallBranch, startListener, false);
    }

    public void fetchRewardedVideo(final String pid, final String waterFallBranch,
                                   final OnAdCacheStartListener startListener) {
        setRequestSource(pid, waterFallBranch);
        fetchRewardedVideo(pid, waterFallBranch, startListener, false);
    }

    public void fetchAppOpen(final String pid, final String waterFallBranch,
                             final OnAdCacheStartListener startListener) {
        setRequestSource(pid, waterFallBranch);
        fetchAppOpen(pid, waterFallBranch, startListener, false);
    }

    /**
     * The flag is set before the asynchronous bid request, so calls made while the bid is still
     * pending also hit the early return. Both bid outcomes continue into the load; the failed
     * response entity is simply passed on.
     */
    public void fetchBanner(final String pid, final String waterFallBranch,
                            final AdSize adSize, int nativeType,
                            final OnAdCacheStartListener startListener,
                            final boolean isRetry) {
        if (isBannerAdLoading(pid)) {
            AdLogger.debug(TAG + " work for pid:" + pid + ","
                    + "third banner loading,return");
            return;
        }
        setBannerLoadState(pid, true);
        BidRequester.getInstance().request(1,
                waterFallBranch, pid, adSize, new OnBidResponseListener() {
                    @Override
                    public void onFailed(SDKBidResponseEntity response, int errorCode,
                                         String message) {
                        fetchBanner(pid, waterFallBranch, adSize, response, nativeType, startListener, isRetry);
                    }

                    @Override
                    public void onSuccess(SDKBidResponseEntity response) {
                        fetchBanner(pid, waterFallBranch, adSize, response, nativeType, startListener, isRetry);
                    }
                });
    }

    /**
     * Sends a tracking event with status -1 before loading, then one with status 1 on success or 0
     * on failure. The failure event carries the load time and a reason string.
     */
    public void fetchBanner(final String pid, final String waterFallBranch,
                            final AdSize adSize,
                            SDKBidResponseEntity bidResponse,
                            int nativeType,
                            final OnAdCacheStartListener startListener,
                            final boolean isRetry) {
        AdLogger.debug(TAG + " work for pid:" + pid + ","
                + "third banner load start");

        // These stay 0 on a first attempt. On a retry they come from the counters that the retry
        // runnable has just written.
        int retryStartTime = 0;
        long retryInterval = 0L;
        if (isRetry) {
            retryStartTime = getBannerRetryTime(pid);
            retryInterval = getBannerRetryInterval(pid);
        }
        final int finalRetryStartTime = retryStartTime;
        final long finalRetryInterval = retryInterval;


        AdUnitEntity unitEntity = CrazyCacheConfigManager.getInstance().getAdUnitEntity(pid, waterFallBranch);
        // When no ad unit entity is configured for this pid and branch, the tracking events carry
        // an empty ad source id, but the load is still attempted.
        String adSourceId = "";

        if (unitEntity != null) {
            adSourceId = unitEntity.getAdUnitId();
        }

        final String finalAdSourceId = adSourceId;

        FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                finalAdSourceId, -1,
                isRetry, finalRetryStartTime,
                finalRetryInterval, 0,"");
        final long startLoadBannerTime = System.currentTimeMillis();
        new AdLoader()
                .loadBanner(waterFallBranch, adSize, pid, bidResponse,
                        isRetry, new AdLoadCallback<BannerAd>() {
                            @Override
                            public void onExecutorSuccess(BannerAd bannerAd) {
                                AdLogger.debug(TAG + " work for pid:" +
                                        pid + ",third load success -- banner:" + bannerAd);

                                if (bannerAd != null) {

                                    long endLoadTime = System.currentTimeMillis();
                                    long loadTime = endLoadTime - startLoadBannerTime;
                                    FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                                            finalAdSourceId, 1,
                                     isRetry, finalRetryStartTime,
                                     finalRetryInterval, loadTime,  "");
                                    // The requested size is stored on the cached banner, so
                                    // callers that pull it later know the size it was loaded for.
                                    bannerAd.setAdSize(adSize);
                                    bannerAdMap.put(pid, bannerAd);
                                    // On success the counter goes back to 0, the loading flag is
                                    // released and the doubling delay is reset. Only after the ad
                                    // is cached is the waiting listener notified, so a waiter that
                                    // queries the cache can find it.
                                    bannerRetryTimeMap.put(pid, 0);
                                    setBannerLoadState(pid, false);
                                    resetMaxBannerAdRetryInterval(pid);
                                    waitingAdCallback(pid);

                                } else {
                                    long endLoadTime = System.currentTimeMillis();
                                    long loadTime = endLoadTime - startLoadBannerTime;
                                    FirebaseLog.getInstance().trackRCThirdMediationRequest(
                                            pid, finalAdSourceId,
                                            0, isRetry,
                                            finalRetryStartTime, finalRetryInterval,
                                            loadTime, "-1adEntity is null");
                                    loadBannerRetry(pid, waterFallBranch, adSize, nativeType);
                                }
                            }

                            @Override
                            public void onExecutorFailed(int errorCode, final String message) {

                                AdLogger.debug(TAG + " work for pid:" + pid
                                        + ",third load banner error, code:"
                                        + errorCode + ",message:" + message);

                                long endLoadTime = System.currentTimeMillis();
                                long loadTime = endLoadTime - startLoadBannerTime;
                                FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                                        finalAdSourceId, 0,
                                        isRetry, finalRetryStartTime,
                                        finalRetryInterval, loadTime,
                                        errorCode + message);

                                // A load error is also forwarded to the app's banner show
                                // listener, when a MainContext and a listener for this pid exist.
                                // The retry is scheduled either way.
                                MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
                                if (mainContext != null) {
                                    OnBannerShowListener bannerShowListener = mainContext.getBannerShowListener(pid);
                                    if (bannerShowListener != null) {
                                        bannerShowListener.onBannerError(errorCode, message);
                                    }
                                }

                                loadBannerRetry(pid, waterFallBranch, adSize, nativeType);
                            }
                        });
    }

    /**
     * Native counterpart of the guarded fetchBanner. It is private, so outside callers start loads
     * through the public fetchNative, which records the request source.
     */
    private void fetchNative(final String pid, final String waterFallBranch,
                             final AdSize adSize, final int nativeType,
                             final OnAdCacheStartListener startListener,
                             final boolean isRetry) {
        if (isNativeAdLoading(pid)) {
            AdLogger.debug(TAG + " work for pid:" + pid + ","
                    + "third native loading,return");
            return;
        }
        setNativeLoadState(pid, true);
        BidRequester.getInstance().request(4,
                waterFallBranch, pid, adSize, new OnBidResponseListener() {
                    @Override
                    public void onFailed(SDKBidResponseEntity response, int errorCode,
                                         String message) {
                        fetchNative(pid, waterFallBranch, adSize, nativeType, response, startListener, isRetry);
                    }

                    @Override
                    public void onSuccess(SDKBidResponseEntity response) {
                        fetchNative(pid, waterFallBranch, adSize, nativeType, response, startListener, isRetry);
                    }
                });
    }

    /**
     * Same tracking and caching steps as the banner load. Unlike the banner path, the native type
     * is passed to AdLoader and no ad size is stored on the result.
     */
    private void fetchNative(final String pid, final String waterFallBranch,
                             final AdSize adSize, int nativeType,
                             final SDKBidResponseEntity bidResponse,
                             final OnAdCacheStartListener startListener,
                             final boolean isRetry) {

        AdLogger.debug(TAG + " work for pid:" + pid + ","
                + "third native load start");

        int retryStartTime = 0;
        long retryInterval = 0L;
        if (isRetry) {
            retryStartTime = getNativeRetryTime(pid);
            retryInterval = getNativeRetryInterval(pid);
        }
        final int finalRetryStartTime = retryStartTime;
        final long finalRetryInterval = retryInterval;

        AdUnitEntity unitEntity = CrazyCacheConfigManager.getInstance()
                .getAdUnitEntity(pid, waterFallBranch);
        String adSourceId = "";
        if (unitEntity != null) {
            adSourceId = unitEntity.getAdUnitId();

        }
        final String finalAdSourceId = adSourceId;
        FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                finalAdSourceId, -1,
                isRetry, finalRetryStartTime,
                finalRetryInterval, 0,"");
        final long startLoadNativeTime = System.currentTimeMillis();
        new AdLoader()
                .loadNative(waterFallBranch, nativeType, adSize, pid, bidResponse, isRetry, new AdLoadCallback<NativeAd>() {
                    @Override
                    public void onExecutorFailed(int errorCode, final String message) {
                        AdLogger.debug(TAG + " work for pid:" + pid
                                + ",third load native error, code:"
                                + errorCode + ",message:" + message);
                        long endLoadTime = System.currentTimeMillis();
                        long loadTime = endLoadTime - startLoadNativeTime;
                        FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                                finalAdSourceId, 0,
                                isRetry, finalRetryStartTime,
                                finalRetryInterval, loadTime,
                                errorCode + message);

                        // Load errors go to the template native listener registered for the pid. A
                        // missing MainContext or listener only skips that notification.
                        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
                        if (mainContext != null) {
                            OnNativeShowListener templateNativeListener = mainContext.getTemplateNativeListener(pid);

                            if (templateNativeListener != null) {
                                templateNativeListener.onTemplateError(errorCode, message);

                            }
                        }
                        loadNativeRetry(pid, waterFallBranch, adSize, nativeType);
                    }

                    @Override
                    public void onExecutorSuccess(NativeAd nativeAd) {
                        AdLogger.debug(TAG + " work for pid:" + pid + ","
                                + "third load success -- native:" + nativeAd);
                        if (nativeAd != null) {
                            long endLoadTime = System.currentTimeMillis();
                            long loadTime = endLoadTime - startLoadNativeTime;
                            FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                                    finalAdSourceId, 1,
                                    isRetry, finalRetryStartTime,
                                    finalRetryInterval, loadTime, "");
                            // The new ad replaces whatever was in the slot. The counter, loading
                            // flag and doubling delay are reset before any waiter is notified.
                            nativeAdMap.put(pid, nativeAd);
                            nativeRetryTimeMap.put(pid, 0);
                            setNativeLoadState(pid, false);
                            resetMaxNativeAdRetryInterval(pid);
                            waitingAdCallback(pid);
                        } else {
                            long endLoadTime = System.currentTimeMillis();
                            long loadTime = endLoadTime - startLoadNativeTime;
                            FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                                    finalAdSourceId, 0,
                                    isRetry, finalRetryStartTime,
                                    finalRetryInterval, loadTime,
                                    "-1adEntity is null");
                            loadNativeRetry(pid, waterFallBranch, adSize, nativeType);
                        }

                    }
                });
    }

    /**
     * The interstitial bid request is made without an ad size. Everything else follows the banner
     * flow: guard, set the loading flag, request the bid, then load.
     */
    public void fetchInterstitial(final String pid, final String waterFallBranch,
                                  final OnAdCacheStartListener startListener,
                                  final boolean isRetry) {
        if (isInterstitialAdLoading(pid)) {
            AdLogger.debug(TAG + " work for pid:" + pid
                    + "," + "third interstitial loading,return");
            return;
        }

        setInterstitialLoadState(pid, true);

        BidRequester.getInstance().request(3,
                waterFallBranch, pid, null, new OnBidResponseListener() {
                    @Override
                    public void onFailed(SDKBidResponseEntity response, int errorCode,
                                         String message) {
                        fetchInterstitial(pid, waterFallBranch, response, startListener, isRetry);
                    }

                    @Override
                    public void onSuccess(SDKBidResponseEntity response) {
                        fetchInterstitial(pid, waterFallBranch, response, startListener, isRetry);
                    }
                });
    }

    /**
     * Interstitial load. A failure is tracked and retried but not reported to any show listener.
     * The start listener is carried through but never invoked on this path.
     */
    private void fetchInterstitial(final String pid, final String waterFallBranch,
                                   final SDKBidResponseEntity bidResponseEntity,
                                   final OnAdCacheStartListener startListener,
                                   final boolean isRetry) {
        AdLogger.debug(TAG + " work for pid:" + pid + ","
                + "third interstitial load start");

        int retryStartTime = 0;
        long retryInterval = 0L;

        if (isRetry) {
            retryStartTime = getInterstitialRetryTime(pid);
            retryInterval = getInterstitialRetryInterval(pid);
        }

        final int finalRetryStartTime = retryStartTime;
        final long finalRetryInterval = retryInterval;

        AdUnitEntity unitEntity = CrazyCacheConfigManager.getInstance()
                .getAdUnitEntity(pid, waterFallBranch);
        String adSourceId = "";
        if (unitEntity != null) {
            adSourceId = unitEntity.getAdUnitId();
        }

        final String finalAdSourceId = adSourceId;
        FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                finalAdSourceId, -1,
                isRetry, finalRetryStartTime,
                finalRetryInterval, 0,"");
        final long startLoadInterstitialTime = System.currentTimeMillis();
        new AdLoader()
                .loadInterstitial(waterFallBranch, pid, bidResponseEntity, isRetry, new AdLoadCallback<InterstitialAd>() {
                    @Override
                    public void onExecutorFailed(int errorCode, final String message) {
                        AdLogger.debug(TAG + " work for pid:" + pid
                                + ",third load interstitial fail -- code:"
                                + errorCode + ",message:" + message);
                        long endLoadTime = System.currentTimeMillis();
                        long loadTime = endLoadTime - startLoadInterstitialTime;
                        FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                                finalAdSourceId, 0,
                                isRetry, finalRetryStartTime,
                                finalRetryInterval, loadTime,
                                errorCode + message);
                        loadInterstitialRetry(pid, waterFallBranch);
                    }

                    @Override
                    public void onExecutorSuccess(InterstitialAd interstitialAd) {
                        AdLogger.debug(TAG + " work for pid:" + pid + ","
                                + "third load success -- interstitial:" + interstitialAd);
                        if (interstitialAd != null) {
                            long endLoadTime = System.currentTimeMillis();
                            long loadTime = endLoadTime - startLoadInterstitialTime;
                            FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                                    finalAdSourceId, 1,
                                    isRetry, finalRetryStartTime,
                                    finalRetryInterval, loadTime, "");
                            // The slot is filled before the loading flag is released, so
                            // hasAvailableAd sees the new ad as soon as a later fetch would be
                            // allowed.
                            interstitialAdMap.put(pid, interstitialAd);
                            setInterstitialLoadState(pid, false);
                            interstitialRetryTimeMap.put(pid, 0);
                            resetMaxInterstitialAdRetryInterval(pid);
                            waitingAdCallback(pid);
                        } else {
                            long endLoadTime = System.currentTimeMillis();
                            long loadTime = endLoadTime - startLoadInterstitialTime;
                            FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                                    finalAdSourceId, 0,
                                    isRetry, finalRetryStartTime,
                                    finalRetryInterval, loadTime,
                                    "-1adEntity is null");
                            loadInterstitialRetry(pid, waterFallBranch);
                        }
                    }
                });
    }

    /**
     * Rewarded-video version of the guarded fetch. It is private and is reached from the public
     * fetchRewardedVideo, from reloadRewardedVideoAd and from the retry runnables.
     */
    private void fetchRewardedVideo(final String pid, final String waterFallBranch,
                                    final OnAdCacheStartListener startListener,
                                    final boolean isRetry) {
        if (isRewardedVideoAdLoading(pid)) {
            AdLogger.debug(TAG + " work for pid:" + pid
                    + "," + "third reward loading,return");
            return;
        }
        setRewardedVideoLoadState(pid, true);
        BidRequester.getInstance().request(5,
                waterFallBranch, pid, null, new OnBidResponseListener() {
                    @Override
                    public void onFailed(SDKBidResponseEntity response, int errorCode,
                                         String message) {
                        fetchRewardedVideo(pid, waterFallBranch, response, startListener, isRetry);
                    }

                    @Override
                    public void onSuccess(SDKBidResponseEntity response) {
                        fetchRewardedVideo(pid, waterFallBranch, response, startListener, isRetry);
                    }
                });
    }

    private void fetchRewardedVideo(final String pid, final String waterFallBranch,
                                    SDKBidResponseEntity bidResponse,
                                    final OnAdCacheStartListener startListener,
                                    final boolean isRetry) {
        AdLogger.debug(TAG + " work for pid:" + pid + ","
                + "third reward load start");

        int retryStartTime = 0;
        long retryInterval = 0L;

        if (isRetry) {
            retryStartTime = getRewardedVideoRetryTime(pid);
            retryInterval = getRewardedVideoRetryInterval(pid);
        }

        final int finalRetryStartTime = retryStartTime;
        final long finalRetryInterval = retryInterval;


        AdUnitEntity unitEntity = CrazyCacheConfigManager.getInstance()
                .getAdUnitEntity(pid, waterFallBranch);
        String adSourceId = "";
        if (unitEntity != null) {
            // Only for the "AppLovin" branch with user layering enabled for the pid: the entity's
            // ad unit id is overwritten with the user-layer id before it is read. The tracking
            // events therefore report the user-layer id.
            if ((waterFallBranch.equals("AppLovin"))
                    && RCConfigManager.getInstance().isUerLayerEnable(pid)) {
                AdLogger.debug(TAG + "word for pid:" + pid + ", user layer: true");
                String userLayerAdUnitId = UserLayerManager.getInstance().getUserLayerAdUnitId(pid);

                unitEntity.setAdUnitId(userLayerAdUnitId);
                AdLogger.debug("reward third fetch adUnitId:");
            }
            adSourceId = unitEntity.getAdUnitId();
        }

        final String finalAdSourceId = adSourceId;
        FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                finalAdSourceId, -1,
                isRetry, finalRetryStartTime,
                finalRetryInterval, 0, "");
        final long startLoadRewardedVideoTime = System.currentTimeMillis();
        new AdLoader()
                .loadRewardedVideo(waterFallBranch, pid, bidResponse, isRetry, new AdLoadCallback<RewardedVideoAd>() {
                    @Override
                    public void onExecutorFailed(int errorCode, String message) {
                        AdLogger.debug(TAG + " work for pid:" + pid
                                + ",third load rewardedVideo fail -- code:"
                                + errorCode + ",message:" + message);
                        long endLoadTime = System.currentTimeMillis();
                        long loadTime = endLoadTime - startLoadRewardedVideoTime;
                        FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                                finalAdSourceId, 0,
                                isRetry, finalRetryStartTime,
                                finalRetryInterval, loadTime,
                                errorCode + message);
                        loadRewardedVideoRetry(pid, waterFallBranch);
                    }

                    @Override
                    public void onExecutorSuccess(RewardedVideoAd rewardedVideoAd) {
                        AdLogger.debug(TAG + " work for pid:" + pid + ","
                                + "third load success -- rewardedVideo:" + rewardedVideoAd);
                        if (rewardedVideoAd != null) {
                            long endLoadTime = System.currentTimeMillis();
                            long loadTime = endLoadTime - startLoadRewardedVideoTime;
                            FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                                    finalAdSourceId, 1,
                                    isRetry, finalRetryStartTime,
                                    finalRetryInterval, loadTime, "");
                            // A success stores the ad and releases the loading flag first, then
                            // resets the counter and the doubling delay, and finally notifies the
                            // waiter.
                            rewardedVideoAdMap.put(pid, rewardedVideoAd);
                            setRewardedVideoLoadState(pid, false);
                            rewardedVideoRetryTimeMap.put(pid, 0);
                            resetMaxRewardedVideoAdRetryInterval(pid);
                            waitingAdCallback(pid);
                        } else {
                            long endLoadTime = System.currentTimeMillis();
                            long loadTime = endLoadTime - startLoadRewardedVideoTime;
                            FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                                    finalAdSourceId, 0,
                                    isRetry, finalRetryStartTime,
                                    finalRetryInterval, loadTime,
                                    "-1adEntity is null");
                            loadRewardedVideoRetry(pid, waterFallBranch);
                        }
                    }
                });
    }

    /**
     * App-open fetch. It is the only ad type whose start listener is used: startFailed on a load
     * error and startSuccess once the ad is cached.
     */
    public void fetchAppOpen(final String pid, final String waterFallBranch,
                             final OnAdCacheStartListener startListener,
                             final boolean isRetry) {
        if (isAppOpenAdLoading(pid)) {
            AdLogger.debug(TAG + " work for pid:" + pid
                    + "," + "third appOpen loading,return");
            return;
        }
        setAppOpenLoadState(pid, true);
        BidRequester.getInstance().request(3,
                waterFallBranch, pid, null, new OnBidResponseListener() {
                    @Override
                    public void onFailed(SDKBidResponseEntity response, int errorCode,
                                         String message) {
                        fetchAppOpen(pid, waterFallBranch, response, startListener, isRetry);
                    }

                    @Override
                    public void onSuccess(SDKBidResponseEntity response) {
                        fetchAppOpen(pid, waterFallBranch, response, startListener, isRetry);
                    }
                });
    }

    /**
     * Retried fetches pass a null start listener, so each startFailed or startSuccess call reaches
     * only the listener from the attempt that made this call.
     */
    private void fetchAppOpen(final String pid, final String waterFallBranch,
                              SDKBidResponseEntity bidResponse,
                              final OnAdCacheStartListener startListener,
                              final boolean isRetry) {
        AdLogger.debug(TAG + " work for pid:" + pid + ","
                + "third appOpen load start");

        int retryStartTime = 0;
        long retryInterval = 0L;

        if (isRetry) {
            retryStartTime = getAppOpenRetryTime(pid);
            retryInterval = getAppOpenRetryInterval(pid);
        }

        final int finalRetryStartTime = retryStartTime;
        final long finalRetryInterval = retryInterval;

        AdUnitEntity unitEntity = CrazyCacheConfigManager.getInstance()
                .getAdUnitEntity(pid, waterFallBranch);
        String adSourceId = "";
        if (unitEntity != null) {
            adSourceId = unitEntity.getAdUnitId();
        }
        final String finalAdSourceId = adSourceId;
        FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                finalAdSourceId, -1,
                isRetry, finalRetryStartTime,
                finalRetryInterval, 0, "");
        final long startLoadAppOpenTime = System.currentTimeMillis();
        new AdLoader()
                .loadAppOpen(waterFallBranch, pid, bidResponse, isRetry, new AdLoadCallback<AppOpenAd>() {
                    @Override
                    public void onExecutorFailed(int errorCode, String message) {
                        AdLogger.debug(TAG + " work for pid:" + pid
                                + ",third load appOpen fail -- code:"
                                + errorCode + ",message:" + message);
                        long endLoadTime = System.currentTimeMillis();
                        long loadTime = endLoadTime - startLoadAppOpenTime;
                        // The listener is told about the failure before tracking and retry, so it
                        // learns of a failed first attempt even though a retry follows.
                        if (startListener != null) {
                            startListener.startFailed(errorCode, message);
                        }
                        FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                                finalAdSourceId, 0,
                                isRetry, finalRetryStartTime,
                                finalRetryInterval, loadTime,
                                errorCode + message);
                        loadAppOpenRetry(pid, waterFallBranch);
                    }

                    @Override
                    public void onExecutorSuccess(AppOpenAd appOpenAd) {
                        AdLogger.debug(TAG + " work for pid:" + pid + ","
                                + "third load success -- appOpen:" + appOpenAd);
                        if (appOpenAd != null) {
                            long endLoadTime = System.currentTimeMillis();
                            long loadTime = endLoadTime - startLoadAppOpenTime;
                            FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                                    finalAdSourceId, 1,
                                    isRetry, finalRetryStartTime,
                                    finalRetryInterval, loadTime, "");
                            appOpenAdMap.put(pid, appOpenAd);
                            setAppOpenLoadState(pid, false);
                            appOpenRetryTimeMap.put(pid, 0);
                            resetMaxAppOpenAdRetryInterval(pid);
                            if (startListener != null) {
                                startListener.startSuccess();
                            }
                            waitingAdCallback(pid);
                        } else {
                            long endLoadTime = System.currentTimeMillis();
                            long loadTime = endLoadTime - startLoadAppOpenTime;
                            FirebaseLog.getInstance().trackRCThirdMediationRequest(pid,
                                    finalAdSourceId, 0,
                                    isRetry, finalRetryStartTime,
                                    finalRetryInterval, loadTime,
                                    "-1adEntity is null");
                            loadAppOpenRetry(pid, waterFallBranch);
                        }
                    }
                });
    }

    /**
     * The show flag is raised before the ad is pulled. In strict mode this keeps
     * reloadInterstitialAd from refilling the slot during the show. Each failure outcome clears
     * the flag and reports a fixed message: no cached ad, no adapter for the branch, or an adapter
     * exception.
     */
    public void showInterstitialAd(final String network, final String pid,
                                   final OnInterstitialShowListener listener) {
        setAdShowState(pid, true);
        AdLogger.debug(TAG + "work for pid:" + pid
                + ",showInterstitialAd state:" +
                getAdShowState(pid));
        // Pulling empties the slot, so a second show call without a reload finds nothing and
        // reports "ad source is null".
        InterstitialAd interstitialAd = pullInterstitialAd(pid);
        if (interstitialAd != null) {
            AbstractAdapter adapter = AdUnitManager.getInstance()
                    .getAvailableAdapter(wrapMediationNetwork(network));
            if (null != adapter) {
                try {
                    // The watcher starts before the adapter call. If the adapter never reports
                    // close or error, onFinish resets the adapter and clears the show flag after
                    // 2*60*1000+5000 = 125000 ms.
                    startInterstitialShowWatcher(pid, network);
                    adapter.showAdapterInterstitialAd(interstitialAd,
                            new com.talvirio.sdk.ads.listener.OnInterstitialShowListener() {

                        @Override
                        public void onInterstitialClose() {
                            setAdShowState(pid, false);
                            cancelInterstitialShowWatcher();

                            // When bidding does not load before show, the bidding source
                            // registered for this pid is reloaded on close. This helper's own
                            // interstitial cache is refetched either way.
                            if (!RCConfigManager
                                    .getInstance()
                                    .isBiddingLoadBeforeShow()) {
                                AdListenerRegistry.getInstance()
                                        .reload(pid,
                                                AdListenerRegistry.getInstance().getBiddingSource(pid));
                            }
                            FirebaseLog.getInstance().trackRCThirdMediationClose(pid,
                                    interstitialAd.getSourceId(),
                                    interstitialAd.getAdId());

                            // The public fetch is used, so the request source becomes this
                            // network. If the failed first load is still inside its retry window,
                            // the loading guard makes this call a no-op.
                            fetchInterstitial(pid, network, null);

                            AdLogger.debug(TAG + " work for pid:" +
                                    pid + ",interstitial onInterstitialClose");
                            if (listener != null) {
                                listener.onInterstitialClose();
                            }
                        }

                        @Override
                        public void onInterstitialClick() {
                            FirebaseLog.getInstance().trackRCThirdMediationClick(pid,
                                    interstitialAd.getSourceId(),
                                    interstitialAd.getAdId());
                            AdLogger.debug(TAG + " work for pid:" +
                                    pid + ",interstitial onInterstitialClick");
                            if (listener != null) {
                                listener.onInterstitialClick();
                            }
                        }

                        @Override
                        public void onInterstitialImpression() {
                            FirebaseLog.getInstance().trackRCThirdMediationShow(pid,
                                    interstitialAd.getNetworkSourceName(),
                                    interstitialAd.getSourceId(),
                                    interstitialAd.getRealSourceName(),
                                    interstitialAd.getRealSourceId(),
                                    interstitialAd.getAdId());
                            AdLogger.debug(TAG + " work for pid:" +
                                    pid + ",interstitial onInterstitialImpression");
                            // An impression counts toward the placement's frequency, using the
                            // Android context of the default MainContext.
                            AdPlacementManager.getInstance().increaseFrequency(((MainContext) ContextProxy.getDefaultContext()).getContext(), pid);
                            if (listener != null) {
                                listener.onInterstitialImpression();
                            }
                        }

                        @Override
                        public void onInterstitialError(final int errorCode,
                                                        final String message) {
                            // A show error clears the flag, cancels the watcher and starts a
                            // reload before the app listener hears about it.
                            setAdShowState(pid, false);
                            cancelInterstitialShowWatcher();
                            fetchInterstitial(pid, network, null);
                            FirebaseLog.getInstance().trackRCThirdMediationShowError(pid,
                                    interstitialAd.getSourceId(),
                                    errorCode + message,
                                    interstitialAd.getAdId());
                            AdLogger.debug(TAG + " work for pid:" +
                                    pid + ",interstitial onInterstitialError code:"
                                    + errorCode + ",message:" + message);

                            if (listener != null) {
                                listener.onInterstitialError(errorCode, message);
                            }
                        }
                    });
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    setAdShowState(pid, false);
                    cancelInterstitialShowWatcher();
                    fetchInterstitial(pid, network, null);
                    if (listener != null) {
                        listener.onInterstitialError(-1, "Adapter Exception");
                    }
                }

            } else {
                setAdShowState(pid, false);
                if (listener != null) {
                    listener.onInterstitialError(-1, "network not support");
                }
            }
        } else {
            setAdShowState(pid, false);
            if (listener != null) {
                listener.onInterstitialError(-1, "ad source is null");
            }
        }
    }

    /**
     * Rewarded-video show. It has the same show-flag, pull, watcher and failure handling as
     * showInterstitialAd, but uses the rewarded cache and the longer rewarded watcher.
     */
    public void showRewardedVideoAd(final String network, final String pid,
                                    final OnRewardedVideoShowListener listener) {
        setAdShowState(pid, true);
        AdLogger.debug(TAG + "work for pid:" + pid
                + ",showRewardedVideoAd state:" +
                getAdShowState(pid));
        RewardedVideoAd rewardedVideoAd = pullRewardedVideoAd(pid);
        if (rewardedVideoAd != null) {
            AbstractAdapter adapter = AdUnitManager.getInstance()
                    .getAvailableAdapter(wrapMediationNetwork(network));
            if (null != adapter) {
                try {
                    startRewardShowWatcher(pid, network);
                    // The adapter reports video start, playing, click, finish, rewarded, close and
                    // error. Each is forwarded to the app listener if one was given; only start,
                    // click, close and error also send tracking.
                    adapter.showAdapterRewardedVideo(rewardedVideoAd, new OnAdapterVideoShowListener() {
                        @Override
                        public void onVideoStart() {
                            AdLogger.debug(TAG + "work for pid:" +
                                    pid + ",mediation reward start");
                            // Unlike the interstitial, frequency is counted and the show is
                            // tracked when the video starts, not on a separate impression
                            // callback.
                            AdPlacementManager.getInstance().increaseFrequency(((MainContext) ContextProxy.getDefaultContext()).getContext(), pid);
                            FirebaseLog.getInstance()
                                    .trackRCThirdMediationShow(pid,
                                            rewardedVideoAd.getSourceId(),
                                            rewardedVideoAd.getAdId());
                            if (listener != null) {
                                listener.onRewardedVideoStart();
                            }
                        }

                        @Override
                        public void onVideoPlaying() {
                            AdLogger.debug(TAG + "work for pid:" +
                                    pid + ",mediation reward playing");
                            if (listener != null) {
                                listener.onRewardedVideoPlaying();
                            }

                        }

                        @Override
                        public void onVideoClick() {
                            AdLogger.debug(TAG + "work for pid:" +
                                    pid + ",mediation reward click");
                            FirebaseLog.getInstance()
                                    .trackRCThirdMediationClick(pid,
                                            rewardedVideoAd.getSourceId(),
                                            rewardedVideoAd.getAdId());
                            if (listener != null) {
                                listener.onRewardedVideoClick();
                            }

                        }

                        @Override
                        public void onVideoFinish() {
                            AdLogger.debug(TAG + "work for pid:" +
                                    pid + ",mediation reward finish");
                            if (listener != null) {
                                listener.onRewardedVideoFinish();
                            }

                        }

                        // This uses the placement id supplied by the adapter, not the pid given to
                        // show, both for the log and for the server callback. The server callback
                        // runs before the app listener receives the reward.
                        @Override
                        public void onVideoRewarded(String reward, String placementId) {
                            AdLogger.debug(TAG + "work for pid:" +
                                    placementId + ",mediation reward rewarded");
                            RewardedContext rewardedContext = (RewardedContext) ContextProxy
                                    .getNoxContext("aiad_rewarded_context");
                            if (rewardedContext != null) {
                                rewardedContext.invokeServerCallback(placementId);
                            }
                            if (listener != null) {
                                listener.onRewardedVideoRewarded(reward);
                            }

                        }

                        @Override
                        public void onVideoClose() {
                            // The close path clears the show flag, tracks, cancels the watcher,
                            // optionally reloads the bidding source, then refetches and notifies.
                            // The refetch comes before the app's close callback.
                            setAdShowState(pid,false);
                            FirebaseLog.getInstance().trackRCThirdMediationClose(pid,
                                    rewardedVideoAd.getSourceId(),
                                    rewardedVideoAd.getAdId());
                            cancelRewardShowWatcher();
                            if (!RCConfigManager.
                                    getInstance()
                                    .isBiddingLoadBeforeShow()) {
                                AdListenerRegistry.getInstance()
                                        .reload(pid,
                                                AdListenerRegistry.getInstance()
                                                        .getBiddingSource(pid));
                            }

                            fetchRewardedVideo(pid, network, null);
                            AdLogger.debug(TAG + "work for pid:" +
                                    pid + ",mediation reward close");


                            if (listener != null) {
                                listener.onRewardedVideoClose();
                            }

                        }

                        @Override
                        public void onVideoError(int errorCode, String message) {
                            setAdShowState(pid, false);
                            cancelRewardShowWatcher();
                            fetchRewardedVideo(pid, network, null);
                            FirebaseLog.getInstance()
                                    .trackRCThirdMediationShowError(pid,
                                            rewardedVideoAd.getSourceId(),
                                            errorCode + message,
                                            rewardedVideoAd.getAdId());
                            AdLogger.debug(TAG + "work for pid:" +
                                    pid + ",mediation reward error,code:" + errorCode + ",message:"
                                    + message);
                            if (listener != null) {
                                listener.onRewardedVideoError(errorCode, message);
                            }
                        }
                    });

                } catch (Exception | Error e) {
                    e.printStackTrace();
                    setAdShowState(pid, false);
                    cancelRewardShowWatcher();
                    fetchRewardedVideo(pid, network, null);
                    if (listener != null) {
                        listener.onRewardedVideoError(-1, "Adapter Exception");
                    }
                }
            } else {
                setAdShowState(pid, false);
                if (listener != null) {
                    listener.onRewardedVideoError(-1, "network not support");
                }
            }
        } else {
            setAdShowState(pid, false);
            if (listener != null) {
                listener.onRewardedVideoError(-1, "ad source is null");
            }
        }
    }

    /**
     * App-open show. It uses the same flag, pull and watcher handling as the other shows, but
     * impression and click are only forwarded, with no tracking or frequency count.
     */
    public void showAppOpenAd(final String network, final String pid,
                              final OnAppOpenAdsShowListener listener) {
        setAdShowState(pid, true);
        AdLogger.debug(TAG + "work for pid:" + pid
                + ",showAppOpenAd state:" +
                getAdShowState(pid));
        AppOpenAd appOpenAd = pullAppOpenAd(pid);
        if (appOpenAd != null) {
            AbstractAdapter adapter = AdUnitManager.getInstance()
                    .getAvailableAdapter(wrapMediationNetwork(network));
            if (null != adapter) {
                try {
                    startAppOpenShowWatcher(pid, network);
                    adapter.showAdapterAppOpenAd(appOpenAd, new OnAppOpenAdsShowListener() {

                        @Override
                        public void onAppOpenAdsClose() {
                            // On close and on error, the flag is cleared and the watcher is
                            // cancelled before the refetch, so a strict-mode availability check
                            // during the refetch does not see a show in progress.
                            setAdShowState(pid,false);
                            cancelAppOpenShowWatcher();
                            fetchAppOpen(pid, network, null);
                            AdLogger.debug(TAG + " work for pid:" +
                                    pid + ",appOpen onAppOpenAdClose");
                            if (listener != null) {
                                listener.onAppOpenAdsClose();
                            }
                        }

                        @Override
                        public void onAppOpenAdsImpression() {
                            if (listener != null) {
                                listener.onAppOpenAdsImpression();
                            }
                        }

                        @Override
                        public void onAppOpenAdsClick() {
                            if (listener != null) {
                                listener.onAppOpenAdsClick();
                            }
                        }

                        @Override
                        public void onAppOpenAdsError(int errorCode, String errorMessage) {
                            setAdShowState(pid,false);
                            cancelAppOpenShowWatcher();
                            fetchAppOpen(pid, network, null);
                            AdLogger.debug(TAG + " work for pid:" +
                                    pid + ",appOpen onAppOpenAdsError code:" +
                                    errorCode + ",message:" + errorMessage);
                            if (listener != null) {
                                listener.onAppOpenAdsError(errorCode, errorMessage);
                            }
                        }
                    });

                } catch (Exception | Error e) {
                    e.printStackTrace();
                    setAdShowState(pid, false);
                    cancelAppOpenShowWatcher();
                    fetchAppOpen(pid, network, null);
                    if (listener != null) {
                        listener.onAppOpenAdsError(-1, "Adapter Exception");
                    }
                }

            } else {
                setAdShowState(pid, false);
                if (listener != null) {
                    listener.onAppOpenAdsError(-1, "network not support");
                }
            }
        } else {
            setAdShowState(pid, false);
            if (listener != null) {
                listener.onAppOpenAdsError(-1, "ad source is null");
            }
        }
    }


    /**
     * Returns a clone and leaves a null value under the key, so the cached instance is handed out
     * only once. Later reads see an empty slot until a load refills it.
     */
    private InterstitialAd pullInterstitialAd(String pid) {
        if (interstitialAdMap.containsKey(pid)) {
            InterstitialAd interstitialAd = interstitialAdMap.get(pid);
            InterstitialAd cloneInterstitialAd = null;
            if (interstitialAd != null) {
                cloneInterstitialAd = (InterstitialAd) interstitialAd.clone();
                interstitialAdMap.put(pid, null);
            }
            return cloneInterstitialAd;
        }
        return null;
    }

    /**
     * Same pull-and-empty behaviour as pullInterstitialAd. The clone call has no catch here; in
     * showRewardedVideoAd it runs before the try block.
     */
    private RewardedVideoAd pullRewardedVideoAd(String pid) {
        if (rewardedVideoAdMap.containsKey(pid)) {
            RewardedVideoAd rewardedVideoAd = rewardedVideoAdMap.get(pid);
            RewardedVideoAd cloneRewardedVideoAd = null;
            if (rewardedVideoAd != null) {
                cloneRewardedVideoAd = (RewardedVideoAd) rewardedVideoAd.clone();
                rewardedVideoAdMap.put(pid, null);
            }
            return cloneRewardedVideoAd;
        }
        return null;
    }

    /**
     * If clone throws, null is returned and the cached ad is still dropped.
     */
    private AppOpenAd pullAppOpenAd(String pid) {
        if (appOpenAdMap.containsKey(pid)) {
            AppOpenAd appOpenAd = appOpenAdMap.get(pid);
            AppOpenAd cloneAppOpenAd = null;
            if (appOpenAd != null) {
                try {
                    cloneAppOpenAd = (AppOpenAd) appOpenAd.clone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                appOpenAdMap.put(pid, null);
            }
            return cloneAppOpenAd;
        }
        return null;
    }

    /**
     * One reference per ad type. It lets a close or error callback cancel the watcher started for
     * the current show.
     */
    private CountDownTimer interstitialShowCountDownTimer;

    /**
     * Total of 2*60*1000+5000 = 125000 ms with 60000 ms ticks. Ticks do nothing; only onFinish
     * matters.
     */
    public void startInterstitialShowWatcher(String pid, String network) {
        interstitialShowCountDownTimer = new ShowCountDownTimer(2 * 60 * 1000 + 5000, 60000,
                pid, network);
        interstitialShowCountDownTimer.start();
    }

    public void cancelInterstitialShowWatcher() {
        if (interstitialShowCountDownTimer != null) {
            interstitialShowCountDownTimer.cancel();
        }
    }

    private CountDownTimer rewardShowCountDownTimer;

    /**
     * Rewarded videos get 10*60*1000+5000 = 605000 ms before the timeout reset, compared with
     * 125000 ms for interstitial and app-open.
     */
    public void startRewardShowWatcher(String pid, String network) {
        rewardShowCountDownTimer = new ShowCountDownTimer(10 * 60 * 1000 + 5000, 60000,
                pid, network);
        rewardShowCountDownTimer.start();
    }

    public void cancelRewardShowWatcher() {
        if (rewardShowCountDownTimer != null) {
            rewardShowCountDownTimer.cancel();
        }
    }

    private CountDownTimer appOpenShowCountDownTimer;

    public void startAppOpenShowWatcher(String pid, String network) {
        appOpenShowCountDownTimer = new ShowCountDownTimer(2 * 60 * 1000 + 5000, 60000,
                pid, network);
        appOpenShowCountDownTimer.start();
    }

    public void cancelAppOpenShowWatcher() {
        if (appOpenShowCountDownTimer != null) {
            appOpenShowCountDownTimer.cancel();
        }
    }

    /**
     * Inner rather than static class, so onFinish can call resetAdapterState on the enclosing
     * helper with the pid and network captured at start.
     */
    class ShowCountDownTimer extends CountDownTimer {

        private String placementId;
        private String branch;

        public ShowCountDownTimer(long millisInFuture, long countDownInterval, String pid,
                                  String network) {
            super(millisInFuture, countDownInterval);
            placementId = pid;
            branch = network;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            resetAdapterState(placementId, branch);
        }
    }

    /**
     * Treats a show that outlived its watcher as closed. It resets the adapter found through
     * adapterNameWrapper, if any, then clears the show flag so strict-mode reloads for the pid can
     * run again.
     */
    private void resetAdapterState(final String pid, final String network) {
        AdLogger.debug(TAG + " work for pid:" + pid + ","
                + "show timeout,thinking close,reset state.");
        AbstractAdapter adapter = AdUnitManager.getInstance()
                .getAvailableAdapter(adapterNameWrapper(network));
        if (null != adapter) {
            adapter.resetAdapter();
        }
        setAdShowState(pid, false);
    }

    private void setRequestSource(String pid, String source) {
        requestSource.put(pid, source);
    }

    /**
     * Null when no public fetch has run for the pid.
     */
    public String getRequestSource(String pid) {
        if (requestSource.containsKey(pid)) {
            return requestSource.get(pid);
        } else {
            return null;
        }
    }

    /**
     * Answers true only for a cached ad that still passes its checks. For the handled types, a
     * false answer also clears any bad slot and calls that type's reload, subject to the reload
     * and loading guards. An empty pid or branch, a placement without an entity, or an unhandled
     * ad type returns false and reloads nothing.
     */
    public boolean hasAvailableAd(String branch, String pid) {
        if (TextUtils.isEmpty(pid)
                || TextUtils.isEmpty(branch)) {
            return false;
        }
        PlacementEntity entity = CrazyCacheConfigManager.getInstance().getPlacementEntity(pid);
        if (entity == null) {
            return false;
        }

        // The case labels pick which cache to check: 4 banner, 2 native, 5 interstitial, 3
        // rewarded video, 7 app open.
        int adType = entity.getAdType();
        boolean result = false;
        switch (adType) {
            case 4:
                BannerAd bannerAd = getBannerAd(pid);

                if (bannerAd != null) {
                    // A banner with an empty ad id is never reported as available; it is dropped
                    // and reloaded like a missing one.
                    if (!TextUtils.isEmpty(bannerAd.getAdId())) {
                        // With ad expiry enabled, the banner is available until isBannerExpire
                        // reports it expired. An expired banner is dropped and reloaded.
                        if (RCConfigManager
                                .getInstance()
                                .isAdExpireEnable(pid)) {
                            result = !isBannerExpire(bannerAd);

                            if (!result) {
                                bannerAdMap.put(pid, null);
                                reloadBannerAd(branch, pid);
                            }
                        } else {
                            // With expiry disabled, any banner with a non-empty ad id counts as
                            // available, however old it is.
                            result = true;
                        }
                    } else {
                        bannerAdMap.put(pid, null);
                        reloadBannerAd(branch, pid);
                    }
                } else {
                    reloadBannerAd(branch, pid);
                }
                break;
            case 2:
                NativeAd nativeAd = getNativeAd(pid);
                if (nativeAd != null) {
                    AbstractAdapter adapter = AdUnitManager.getInstance()
                            .getAvailableAdapter(wrapMediationNetwork(branch));
                    // When the branch has no adapter, the result stays false, so the native slot
                    // is cleared and reloaded even if the ad itself is fine.
                    if (null != adapter) {
                        result = adapter.isAdapterNativeAdValid(nativeAd);
                    }
                    if (!result) {
                        nativeAdMap.put(pid, null);
                        reloadNativeAd(branch, pid);
                    }
                } else {
                    reloadNativeAd(branch, pid);
                }
                break;
            case 5:
                InterstitialAd interstitialAd = getInterstitialAd(pid);
                if (interstitialAd != null) {
                    String adId = interstitialAd.getAdId();
                    if (!TextUtils.isEmpty(adId)) {
                        AbstractAdapter adapter = AdUnitManager.getInstance()
                                .getAvailableAdapter(wrapMediationNetwork(branch));
                        if (null != adapter) {
                            // Interstitial and rewarded availability is checked with the ad id and
                            // the pid. The app-open check below passes only the ad id.
                            result = adapter.isAdapterInterstitialAvailable(adId, pid);

                        }
                        if (!result) {
                            interstitialAdMap.put(pid, null);
                            reloadInterstitialAd(branch, pid);
                        }
                    } else {
                        interstitialAdMap.put(pid, null);
                        reloadInterstitialAd(branch, pid);
                    }
                } else {
                    reloadInterstitialAd(branch, pid);
                }

                break;
            case 3:
                RewardedVideoAd rewardedVideoAd = getRewardedVideoAd(pid);
                if (rewardedVideoAd != null) {
                    String adId = rewardedVideoAd.getAdId();
                    if (!TextUtils.isEmpty(adId)) {
                        AbstractAdapter adapter = AdUnitManager.getInstance()
                                .getAvailableAdapter(wrapMediationNetwork(branch));
                        if (null != adapter) {
                            result = adapter.isAdapterRewardedVideoAvailable(adId, pid);
                        }
                        if (!result) {
                            rewardedVideoAdMap.put(pid, null);
                            reloadRewardedVideoAd(branch, pid);
                        }
                    } else {
                        rewardedVideoAdMap.put(pid, null);
                        reloadRewardedVideoAd(branch, pid);
                    }
                } else {
                    reloadRewardedVideoAd(branch, pid);
                }
                break;
            case 7:
                AppOpenAd appOpenAd = getAppOpenAd(pid);
                if (appOpenAd != null) {
                    String adId = appOpenAd.getAdId();
                    if (!TextUtils.isEmpty(adId)) {
                        AbstractAdapter adapter = AdUnitManager.getInstance()
                                .getAvailableAdapter(wrapMediationNetwork(branch));
                        if (null != adapter) {
                            result = adapter.isAdapterAppOpenAdAvailable(adId);
                        }
                        if (!result) {
                            appOpenAdMap.put(pid, null);
                            reloadAppOpenAd(branch, pid);
                        }
                    } else {
                        appOpenAdMap.put(pid, null);
                        reloadAppOpenAd(branch, pid);
                    }
                } else {
                    reloadAppOpenAd(branch, pid);
                }
                break;
        }

        AdLogger.debug(TAG + " work for pid:" + pid + ","
                + "has available,adType:" + adType + ",result:" + result);

        return result;
    }

    private void registerApplicationLifecycle() {
        MainContext context = (MainContext) ContextProxy.getDefaultContext();
        if (context == null) {
            return;
        }
        context.getContext();
    }

    /**
     * Returns a clone and empties the slot. If the branch is non-null, is not "TradPlus" and a
     * config request is cached, it also starts a banner refresh under the config request's
     * placement id. For native-on-banner placements it starts a native refresh for the assembled
     * native placement id as well.
     */
    public BannerAd pullBannerAd(String pid) {
        if (bannerAdMap.containsKey(pid)) {
            BannerAd bannerAd = bannerAdMap.get(pid);
            BannerAd cloneBannerAd = null;
            if (bannerAd != null) {
                cloneBannerAd = (BannerAd) bannerAd.clone();
                bannerAdMap.put(pid, null);
                String network = CrazyCacheConfigManager
                        .getInstance()
                        .getBranch(pid);
                Log.e("test", "pullBannerAd branch:" + network);
                if (network != null) {
                    if (!network.equals("TradPlus")) {
                        //refresh banner
                        ConfigRequestTempEntity configRequestTempEntity = CrazyCacheConfigManager
                                .getInstance()
                                .getConfigRequest(pid);
                        if (configRequestTempEntity != null) {
                            fetchBanner(configRequestTempEntity.getPlacementId(), network,
                                    configRequestTempEntity.getAdSize(),
                                    configRequestTempEntity.getNativeType(),
                                    null);

                            // The paired native placement is refreshed with the banner's cached ad
                            // size and a native type of -1, not the config request's native type.
                            if (RCConfigManager.getInstance().isNativeShowOnBannerPlacement(pid)) {
                                AdPlacementManager placementManager = AdPlacementManager.getInstance();
                                fetchNative(placementManager.assembleNativeBannerPlacementId(pid),
                                        network, configRequestTempEntity.getAdSize(), -1, null);
                            }
                        }
                    }
                }
            }
            return cloneBannerAd;
        }
        return null;
    }

    /**
     * Returns a clone, empties the slot and refreshes the native whenever a config request is
     * cached. The branch from CrazyCacheConfigManager is passed on even if null. Native-on-banner
     * placements refresh the banner too.
     */
    public NativeAd pullNativeAd(String pid) {
        if (nativeAdMap.containsKey(pid)) {
            NativeAd nativeAd = nativeAdMap.get(pid);
            NativeAd cloneNativeAd = null;
            if (nativeAd != null) {
                cloneNativeAd = (NativeAd) nativeAd.clone();
                nativeAdMap.put(pid, null);
                //更新
                ConfigRequestTempEntity configRequestTempEntity = CrazyCacheConfigManager
                        .getInstance()
                        .getConfigRequest(pid);
                String network = CrazyCacheConfigManager.getInstance().getBranch(pid);
                if (configRequestTempEntity != null) {
                    // The refresh uses the config request's placement id rather than the pid
                    // argument, and a native type of -1 rather than the cached one.
                    fetchNative(configRequestTempEntity.getPlacementId(), network,
                            configRequestTempEntity.getAdSize(), -1, null);
                    if (RCConfigManager.getInstance().isNativeShowOnBannerPlacement(pid)) {
                        fetchBanner(pid.substring(14), network,
                                configRequestTempEntity.getAdSize(), -1, null);
                    }
                }
            }
            return cloneNativeAd;
        }
        return null;
    }

    /**
     * Returns the cached ad without emptying its slot; the caller pulls it separately. The
     * placement comes from AdPlacementManager, while hasAvailableAd reads CrazyCacheConfigManager.
     * Native-on-banner placements go through bidBannerAndNative, which also records the winner.
     */
    public NoxAd getAvailableThirdAd(String pid) {
        PlacementEntity placementEntity = AdPlacementManager.getInstance().getPlacement(pid);
        if (placementEntity != null) {
            int adType = placementEntity.getAdType();
            switch (adType) {
                case 4:
                    if (RCConfigManager.getInstance().isNativeShowOnBannerPlacement(pid)) {
                        return bidBannerAndNative(pid);
                    } else {
                        return getBannerAd(pid);
                    }
                case 2:
                    return getNativeAd(pid);
                case 7:
                    return getAppOpenAd(pid);
                case 5:
                    return getInterstitialAd(pid);
                case 3:
                    return getRewardedVideoAd(pid);
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Compares the revenue of the cached native for the assembled placement id with that of the
     * cached banner. A missing ad scores -1, so any present ad beats it. Ties, including both
     * missing, go to the banner.
     */
    private NoxAd bidBannerAndNative(String pid) {
        AdPlacementManager adPlacementManager = AdPlacementManager.getInstance();
        String nativePid = adPlacementManager.assembleNativeBannerPlacementId(pid);
        NativeAd nativeAd = getNativeAd(nativePid);
        BannerAd bannerAd = getBannerAd(pid);

        // Scaling both sides by 1000 does not change which is larger. Example: a native at 0.0021
        // scores 2.1 and a banner at 0.0018 scores 1.8, so the native wins and 2 is recorded.
        double nativeRevenue = nativeAd != null ?
                nativeAd.getRevenue().doubleValue() * 1000 : -1;
        double bannerRevenue = bannerAd != null ?
                bannerAd.getRevenue().doubleValue() * 1000 : -1;

        // winner type: 4 = banner, 2 = native
        if (nativeRevenue <= bannerRevenue) {
            winnerAdTypeMap.put(pid, 4);
            return getBannerAd(pid);
        } else {
            winnerAdTypeMap.put(pid, 2);
            return getNativeAd(nativePid);
        }
    }

    /**
     * For native-on-banner placements, both slots are pulled so the loser is emptied and refreshed
     * along with the winner, and only the winner's clone is returned. Any other placement is a
     * plain banner pull.
     */
    public NoxAd pullWinnerInBannerAndNative(String pid) {
        if (RCConfigManager.getInstance().isNativeShowOnBannerPlacement(pid)) {
            int winAdType = winnerAdTypeMap.get(pid);
            AdPlacementManager adPlacementManager = AdPlacementManager.getInstance();
            String nativePid = adPlacementManager.assembleNativeBannerPlacementId(pid);
            if (winAdType == 2) {
                pullBannerAd(pid);
                return pullNativeAd(nativePid);
            } else {
                pullNativeAd(nativePid);
                return pullBannerAd(pid);
            }
        } else {
            return pullBannerAd(pid);
        }
    }

}
