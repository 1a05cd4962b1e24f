/*
 * Starts cache-mode ad fetches for audio, banner, interstitial, native, rewarded interstitial and
 * rewarded video placements. Chained setters store sizes and a native type on the instance, and
 * the start methods read them, some only later inside callbacks. Each start method first calls
 * checkCanFetch, which rejects the call or marks the id as started. Every start method except the
 * audio one then checks the remote A/B settings, and may replace the id with a server-assigned one
 * or hand it to ThirdSpecialMediationManager. The method then records a ConfigRequestTempEntity,
 * queues bidding or offline tasks, and asks CrazyCacheConfigManager for a config update whose
 * callback either starts the AdLoadDispatcher load or clears the started mark and reports
 * startFailed; exceptions are caught and printed, and every start method returns this.
 */
package com.talvirio.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.PlacementConfigManager;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.ConfigUpdateCallback;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.data.builder.EntityBuilder;
import com.talvirio.sdk.data.json.JsonUtils;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.fetch.AdLoadDispatcher;
import com.talvirio.sdk.fetch.AdSourceManager;
import com.talvirio.sdk.fetch.DefaultPlacementLoader;
import com.talvirio.sdk.log.ErrorLogUtil;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManager;
import com.talvirio.sdk.setting.SdkConstants;
import com.talvirio.sdk.utils.KeyValueStoreProvider;
import com.talvirio.sdk.utils.MetaDataReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances come from build(); every setter and start method returns this, so calls can be
 * chained, and the instance fields below carry settings from setters into later start calls.
 */
public class TelnonoAdFetcher {

    private String bannerPlacementId;
    /**
     * Set by either bannerSize overload and read by startBannerFetch both when it runs and again
     * inside its config callback, so a bannerSize call made before that callback fires changes the
     * size the banner load uses.
     */
    private AdSize bannerAdSize;
    /**
     * Holds -1 until nativeType is called; startBannerFetch copies it and resets it to -1, so one
     * nativeType call affects only the next banner fetch. startNativeAdFetch takes its own type
     * parameter, which hides this field.
     */
    private int nativeAdType = -1;

    private List<String> nativePlacementIds;
    /**
     * Read by startNativeAdFetch when it runs and again inside its config callback, so the
     * callback uses whatever size is set at that moment.
     */
    private AdSize nativeAdSize;

    private String videoPlacementId;
    private AdSize videoAdSize;

    /**
     * Like the other sizes, it is read by startAudioAdFetch both when the request is recorded and
     * later inside the success callback.
     */
    private AdSize audioAdSize;

    private static TelnonoAdFetcher instance;

    /**
     * Each call creates a fresh fetcher and replaces the static instance, so sizes and types set
     * on an earlier fetcher do not carry over.
     */
    public static TelnonoAdFetcher build() {
        instance = new TelnonoAdFetcher();
        return instance;
    }

    private void applyDefaultConfig(Context context, final String realPlacementId, final OnAdCacheStartListener adCacheStartListener) {
        // Does nothing without a context or id; startInterstitialAdFetch can pass a null context
        // when no main context is registered.
        if (context == null || TextUtils.isEmpty(realPlacementId)) {
            return;
        }
        // Runs only for placements the remote config marks as default; the placement is then built
        // from the bundled string resource JSON rather than fetched.
        if (RCConfigManager.getInstance().isDefaultAdmob(realPlacementId)) {
            String jsonData = context.getString(R.string.app_open_inter_def_config);
            PlacementEntity placementEntity = new EntityBuilder<>(PlacementEntity.class, null).withJson(0, jsonData).build();

            // The app id and ad unit id come from the app manifest meta-data and overwrite the
            // first ad unit of the bundled placement.
            String appId = MetaDataReader.getMetaData(context, "com.google.android.gms.ads.APPLICATION_ID");
            String adId = MetaDataReader.getMetaData(context, "com.google.android.gms.ads.APP_OPEN_INTER_ADMOB_ADUNITID");
            // This assumes the high request pool holds at least one setting; otherwise it throws.
            AdUnitEntity adUnitEntity = placementEntity.getTelnonoMediationConfig().getHighRequestPool().getAdRequestSettings().get(0);
            adUnitEntity.setNetworkAppId(appId);
            adUnitEntity.setAdUnitId(adId);

            // The placement is registered with both config managers and its capping data saved
            // before loadInterstitial runs, so the load can find a config for this id at once
            // instead of waiting for a config update.
            CrazyCacheConfigManager.getInstance().putPlacementConfig(realPlacementId, placementEntity, true);
            PlacementConfigManager.getInstance().cachePlacement(realPlacementId, placementEntity);
            AdPlacementManager.getInstance().saveCappingData(context, realPlacementId);
            AdLoadDispatcher.getInstance().loadInterstitial(realPlacementId, adCacheStartListener);
        }
    }

    /**
     * 判断SDK是否初始化了
     */
    private boolean isSdkInitialized() {
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
        // A missing main context and one that exists but is not yet initialized both count as not
        // initialized.
        if (mainContext == null || !mainContext.isInit()) {
            return false;
        }
        return true;
    }

    /**
     * 检查是否能load
     */
    private boolean checkCanFetch(String placementId, OnAdCacheStartListener adCacheStartListener) {
        // Returns true when the caller must stop and false when it may go on. Checks run in order:
        // SDK initialized, id not empty, fetch not already started. The first two report
        // startFailed(-1, ...) to a non-null listener; the duplicate case only logs a warning and
        // gives the listener no callback.
        if (!isSdkInitialized()) {
            if (adCacheStartListener != null) {
                adCacheStartListener.startFailed(-1, "not init");
            }
            return true;
        }

        if (TextUtils.isEmpty(placementId)) {
            if (adCacheStartListener != null) {
                adCacheStartListener.startFailed(-1, "Params error!PlacementId can not be null!");
            }
            return true;
        }

        // The started mark is keyed by the caller's id. Within this class it is cleared only on
        // config failure paths, so once a fetch goes ahead, repeat calls for the same id stop
        // here.
        if (AdSourceManager.getInstance().isFetchStarted(placementId)) {
            //请注意 \n Cache Mode下 针对同一placementId只能加载一次广告，对同一placementId重复调用加载接口无效！
            Log.w(SdkConstants.TAG, "Unrecommended Usage! \n Cache Mode should fetch ads only once for the same placementId,call the fetch method for the same placementId repeatedly is invalid!");
            return true;
        } else {
            // Marking happens before any asynchronous work, so a second call made while the config
            // update is still pending is already rejected.
            AdSourceManager.getInstance().markFetchStarted(placementId);
        }
        return false;
    }

    public TelnonoAdFetcher audioAdSize(int width, int height) {
        // Each call creates a new AdSize, so an AdSize passed earlier to a start call is not
        // changed by a later call.
        audioAdSize = new AdSize();
        audioAdSize.setWidth(width);
        audioAdSize.setHeight(height);
        return this;
    }

    public TelnonoAdFetcher bannerPlacement(String bannerPlacementId) {
        this.bannerPlacementId = bannerPlacementId;
        return this;
    }

    public TelnonoAdFetcher bannerSize(int fixedSize) {
        // Takes a preset size from AdSize.getAdSize instead of explicit width and height;
        // whichever overload is called last wins.
        bannerAdSize = AdSize.getAdSize(fixedSize);
        return this;
    }

    public TelnonoAdFetcher bannerSize(int width, int height) {
        bannerAdSize = new AdSize();
        bannerAdSize.setWidth(width);
        bannerAdSize.setHeight(height);
        return this;
    }

    public TelnonoAdFetcher nativePlacement(String... nativePlacementIds) {
        // Replaces any earlier list with a fresh copy of the arguments; passing a null array
        // throws at the length check.
        this.nativePlacementIds = new ArrayList<>();
        for (int i = 0; i < nativePlacementIds.length; i++) {
            this.nativePlacementIds.add(nativePlacementIds[i]);
        }
        return this;
    }

    public TelnonoAdFetcher nativeSize(int width, int height) {
        nativeAdSize = new AdSize();
        nativeAdSize.setWidth(width);
        nativeAdSize.setHeight(height);
        return this;
    }

    public TelnonoAdFetcher nativeType(int nativeType) {
        // Read only by the next startBannerFetch, which resets it to -1 afterwards.
        nativeAdType = nativeType;
        return this;
    }

    public TelnonoAdFetcher startAudioAdFetch(final String placementId, final OnAdCacheStartListener adCacheStartListener) {
        try {
            ErrorLogUtil.log("call method startNativeAdFetch");
            // 广告触发条件判断
            if (checkCanFetch(placementId, adCacheStartListener)) {
                return this;
            }
            final ConfigRequestTempEntity configRequestTempEntity = new ConfigRequestTempEntity();
            configRequestTempEntity.setPlacementId(placementId);
            configRequestTempEntity.setAdSize(audioAdSize);
            configRequestTempEntity.setAdType(2);
            configRequestTempEntity.setStartListener(adCacheStartListener);

            configRequestTempEntity.setPlacementId(placementId);
            // The temp request is stored under the caller's id, which is also the id the config
            // update and the audio load use.
            CrazyCacheConfigManager.getInstance().putRequestTemp(placementId, configRequestTempEntity);
            CrazyCacheConfigManager.getInstance().checkConfigUpdate(placementId, new ConfigUpdateCallback() {
                @Override
                public void onUpdateSuccess() {
                    // 触发SDK内部的缓存逻辑
                    AdLoadDispatcher.getInstance().loadAudio(audioAdSize, placementId, adCacheStartListener);
                }

                @Override
                public void onUpdateFailed() {
                    // Clearing the mark lets the caller start this placement again after a failed
                    // config update.
                    AdSourceManager.getInstance().clearFetchStarted(placementId);

                    if (null != adCacheStartListener) {
                        adCacheStartListener.startFailed(-1, "get config file error");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }


    /**
     * banner
     */
    public TelnonoAdFetcher startBannerFetch(final String bannerPlacementId, final OnAdCacheStartListener adCacheStartListener) {
        try {
            // 广告触发条件判断
            if (checkCanFetch(bannerPlacementId, adCacheStartListener)) {
                return this;
            }
            // The native type is copied into a final local for the callbacks and mediation calls,
            // then reset, so the next banner fetch falls back to -1 unless nativeType is called
            // again.
            final int nativeType = nativeAdType;
            nativeAdType = -1;//重置
            // Starts as the caller's id and is replaced by the server-assigned id only in the
            // telnono A/B branch.
            String realSSPBannerPlacementId = bannerPlacementId;
            final ConfigRequestTempEntity configRequestTempEntity = new ConfigRequestTempEntity();
            configRequestTempEntity.setPlacementId(bannerPlacementId);
            configRequestTempEntity.setAdSize(bannerAdSize);
            configRequestTempEntity.setNativeType(nativeType);
            configRequestTempEntity.setAdType(4);
            configRequestTempEntity.setStartListener(adCacheStartListener);
            // 是否是第三方联调的AB分桶
            if (RCConfigManager.getInstance().isABTestThirdMediationBranch(realSSPBannerPlacementId)) {
                if (RCConfigManager.getInstance().isABTestTelnonoBranch(realSSPBannerPlacementId)) {
                    realSSPBannerPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(realSSPBannerPlacementId);
                } else {
                    CrazyCacheConfigManager.getInstance().putRequestTemp(realSSPBannerPlacementId, configRequestTempEntity);
                    ThirdSpecialMediationManager.getInstance().fetchBannerByMediationBranch(bannerAdSize, realSSPBannerPlacementId, nativeType, adCacheStartListener);
                    if (RCConfigManager.getInstance().isNativeShowOnBannerPlacement(realSSPBannerPlacementId)) {
                        // The native placement fetched alongside the banner gets an id derived
                        // from the banner id by AdPlacementManager, so it is cached apart from the
                        // banner itself.
                        String nativeBannerPlacementId = AdPlacementManager.getInstance().assembleNativeBannerPlacementId(realSSPBannerPlacementId);
                        ThirdSpecialMediationManager.getInstance().fetchNativeByMediationBranch(nativeType, bannerAdSize, nativeBannerPlacementId, adCacheStartListener);
                    }

                    // With fetch-all set, control falls through to the regular path with the
                    // caller's id unchanged, so both the mediation fetch and the SDK load run for
                    // the same placement.
                    if (!RCConfigManager.getInstance().isFetchAll(realSSPBannerPlacementId)) {
                        //添加Offline广告拉取队列
                        BiddingManager.getInstance().addBiddingTask(realSSPBannerPlacementId, bannerAdSize);
                        OfflineAdManager.getInstance().addOfflineTask(OfflineAdManager.OfflineAdType.BANNER, bannerAdSize, realSSPBannerPlacementId);
                        OfflineAdManager.getInstance().enqueue(OfflineAdManager.OfflineAdType.BANNER, bannerAdSize, realSSPBannerPlacementId);
                        return this;
                    }
                }
            }
            // These queue steps run on every route that reaches here, before the config update, so
            // they do not depend on it succeeding.
            BiddingManager.getInstance().addBiddingTask(realSSPBannerPlacementId, bannerAdSize);
            OfflineAdManager.getInstance().addOfflineTask(OfflineAdManager.OfflineAdType.BANNER, bannerAdSize, bannerPlacementId);
            OfflineAdManager.getInstance().enqueue(OfflineAdManager.OfflineAdType.BANNER, bannerAdSize, realSSPBannerPlacementId);
            // The temp request is re-keyed to the resolved id, because that is the id the config
            // update and loadBanner use. For example, a telnono-branch call with id "a" mapped to
            // "b" stores its request under "b".
            configRequestTempEntity.setPlacementId(realSSPBannerPlacementId);
            CrazyCacheConfigManager.getInstance().putRequestTemp(realSSPBannerPlacementId, configRequestTempEntity);
            // A final copy is needed because realSSPBannerPlacementId is reassigned above, and an
            // anonymous class can capture only effectively final locals.
            final String bannerRealPlacementId = realSSPBannerPlacementId;
            CrazyCacheConfigManager.getInstance().checkConfigUpdate(realSSPBannerPlacementId, new ConfigUpdateCallback() {
                @Override
                public void onUpdateSuccess() {
                    // 触发SDK内部的缓存逻辑
                    AdLoadDispatcher.getInstance().loadBanner(bannerAdSize, bannerRealPlacementId, nativeType, adCacheStartListener);
                }

                @Override
                public void onUpdateFailed() {
                    // Clears the mark under the caller's id, the key checkCanFetch set, not under
                    // the resolved id.
                    AdSourceManager.getInstance().clearFetchStarted(bannerPlacementId);
                    if (null != adCacheStartListener) {
                        adCacheStartListener.startFailed(-1, "get config file error");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 缓存插屏广告
     */
    public TelnonoAdFetcher startInterstitialAdFetch(final String interstitialPlacementId, final OnAdCacheStartListener adCacheStartListener) {
        try {
            // 广告触发条件判断
            if (checkCanFetch(interstitialPlacementId, adCacheStartListener)) {
                return this;
            }
            // The context may stay null. applyDefaultConfig returns early without it, and the
            // cached-config branch below fails the fetch.
            Context context = null;
            // The context stays null when no main context is registered; see the existing note on
            // how each branch handles that.
            MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
            if (mainContext != null) {
                context = mainContext.getContext();
            }
            // Declared final without a value so that each branch assigns it exactly once and the
            // callbacks below can capture it.
            final String interstitialRealSSPPlacementId;
            final ConfigRequestTempEntity configRequestTempEntity = new ConfigRequestTempEntity();
            configRequestTempEntity.setPlacementId(interstitialPlacementId);
            configRequestTempEntity.setAdType(5);
            configRequestTempEntity.setStartListener(adCacheStartListener);
            // 是否是三方平台的联调逻辑
            if (RCConfigManager.getInstance().isABTestThirdMediationBranch(interstitialPlacementId)) {
                if (RCConfigManager.getInstance().isABTestTelnonoBranch(interstitialPlacementId)) {
                    // 走NoxMobi SDK的逻辑
                    // 服务器替换的PlacementId
                    interstitialRealSSPPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(interstitialPlacementId);
                } else {
                    // 走第三方的联调逻辑
                    CrazyCacheConfigManager.getInstance().putRequestTemp(interstitialPlacementId, configRequestTempEntity);
                    ThirdSpecialMediationManager.getInstance().fetchInterstitialByMediationBranch(interstitialPlacementId, adCacheStartListener);
                    // 关联支持AppOpen与Inter之间的逻辑
                    applyDefaultConfig(context, interstitialPlacementId, adCacheStartListener);
                    // With fetch-all set, the caller's id flows on to the regular path below, so
                    // mediation and SDK loads both run.
                    if (!RCConfigManager.getInstance().isFetchAll(interstitialPlacementId)) {
                        //添加Offline广告拉取队列
                        BiddingManager.getInstance().addBiddingTask(interstitialPlacementId, null);
                        OfflineAdManager.getInstance().addOfflineTask(OfflineAdManager.OfflineAdType.INTERSTITIAL, null, interstitialPlacementId);
                        OfflineAdManager.getInstance().enqueue(OfflineAdManager.OfflineAdType.INTERSTITIAL, null, interstitialPlacementId);
                        return this;
                    }
                    interstitialRealSSPPlacementId = interstitialPlacementId;
                }
            } else {
                interstitialRealSSPPlacementId = interstitialPlacementId;
            }
            // Bidding and enqueue use the resolved id, while the offline task is added under the
            // caller's id.
            BiddingManager.getInstance().addBiddingTask(interstitialRealSSPPlacementId, null);
            OfflineAdManager.getInstance().addOfflineTask(OfflineAdManager.OfflineAdType.INTERSTITIAL, null, interstitialPlacementId);
            OfflineAdManager.getInstance().enqueue(OfflineAdManager.OfflineAdType.INTERSTITIAL, null, interstitialRealSSPPlacementId);
            configRequestTempEntity.setPlacementId(interstitialRealSSPPlacementId);
            CrazyCacheConfigManager.getInstance().putRequestTemp(interstitialRealSSPPlacementId, configRequestTempEntity);
            // 检测CrazyCache配置是否有变化
            if (AdPlacementManager.getInstance().isPlacementFirstLoad(interstitialPlacementId)
                    || !RCConfigManager.getInstance().isSPConfgiCachePolicy(interstitialPlacementId)) {
                CrazyCacheConfigManager.getInstance().checkConfigUpdate(interstitialRealSSPPlacementId, new ConfigUpdateCallback() {
                    @Override
                    public void onUpdateSuccess() {
                        // 触发SDK内部的缓存逻辑
                        AdLoadDispatcher.getInstance().loadInterstitial(interstitialRealSSPPlacementId, adCacheStartListener);
                    }

                    @Override
                    public void onUpdateFailed() {
                        AdSourceManager.getInstance().clearFetchStarted(interstitialPlacementId);
                        if (null != adCacheStartListener) {
                            adCacheStartListener.startFailed(-1, "get config file error");
                        }
                    }
                });
            } else {
                // The cached path needs a context for the key-value store and the default loader;
                // without one the fetch fails and the mark is cleared so it can be retried.
                if (context == null) {
                    AdSourceManager.getInstance().clearFetchStarted(interstitialPlacementId);
                    if (null != adCacheStartListener) {
                        adCacheStartListener.startFailed(-1, "get config file error");
                    }
                    return this;
                }

                PlacementEntity placementEntity = null;
                try {
                    KeyValueStoreProvider keyValueStoreProvider = KeyValueStoreProvider.getInstance(context);
                    // Stored configs sit in the "mmkv_200_config" store under "rc_config_" plus
                    // the resolved id; for resolved id "b" the key is "rc_config_b".
                    String key = "rc_config_" + interstitialRealSSPPlacementId;
                    String cacheJson = keyValueStoreProvider.getString("mmkv_200_config", key, "null");
                    // The default "null" string marks a missing entry, so a stored value of "null"
                    // is also treated as absent and parsing is skipped.
                    if (!cacheJson.equals("null")) {
                        placementEntity = JsonUtils.fromJson(cacheJson, PlacementEntity.class);
                    }
                    if (placementEntity == null) {
                        // The fallback is the bundled default placement, looked up by the caller's
                        // id rather than the resolved one.
                        placementEntity = new DefaultPlacementLoader().loadPlacement(context, interstitialPlacementId);
                    }
                    if (placementEntity == null) {
                        // With no config from either source there is nothing to load, so the
                        // fetch fails here and may be started again.
                        AdSourceManager.getInstance().clearFetchStarted(interstitialPlacementId);
                        if (null != adCacheStartListener) {
                            adCacheStartListener.startFailed(-1, "get config file error");
                        }
                        return this;
                    }
                    // The config is registered and capping data saved under the id the load runs
                    // under, so the loader finds a config for it without waiting on the network.
                    CrazyCacheConfigManager.getInstance().putPlacementConfig(interstitialRealSSPPlacementId, placementEntity, true);
                    PlacementConfigManager.getInstance().cachePlacement(interstitialRealSSPPlacementId, placementEntity);
                    // 保存基础数据
                    AdPlacementManager.getInstance().saveCappingData(context, interstitialRealSSPPlacementId);
                    // 需要再请求一次
                    AdLoadDispatcher.getInstance().loadInterstitial(interstitialRealSSPPlacementId, adCacheStartListener);
                    // The config update still runs to refresh the stored config. Success needs no
                    // action because the load has already started; failure still clears the mark
                    // and reports startFailed, even though a load was already dispatched.
                    CrazyCacheConfigManager.getInstance().checkConfigUpdate(interstitialRealSSPPlacementId, new ConfigUpdateCallback() {
                        @Override
                        public void onUpdateSuccess() {

                        }

                        @Override
                        public void onUpdateFailed() {
                            AdSourceManager.getInstance().clearFetchStarted(interstitialPlacementId);
                            if (null != adCacheStartListener) {
                                adCacheStartListener.startFailed(-1, "get config file error");
                            }
                        }
                    });
                } catch (Exception e) {
                    // This inner catch covers store reads, JSON parsing and default loading, so a
                    // failure there skips the load and returns this through the outer flow.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * native缓存
     */
    public TelnonoAdFetcher startNativeAdFetch(final String nativePlacementId, final int nativeAdType, final OnAdCacheStartListener adCacheStartListener) {
        try {
            ErrorLogUtil.log("call method startNativeAdFetch");
            // 广告触发条件判断
            if (checkCanFetch(nativePlacementId, adCacheStartListener)) {
                return this;
            }

            // Final, so the success callback can use the id, which is assigned exactly once in
            // whichever branch runs.
            final String realSSPNativePlacementId;
            final ConfigRequestTempEntity configRequestTempEntity = new ConfigRequestTempEntity();
            configRequestTempEntity.setPlacementId(nativePlacementId);
            // nativeAdType here is the method parameter, which hides the field of the same name;
            // the size still comes from the nativeAdSize field.
            configRequestTempEntity.setNativeType(nativeAdType);
            configRequestTempEntity.setAdSize(nativeAdSize);
            configRequestTempEntity.setAdType(2);
            configRequestTempEntity.setStartListener(adCacheStartListener);
            // 是否是三方平台的AB联调分桶
            if (RCConfigManager.getInstance().isABTestThirdMediationBranch(nativePlacementId)) {
                if (RCConfigManager.getInstance().isABTestTelnonoBranch(nativePlacementId)) {
                    // 走NoxMobi SDK的逻辑
                    // 服务器替换的PlacementId
                    realSSPNativePlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(nativePlacementId);
                } else {
                    CrazyCacheConfigManager.getInstance().putRequestTemp(nativePlacementId, configRequestTempEntity);
                    // In the mediation branch the native load goes to ThirdSpecialMediationManager
                    // with the caller's id; without fetch-all, only the bidding and offline queues
                    // follow.
                    ThirdSpecialMediationManager.getInstance().fetchNativeByMediationBranch(nativeAdType, nativeAdSize, nativePlacementId, adCacheStartListener);
                    if (!RCConfigManager.getInstance().isFetchAll(nativePlacementId)) {
                        //添加Offline广告拉取队列
                        BiddingManager.getInstance().addBiddingTask(nativePlacementId, nativeAdSize);
                        OfflineAdManager.getInstance().addOfflineTask(OfflineAdManager.OfflineAdType.NATIVE, nativeAdSize, nativePlacementId);
                        // The offline task is added with nativeAdSize, but the enqueue call passes
                        // a null size.
                        OfflineAdManager.getInstance().enqueue(OfflineAdManager.OfflineAdType.NATIVE, null, nativePlacementId);
                        return this;
                    }
                    realSSPNativePlacementId = nativePlacementId;
                }
            } else {
                realSSPNativePlacementId = nativePlacementId;
            }
            // Reached with the caller's id outside the A/B test or with fetch-all, and with the
            // server id in the telnono branch.
            BiddingManager.getInstance().addBiddingTask(realSSPNativePlacementId, nativeAdSize);
            OfflineAdManager.getInstance().addOfflineTask(OfflineAdManager.OfflineAdType.NATIVE, nativeAdSize, nativePlacementId);
            OfflineAdManager.getInstance().enqueue(OfflineAdManager.OfflineAdType.NATIVE, null, realSSPNativePlacementId);
            configRequestTempEntity.setPlacementId(realSSPNativePlacementId);
            CrazyCacheConfigManager.getInstance().putRequestTemp(realSSPNativePlacementId, configRequestTempEntity);
            CrazyCacheConfigManager.getInstance().checkConfigUpdate(realSSPNativePlacementId, new ConfigUpdateCallback() {
                @Override
                public void onUpdateSuccess() {
                    // 触发SDK内部的缓存逻辑
                    AdLoadDispatcher.getInstance().loadNative(nativeAdType, nativeAdSize, realSSPNativePlacementId, adCacheStartListener);
                }

                @Override
                public void onUpdateFailed() {
                    // Clears the mark under the caller's id, matching the key checkCanFetch set.
                    AdSourceManager.getInstance().clearFetchStarted(nativePlacementId);
                    if (null != adCacheStartListener) {
                        adCacheStartListener.startFailed(-1, "get config file error");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public TelnonoAdFetcher startRewardedInterstitialAdFetch(final String placementId, final OnAdCacheStartListener adCacheStartListener) {
        try {
            // 广告触发条件判断
            if (checkCanFetch(placementId, adCacheStartListener)) {
                return this;
            }

            final ConfigRequestTempEntity configRequestTempEntity = new ConfigRequestTempEntity();
            configRequestTempEntity.setPlacementId(placementId);
            configRequestTempEntity.setAdType(9);
            configRequestTempEntity.setStartListener(adCacheStartListener);
            //获取SDK服务器再次分配的真实的PlacementId
            final String realSSPAdPlacementId;
            // Unlike the other A/B branches, the non-telnono branch here only records the temp
            // request. It calls no mediation fetch and adds no bidding or offline task, and it
            // returns unless fetch-all is set.
            if (RCConfigManager.getInstance().isABTestThirdMediationBranch(placementId)) {
                if (RCConfigManager.getInstance().isABTestTelnonoBranch(placementId)) {
                    //走sdk的逻辑
                    realSSPAdPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
                } else {
                    CrazyCacheConfigManager.getInstance().putRequestTemp(placementId, configRequestTempEntity);
                    if (!RCConfigManager.getInstance().isFetchAll(placementId)) {
                        return this;
                    }
                    realSSPAdPlacementId = placementId;
                }
            } else {
                realSSPAdPlacementId = placementId;
            }

            // The temp request is re-keyed to the resolved id so that the config update and
            // loadRewardedInterstitial find it.
            configRequestTempEntity.setPlacementId(realSSPAdPlacementId);
            CrazyCacheConfigManager.getInstance().putRequestTemp(realSSPAdPlacementId, configRequestTempEntity);
            // 检测CrazyCache配置是否有变化
            CrazyCacheConfigManager.getInstance().checkConfigUpdate(realSSPAdPlacementId, new ConfigUpdateCallback() {
                @Override
                public void onUpdateSuccess() {
                    // 触发SDK内部的缓存逻辑
                    AdLoadDispatcher.getInstance().loadRewardedInterstitial(realSSPAdPlacementId, adCacheStartListener);
                }

                @Override
                public void onUpdateFailed() {
                    // Clears the mark under the caller's id; listeners see "config update failed"
                    // here instead of the "get config file error" text the other start methods
                    // use.
                    AdSourceManager.getInstance().clearFetchStarted(placementId);
                    if (null != adCacheStartListener) {
                        adCacheStartListener.startFailed(-1, "config update failed");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * rewardVideo广告缓存接口
     */
    public TelnonoAdFetcher startRewardedVideoAdFetch(final String placementId, final OnAdCacheStartListener adCacheStartListener) {
        try {
            // 广告触发条件判断
            if (checkCanFetch(placementId, adCacheStartListener)) {
                return this;
            }

            final ConfigRequestTempEntity configRequestTempEntity = new ConfigRequestTempEntity();
            configRequestTempEntity.setPlacementId(placementId);
            configRequestTempEntity.setAdType(3);
            configRequestTempEntity.setStartListener(adCacheStartListener);
            //获取SDK服务器再次分配的真实的PlacementId
            final String realSSPAdPlacementId;
            // Same three routes as the interstitial fetch: the caller's id, the server-assigned
            // id, or a mediation fetch that returns after queueing unless fetch-all is set.
            if (RCConfigManager.getInstance().isABTestThirdMediationBranch(placementId)) {
                if (RCConfigManager.getInstance().isABTestTelnonoBranch(placementId)) {
                    //走sdk的逻辑
                    realSSPAdPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
                } else {
                    CrazyCacheConfigManager.getInstance().putRequestTemp(placementId, configRequestTempEntity);
                    ThirdSpecialMediationManager.getInstance().fetchRewardedVideoByMediationBranch(placementId, adCacheStartListener);
                    if (!RCConfigManager.getInstance().isFetchAll(placementId)) {
                        //添加到Offline缓存队列
                        BiddingManager.getInstance().addBiddingTask(placementId, null);
                        OfflineAdManager.getInstance().addOfflineTask(OfflineAdManager.OfflineAdType.REWARD, null, placementId);
                        OfflineAdManager.getInstance().enqueue(OfflineAdManager.OfflineAdType.REWARD, null, placementId);
                        return this;
                    }
                    realSSPAdPlacementId = placementId;
                }
            } else {
                realSSPAdPlacementId = placementId;
            }
            //添加到Offline缓存队列
            OfflineAdManager.getInstance().addOfflineTask(OfflineAdManager.OfflineAdType.REWARD, null, placementId);
            MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
            if (mainContext != null) {
                Context ctx = mainContext.getContext();
                if (ctx != null) {
                    // A bidding task is added only when a context is available and BiddingManager
                    // reports no bidding cache for the caller's id; without a context the check
                    // cannot run and no bidding task is added.
                    if (!BiddingManager.getInstance().hasBiddingCache(ctx, placementId)) {
                        BiddingManager.getInstance().addBiddingTask(placementId, null);
                    }
                }
            }
            // The temp request is re-keyed to the resolved id, which the config update and
            // loadRewardedVideo use.
            configRequestTempEntity.setPlacementId(realSSPAdPlacementId);
            CrazyCacheConfigManager.getInstance().putRequestTemp(realSSPAdPlacementId, configRequestTempEntity);
            // 检测CrazyCache配置是否有变化
            CrazyCacheConfigManager.getInstance().checkConfigUpdate(realSSPAdPlacementId, new ConfigUpdateCallback() {
                @Override
                public void onUpdateSuccess() {
                    // 触发SDK内部的缓存逻辑
                    AdLoadDispatcher.getInstance().loadRewardedVideo(realSSPAdPlacementId, adCacheStartListener);
                }

                @Override
                public void onUpdateFailed() {
                    // A failed config update clears the mark under the caller's id, so the same
                    // placement can be fetched again.
                    AdSourceManager.getInstance().clearFetchStarted(placementId);
                    if (null != adCacheStartListener) {
                        adCacheStartListener.startFailed(-1, "get config file error");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public TelnonoAdFetcher videoPlacement(String videoPlacementId) {
        this.videoPlacementId = videoPlacementId;
        return this;
    }

    public TelnonoAdFetcher videoSize(int width, int height) {
        // Each call creates a new AdSize and replaces the previous one.
        videoAdSize = new AdSize();
        videoAdSize.setWidth(width);
        videoAdSize.setHeight(height);
        return this;
    }
}
