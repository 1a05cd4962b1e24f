/*
 * Routes ad load requests for rewarded interstitial, app open, audio, rewarded video, interstitial
 * and banner ads to the adapter that AdUnitManager returns for the ad unit's source string. Each
 * public load method checks its inputs, reads identifiers from the placement and ad unit, and logs
 * the request as code 3000 in MediationActionLog and as status -1 in FirebaseLog. It then
 * initialises the adapter and starts the load. In the rewarded interstitial, rewarded video,
 * interstitial and banner loaders, one source (matched by exact string) loads only after
 * initAdapterForResult reports success, while all other sources load right after initAdapter in
 * the same call. Except for banners, the private loadAdapter helpers wrap the caller's listener so
 * each outcome is logged before it is forwarded, and early failures reach the caller with code -1
 * and a fixed message.
 */
package com.talvirio.sdk.ads.mediation;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnRewardedInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.common.util.DisplayUtil;
import com.talvirio.sdk.utils.log.LogUtil;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.AdSource;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.talvirio.sdk.log.ErrorLogUtil;
import com.talvirio.sdk.log.mediationlog.MediationActionLog;
import com.talvirio.sdk.other.FirebaseLog;

/**
 * All ad sources are called through this class
 */
public class AdapterInvokeProxy {

    /**
     * Tag passed to LogUtil for the debug lines written by this class.
     */
    private static final String TAG = "AdapterInvokeProxy";
    /**
     * Lazily created shared instance. The class keeps no other fields, so every method works only
     * on its arguments and on the singletons it calls.
     */
    private static AdapterInvokeProxy instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AdapterInvokeProxy getInstance() {
        if (instance == null) {
            instance = new AdapterInvokeProxy();
        }
        return instance;
    }

    /**
     * Loads a rewarded interstitial ad and reports every failure through onLoadFailed with code
     * -1. Unlike the other loaders, it also rejects a null mainContext.
     */
    public void loadRewardedInterstitialAd(MainContext mainContext,
                                           PlacementEntity placementEntity,
                                           AdUnitEntity adUnitEntity,
                                           OnRewardedInterstitialLoadListener loadListener) {

        // Any of the three inputs being null ends the call before anything is logged, so a
        // rejected request leaves no 3000 entry.
        if (mainContext == null || placementEntity == null || adUnitEntity == null) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "rewardedInterstitial param is null");
            }
            return;
        }
        // The identifiers are read once into locals and captured by the callbacks below. The
        // outcome entries therefore carry the same values as the request entries.
        String adSource = adUnitEntity.getAdSource();
        String placementId = placementEntity.getPlacementId();
        String sourceId = adUnitEntity.getSourceId();
        String networkAppId = adUnitEntity.getNetworkAppId();
        String bidRequestId = placementEntity.getBidRequestId();
        String configSessionId = placementEntity.getConfigSessionId();
        try {
            // There is no separate null check on the adapter here. A null result throws inside
            // this try once the adapter is used, after both request entries are written, and the
            // catch below turns that into a failure callback.
            AbstractAdapter adapter =
                    AdUnitManager.getInstance().getAvailableAdapter(adUnitEntity.getAdSource());

            // Code 3000 marks the request. The matching 3001 is written only by the success
            // callbacks in the private helpers, so a failed load leaves just the 3000 entry in
            // this log.
            MediationActionLog.getInstance().mediationActionLog(3000,
                    AdSource.getAdSourceFlag(adSource),
                    placementId, sourceId, networkAppId, bidRequestId, configSessionId
            );

            // Status -1 with an empty message records the request itself. The helper later adds a
            // status 1 or 0 entry for the outcome.
            FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId,
                    -1, "");


            // For this one source the load waits for the adapter's initialisation result and is
            // started only from onInitSuccess.
            if ("Vungle".equals(adSource)) {
                adapter.initAdapterForResult(placementId, mainContext, adUnitEntity, new OnAdapterInitListener() {
                    @Override
                    public void onInitSuccess() {
                        loadAdapterRewardedInterstitialAd(adapter, adUnitEntity, placementEntity, adSource, placementId,
                                sourceId, networkAppId, bidRequestId, configSessionId, loadListener);
                    }

                    @Override
                    public void onInitFailed() {
                        // An init failure ends the request with a fixed message. No outcome entry
                        // is written to either log.
                        if (loadListener != null) {
                            loadListener.onLoadFailed(-1, "adapter init error");
                        }
                    }
                });
            } else {
                // Other sources are initialised with a null listener, and the load is started
                // right after in the same call without waiting on any init callback.
                adapter.initAdapter(placementId, mainContext, adUnitEntity, null);
                loadAdapterRewardedInterstitialAd(adapter, adUnitEntity, placementEntity, adSource, placementId,
                        sourceId, networkAppId, bidRequestId, configSessionId, loadListener);
            }
        } catch (Exception exception){
            // The failure is written to the error log before the caller's listener is told.
            ErrorLogUtil.log("load rewardedInterstitial catch error");
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "load rewardedInterstitial catch error");
            }
        }
    }


    /**
     * Loads an app open ad. adSize is passed to the adapter unchanged, and it is not checked for
     * null here.
     */
    public void loadAppOpenAd(MainContext mainContext, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, AdSize adSize,
                              OnAppOpenAdsLoadListener loadListener) {
        // Missing entities end the call before any logging. mainContext is not checked and is
        // handed to the adapter as it is.
        if (adUnitEntity == null || placementEntity == null) {
            if (loadListener != null) {
                loadListener.onAppOpenAdsLoadFailed(-1, "params is null");
            }

            return;
        }

        String adSource = adUnitEntity.getAdSource();
        // The adapter is looked up by the unit's source string. A null result ends the call with
        // "adapter is null" before anything is logged.
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(adSource);
        if (adapter == null) {
            if (loadListener != null) {
                loadListener.onAppOpenAdsLoadFailed(-1, "adapter is null");
            }

            return;
        }
        // These four unit settings are used only for the waterfall entry below.
        int totalLoopTime = adUnitEntity.getTotalLoopTime();
        int loopTime = adUnitEntity.getLoopTime();
        int cachePoolFlag = adUnitEntity.getCachePoolFlag();
        int concurrentNum = adUnitEntity.getConcurrentNum();
        String placementId = placementEntity.getPlacementId();
        String sourceId = adUnitEntity.getSourceId();
        String networkAppId = adUnitEntity.getNetworkAppId();
        String bidRequestId = placementEntity.getBidRequestId();
        String configSessionId = placementEntity.getConfigSessionId();

        MediationActionLog.getInstance().mediationActionLog(3000,
                AdSource.getAdSourceFlag(adSource),
                placementId, sourceId, networkAppId, bidRequestId, configSessionId
        );

        // Status -1 records the request, and the helper adds the outcome entry later.
        FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, -1, "");

        // The waterfall entry carries the unit's loop, cache and concurrency settings. The -1 and
        // the empty message match the request entry, and the last argument is the constant 0L.
        FirebaseLog.getInstance().trackSDKWaterfallRequest(placementId, sourceId, networkAppId, -1,
                "", totalLoopTime, loopTime, cachePoolFlag, concurrentNum, 0L);
        try {
            // App open ads always use initAdapter, whatever the source. The availability listener
            // only writes a debug line and does not hold back the load.
            adapter.initAdapter(placementId, mainContext, adUnitEntity, new OnVideoPlacementAvailableListener() {
                @Override
                public void onVideoPlacementAvailableListener(String placementId, boolean isAvailable) {
                    LogUtil.log(TAG, "rewarded onVideoPlacementAvailableListener---placementId:"
                            + placementId + "---isAvailable:" + isAvailable);
                }
            });
            // The load starts right after init in the same call, with the wrapping helper logging
            // the outcome.
            loadAdapterAppOpenAd(adapter, adUnitEntity, adSize, placementEntity, adSource, placementId, sourceId, networkAppId, bidRequestId, configSessionId, loadListener);
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (loadListener != null) {
                loadListener.onAppOpenAdsLoadFailed(-1, "adapter exception");
            }
        }


    }

    /**
     * Loads an audio ad. A missing or empty size is replaced with the screen size before the
     * adapter sees it.
     */
    public void loadAudioAd(MainContext mainContext, PlacementEntity placementEntity, AdUnitEntity adUnitEntity, AdSize adSize,
                            OnAudioLoadListener loadListener) {
        if (adUnitEntity == null || placementEntity == null) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "params is null");
            }

            return;
        }

        String adSource = adUnitEntity.getAdSource();
        // A null adapter ends the call with "adapter is null" before either log entry is written.
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(adSource);
        if (adapter == null) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "adapter is null");
            }

            return;
        }

        String placementId = placementEntity.getPlacementId();
        String sourceId = adUnitEntity.getSourceId();
        String networkAppId = adUnitEntity.getNetworkAppId();
        String bidRequestId = placementEntity.getBidRequestId();
        String configSessionId = placementEntity.getConfigSessionId();
        // The loop, cache and concurrency settings feed only the waterfall entry.
        int totalLoopTime = adUnitEntity.getTotalLoopTime();
        int loopTime = adUnitEntity.getLoopTime();
        int cachePoolFlag = adUnitEntity.getCachePoolFlag();
        int concurrentNum = adUnitEntity.getConcurrentNum();

        MediationActionLog.getInstance().mediationActionLog(3000,
                AdSource.getAdSourceFlag(adSource),
                placementId, sourceId, networkAppId, bidRequestId, configSessionId
        );

        FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, -1, "");

        // Same waterfall entry as for app open ads, written before the adapter is initialised.
        FirebaseLog.getInstance().trackSDKWaterfallRequest(placementId, sourceId, networkAppId, -1,
                "", totalLoopTime, loopTime, cachePoolFlag, concurrentNum, 0L);
        try {
            // When adSize is null or reports itself empty, DisplayUtil's screen size fills it in.
            // For a 1080 by 2340 screen, the adapter gets width 1080 and height 2340. A non-empty
            // size passes through untouched.
            if (adSize == null || adSize.isEmpty()) {
                // This is the only place mainContext is read in this method. A null mainContext
                // throws here, inside the try, and ends as an "adapter exception" failure.
                int[] realSize = DisplayUtil.getScreenSize(mainContext.getContext());
                // A null size gets a fresh AdSize. An empty one that was passed in has the screen
                // width and height set on that same object.
                if (adSize == null) {
                    adSize = new AdSize();
                }
                adSize.setWidth(realSize[0]);
                adSize.setHeight(realSize[1]);
            }
            // Audio ads always use initAdapter, whatever the source. The listener only writes a
            // debug line.
            adapter.initAdapter(placementId, mainContext, adUnitEntity, new OnVideoPlacementAvailableListener() {
                @Override
                public void onVideoPlacementAvailableListener(String placementId, boolean isAvailable) {
                    LogUtil.log(TAG, "rewarded onVideoPlacementAvailableListener---placementId:"
                            + placementId + "---isAvailable:" + isAvailable);
                }
            });
            // The adjusted size is passed on, so the adapter never receives a null size from this
            // path.
            loadAdapterAudioAd(adapter, adUnitEntity, adSize, placementEntity, adSource, placementId, sourceId, networkAppId, bidRequestId, configSessionId, loadListener);
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "adapter exception");
            }
        }
    }


    public void showRewardedVideoAd() {

    }

    /**
     * Loads a rewarded video ad with the same checks and logging as the interstitial loader,
     * reporting failures through onLoadFailed.
     */
    public void loadRewardedVideoAd(MainContext mainContext,
                                    PlacementEntity placementEntity,
                                    AdUnitEntity adUnitEntity,
                                    OnRewardedVideoLoadListener loadListener) {

        if (adUnitEntity == null || placementEntity == null) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "params is null");
            }

            return;
        }
        String adSource = adUnitEntity.getAdSource();
        // A null adapter ends the call before any logging.
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(adSource);
        if (adapter == null) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "adapter is null");
            }

            return;
        }
        String placementId = placementEntity.getPlacementId();
        String sourceId = adUnitEntity.getSourceId();
        String networkAppId = adUnitEntity.getNetworkAppId();
        String bidRequestId = placementEntity.getBidRequestId();
        String configSessionId = placementEntity.getConfigSessionId();

        MediationActionLog.getInstance().mediationActionLog(3000,
                AdSource.getAdSourceFlag(adSource),
                placementId, sourceId, networkAppId, bidRequestId, configSessionId
        );

        FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, -1, "");

        try {
            // Only this source waits for initAdapterForResult. The load begins from onInitSuccess,
            // and an init failure reports "init failed" with no outcome log entry.
            if ("Vungle".equals(adSource)) {
                adapter.initAdapterForResult(placementId, mainContext, adUnitEntity, new OnAdapterInitListener() {
                    @Override
                    public void onInitSuccess() {
                        loadAdapterRewardedVideoAd(adapter, adUnitEntity, placementEntity, adSource, placementId,
                                sourceId, networkAppId, bidRequestId, configSessionId, loadListener);
                    }

                    @Override
                    public void onInitFailed() {
                        if (loadListener != null) {
                            loadListener.onLoadFailed(-1, "init failed");
                        }
                    }
                });
            } else {
                // Other sources get a listener that only logs availability, and the load below
                // does not wait for it.
                adapter.initAdapter(placementId, mainContext, adUnitEntity, new OnVideoPlacementAvailableListener() {
                    @Override
                    public void onVideoPlacementAvailableListener(String placementId, boolean isAvailable) {
                        LogUtil.log(TAG, "rewarded onVideoPlacementAvailableListener---placementId:"
                                + placementId + "---isAvailable:" + isAvailable);
                    }
                });
                loadAdapterRewardedVideoAd(adapter, adUnitEntity, placementEntity, adSource, placementId,
                        sourceId, networkAppId, bidRequestId, configSessionId, loadListener);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "adapter exception");
            }
        }
    }

    public void showInterstitialAd() {

    }

    /**
     * Loads an interstitial ad. It also writes a debug line naming the adapter before initialising
     * it.
     */
    public void loadInterstitialAd(MainContext mainContext, PlacementEntity placementEntity, AdUnitEntity adUnitEntity,
                                   OnInterstitialLoadListener loadListener) {

        if (adUnitEntity == null || placementEntity == null) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "params is null");
            }

            return;
        }
        String adSource = adUnitEntity.getAdSource();
        // A null adapter ends the call before any logging.
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(adSource);
        if (adapter == null) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "adapter is null");
            }

            return;
        }
        String placementId = placementEntity.getPlacementId();
        String sourceId = adUnitEntity.getSourceId();
        String networkAppId = adUnitEntity.getNetworkAppId();
        String bidRequestId = placementEntity.getBidRequestId();
        String configSessionId = placementEntity.getConfigSessionId();

        MediationActionLog.getInstance().mediationActionLog(3000,
                AdSource.getAdSourceFlag(adSource),
                placementId, sourceId, networkAppId, bidRequestId, configSessionId
        );

        FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, -1, "");

        // getAdapterName is safe to call here because a null adapter has already returned above.
        LogUtil.log(TAG, "loadInterstitial loadAd---adapter:" + adapter.getAdapterName() +
                "----placementId：" + placementId + "---sourceId:" + adUnitEntity.getSourceId());
        try {
            if ("Vungle".equals(adSource)) {
                adapter.initAdapterForResult(placementId, mainContext, adUnitEntity, new OnAdapterInitListener() {
                    @Override
                    public void onInitSuccess() {
                        // The ids captured before initialisation are written back to the placement
                        // before loading. The adapter therefore reads the same bid request and
                        // config session ids that were logged with 3000.
                        placementEntity.setBidRequestId(bidRequestId);
                        placementEntity.setConfigSessionId(configSessionId);
                        loadAdapterInterstitialAd(adapter, adUnitEntity, placementEntity, adSource, placementId,
                                sourceId, networkAppId, bidRequestId, configSessionId, loadListener);
                    }

                    @Override
                    public void onInitFailed() {
                        if (loadListener != null) {
                            loadListener.onInterstitialLoadFailed(-1, "init failed");
                        }
                    }
                });

            } else {
                // Other sources are initialised with a null listener and loaded right after in the
                // same call.
                adapter.initAdapter(placementId, mainContext, adUnitEntity, null);
                loadAdapterInterstitialAd(adapter, adUnitEntity, placementEntity, adSource, placementId,
                        sourceId, networkAppId, bidRequestId, configSessionId, loadListener);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "adapter exception");
            }
        }
    }

    /**
     * Loads a banner at bannerSize. No wrapping helper is used, so the caller's listener goes
     * straight to the adapter and no 3001 or outcome entry is written here.
     */
    public void loadBannerAd(MainContext mainContext, AdSize bannerSize, PlacementEntity placementEntity, AdUnitEntity adUnitEntity,
                             OnBannerAdListener adListener) {
        if (adUnitEntity == null || placementEntity == null) {
            if (adListener != null) {
                adListener.onAdError(-1, "params is null");
            }

            return;
        }
        String adSource = adUnitEntity.getAdSource();
        // A null adapter ends the call with "adapter is null" through onAdError before any
        // logging.
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(adSource);
        if (adapter == null) {
            if (adListener != null) {
                adListener.onAdError(-1, "adapter is null");
            }

            return;
        }
        String placementId = placementEntity.getPlacementId();
        String sourceId = adUnitEntity.getSourceId();
        String networkAppId = adUnitEntity.getNetworkAppId();
        String bidRequestId = placementEntity.getBidRequestId();
        String configSessionId = placementEntity.getConfigSessionId();

        MediationActionLog.getInstance().mediationActionLog(3000,
                AdSource.getAdSourceFlag(adSource),
                placementId, sourceId, networkAppId, bidRequestId, configSessionId
        );
        FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, -1, "");

        LogUtil.log(TAG, "loadInterstitial loadAd---adapter:" + adapter.getAdapterName() +
                "----placementId：" + placementId + "---sourceId:" + adUnitEntity.getSourceId());

        try {
            if ("Vungle".equals(adSource)) {
                adapter.initAdapterForResult(placementId, mainContext, adUnitEntity, new OnAdapterInitListener() {
                    @Override
                    public void onInitSuccess() {
                        // As in the interstitial loader, the captured ids are restored on the
                        // placement before the banner load starts.
                        placementEntity.setBidRequestId(bidRequestId);
                        placementEntity.setConfigSessionId(configSessionId);
                        // Whatever the adapter reports through adListener reaches the caller
                        // directly.
                        adapter.loadAdapterBannerAd(adUnitEntity, bannerSize, placementEntity, null, adListener);
                    }

                    @Override
                    public void onInitFailed() {
                        if (adListener != null) {
                            adListener.onAdError(-1, "init failed");
                        }
                    }
                });
            } else {
                // Other sources are initialised with a null listener, and the banner load starts
                // right after in the same call.
                adapter.initAdapter(placementId, mainContext, adUnitEntity, null);
                adapter.loadAdapterBannerAd(adUnitEntity, bannerSize, placementEntity, null, adListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (adListener != null) {
                adListener.onAdError(-1, "adapter exception");
            }
        }
    }

    /**
     * Starts the adapter's rewarded interstitial load with null as the second argument. It puts
     * its own listener in front of the caller's so each outcome is logged before being forwarded.
     */
    private void loadAdapterRewardedInterstitialAd(AbstractAdapter adapter, AdUnitEntity adUnitEntity,
                                                   PlacementEntity placementEntity,
                                                   String adSource, String placementId,
                                                   String sourceId, String networkAppId, String bidRequestId,
                                                   String configSessionId, OnRewardedInterstitialLoadListener loadListener) {
        adapter.loadAdapterRewardedInterstitial(adUnitEntity, null, placementEntity, new OnRewardedInterstitialLoadListener() {
            @Override
            public void onLoadSuccess(NoxRewardedInterstitialAd ad) {
                // On success, 3001 is written with the same ids as the 3000 request entry, and
                // then a status 1 entry is written to FirebaseLog.
                MediationActionLog.getInstance().mediationActionLog(3001,
                        AdSource.getAdSourceFlag(adSource),
                        placementId, sourceId, networkAppId, bidRequestId, configSessionId
                );

                FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, 1, "");
                if (loadListener != null) {
                    loadListener.onLoadSuccess(ad);
                }
            }

            @Override
            public void onLoadFailed(int errorCode, String errorMsg) {
                // On failure, a status 0 entry is written with errorCode and errorMsg joined
                // without a separator, so 3 and "no fill" become "3no fill". No 3001 entry is
                // written.
                FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, 0, errorCode + errorMsg);
                if (loadListener != null) {
                    loadListener.onLoadFailed(errorCode, errorMsg);
                }
            }
        });

    }

    /**
     * Same wrapping as the rewarded interstitial helper, for interstitial loads, with null as the
     * second argument.
     */
    private void loadAdapterInterstitialAd(AbstractAdapter adapter, AdUnitEntity adUnitEntity,
                                           PlacementEntity placementEntity,
                                           String adSource, String placementId,
                                           String sourceId, String networkAppId, String bidRequestId,
                                           String configSessionId, OnInterstitialLoadListener loadListener) {
        adapter.loadAdapterInterstitialAd(adUnitEntity, null, placementEntity, new OnInterstitialLoadListener() {
            @Override
            public void onInterstitialLoadSuccess(InterstitialAd ad) {
                LogUtil.log(TAG, "loadInterstitial load  success");

                // Success is logged with 3001 and status 1 before the caller hears of it.
                MediationActionLog.getInstance().mediationActionLog(3001,
                        AdSource.getAdSourceFlag(adSource),
                        placementId, sourceId, networkAppId, bidRequestId, configSessionId
                );

                FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, 1, "");
                if (loadListener != null) {
                    loadListener.onInterstitialLoadSuccess(ad);
                }
            }

            @Override
            public void onInterstitialLoadFailed(int errCode, String errMsg) {
                LogUtil.log(TAG, "loadInterstitial load  failed");
                // Failure is logged with status 0 and the joined code and message, then passed on
                // unchanged.
                FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, 0, errCode + errMsg);
                if (loadListener != null) {
                    loadListener.onInterstitialLoadFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Same wrapping for rewarded video loads, with null as the second argument.
     */
    private void loadAdapterRewardedVideoAd(AbstractAdapter adapter,
                                            AdUnitEntity adUnitEntity,
                                            PlacementEntity placementEntity,
                                            String adSource, String placementId,
                                            String sourceId, String networkAppId, String bidRequestId, String configSessionId,
                                            OnRewardedVideoLoadListener loadListener) {
        adapter.loadAdapterRewardedVideo(adUnitEntity, null, placementEntity, new OnRewardedVideoLoadListener() {
            @Override
            public void onLoadSuccess(RewardedVideoAd rewardedVideoAd) {
                MediationActionLog.getInstance().mediationActionLog(3001,
                        AdSource.getAdSourceFlag(adSource),
                        placementId, sourceId, networkAppId, bidRequestId, configSessionId
                );

                // Status 1 follows the 3001 entry, so each success produces one entry in each log.
                FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, 1, "");
                if (loadListener != null) {
                    loadListener.onLoadSuccess(rewardedVideoAd);
                }
            }

            @Override
            public void onLoadFailed(int errorCode, String errorMsg) {
                // Failure records only the status 0 entry before forwarding the original code and
                // message.
                FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, 0, errorCode + errorMsg);
                if (loadListener != null) {
                    loadListener.onLoadFailed(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Same wrapping for app open loads, except that the requested adSize is passed to the adapter
     * instead of null.
     */
    private void loadAdapterAppOpenAd(AbstractAdapter adapter, AdUnitEntity adUnitEntity, AdSize adSize, PlacementEntity placementEntity,
                                      String adSource, String placementId, String sourceId, String networkAppId, String bidRequestId,
                                      String configSessionId, OnAppOpenAdsLoadListener loadListener) {
        adapter.loadAdapterAppOpenAd(adUnitEntity, adSize, placementEntity, new OnAppOpenAdsLoadListener() {
            @Override
            public void onAppOpenAdsLoadSuccess(AppOpenAd appOpenAd) {
                MediationActionLog.getInstance().mediationActionLog(3001,
                        AdSource.getAdSourceFlag(adSource),
                        placementId, sourceId, networkAppId, bidRequestId, configSessionId
                );

                // Status 1 is written after 3001 and before the caller's success callback.
                FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, 1, "");
                if (loadListener != null) {
                    loadListener.onAppOpenAdsLoadSuccess(appOpenAd);
                }
            }

            @Override
            public void onAppOpenAdsLoadFailed(int errorCode, String errorMsg) {
                // Failure logs status 0 with the joined code and message, then forwards them
                // unchanged.
                FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, 0, errorCode + errorMsg);
                if (loadListener != null) {
                    loadListener.onAppOpenAdsLoadFailed(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Same wrapping for audio loads, passing the size already filled in by loadAudioAd.
     */
    private void loadAdapterAudioAd(AbstractAdapter adapter, AdUnitEntity adUnitEntity, AdSize adSize, PlacementEntity placementEntity,
                                    String adSource, String placementId, String sourceId, String networkAppId, String bidRequestId,
                                    String configSessionId, OnAudioLoadListener loadListener) {
        adapter.loadAdapterAudioAd(adUnitEntity, adSize, placementEntity, new OnAudioLoadListener() {

            @Override
            public void onLoadSuccess(AudioAd audioAd) {
                MediationActionLog.getInstance().mediationActionLog(3001,
                        AdSource.getAdSourceFlag(adSource),
                        placementId, sourceId, networkAppId, bidRequestId, configSessionId
                );

                // A success writes 3001 and status 1 before the caller receives the AudioAd.
                FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, 1, "");
                if (loadListener != null) {
                    loadListener.onLoadSuccess(audioAd);
                }
            }

            @Override
            public void onLoadFailed(int errorCode, String errorMsg) {
                // Failure logs status 0 with the joined code and message, then forwards them
                // unchanged.
                FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource, networkAppId, sourceId, 0, errorCode + errorMsg);
                if (loadListener != null) {
                    loadListener.onLoadFailed(errorCode, errorMsg);
                }
            }
        });
    }

}
