/*
 * Robolectric tests of the ad SDK's fetch, wait and show flow against a local ad server, plus two
 * tests that drive mediation adapters directly. setUp points the SDK at the server through
 * manifest meta-data and initializes it with default options and a live activity. Tests then
 * register waiters, start a fetch and call runUntil, which pumps the main looper until an expected
 * label appears. Every listener appends a short label to events. Assertions compare
 * events.toString(), so both the wording and the order of the labels matter.
 */
package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;
import com.talvirio.sdk.ads.listener.OnRewardedInterstitialLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterInitListener;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedInterstitialAd;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.ads.adapters.applovinmediation.AppLovinMediationAdapter;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.data.json.JsonUtils;
import com.talvirio.sdk.entity.AdRevenueEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnAdRevenueListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedInterstititalShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.talvirio.sdk.export.listener.OnWaitListener;
import com.talvirio.sdk.rcconfig.RCConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.adserver.AdServerStandIn;

/**
 * Interstitial and rewarded video loaded and shown through the AppLovin adapter (MAX stand-in),
 * with the placement configs from the ad server stand-in. Each test uses its own placements.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    private AdServerStandIn adServer;
    private final List<String> events = new ArrayList<>();

    /**
     * Records whether the fetch request was accepted; this comes before any waiter hears of a
     * cached ad.
     */
    private final OnAdCacheStartListener startListener = new OnAdCacheStartListener() {
        @Override
        public void startSuccess() {
            events.add("startSuccess");
        }

        @Override
        public void startFailed(int code, String message) {
            events.add("startFailed " + code + " " + message);
        }
    };

    private final OnInterstitialShowListener interstitialShowListener = new OnInterstitialShowListener() {
        @Override
        public void onInterstitialClick() {
            events.add("click");
        }

        @Override
        public void onInterstitialClose() {
            events.add("close");
        }

        @Override
        public void onInterstitialError(int code, String message) {
            events.add("error " + code + " " + message);
        }

        @Override
        public void onInterstitialImpression() {
            events.add("impression");
        }
    };

    /**
     * The server host is written to meta-data before init, so the SDK's config and bid requests go
     * to the local server. Options are set before init.
     */
    @Before
    public void setUp() throws Exception {
        adServer = new AdServerStandIn(Paths.get("stubs/data/ad-server.json"));
        String host = adServer.start();
        TestMetaData.set(CrazyCacheConfigManager.META_AD_SERVER_HOST, host);
        Telnono.getInstance().setTelnonoOptions(new TelnonoOptions.Builder().build());
        Telnono.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), "token-1", "demo-app-key");
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    /**
     * Each waiter gets its own label, so a test can tell which waiters heard and in what order.
     */
    private OnWaitListener waiter(final String name) {
        return new OnWaitListener() {
            @Override
            public void waitBack(String placementId) {
                events.add(name + " " + placementId);
            }
        };
    }

    /**
     * Runs posted work (config and bid answers come over real HTTP) until the event is seen or
     * the time is up.
     */
    private void runUntil(String event) throws InterruptedException {
        // On timeout it simply returns and leaves the verdict to the caller's assertions. The
        // extra idle after the loop runs work posted in the last round, such as a second waiter
        // notified right after the first.
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialLoadsWaitersHearItAndShowReportsRevenue() throws Exception {
        final List<AdRevenueEntity> revenues = new ArrayList<>();
        Telnono.getInstance().registerAdRevenueListener(new OnAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(AdRevenueEntity adRevenueEntity) {
                revenues.add(adRevenueEntity);
            }
        });
        // Two waiters on one placement: both must hear, in the order they were registered.
        Telnono.getInstance().waitAdCacheForSuccess("inter_show", waiter("first"));
        Telnono.getInstance().waitAdCacheForSuccess("inter_show", waiter("second"));

        TelnonoAdFetcher.build().startInterstitialAdFetch("inter_show", startListener);
        runUntil("second inter_show");
        assertEquals("[startSuccess, first inter_show, second inter_show]", events.toString());
        assertTrue(Telnono.getInstance().hasAvailableAdSource("inter_show"));

        events.clear();
        Telnono.getInstance().showInterstitialAd("inter_show", interstitialShowListener);
        // The show took the cached ad: a second show at once has none.
        Telnono.getInstance().showInterstitialAd("inter_show", interstitialShowListener);
        runUntil("close");
        // The second show fails at once, before the first show's impression arrives, so its error
        // is listed first. That first show reports one revenue of 0.004 for the placement.
        assertEquals("[error -1 ad source is null, impression, close]", events.toString());
        assertEquals(1, revenues.size());
        assertEquals("inter_show", revenues.get(0).getPlacementId());
        assertEquals(0.004, revenues.get(0).getRevenue(), 1e-9);
    }

    @Test
    public void rewardedVideoLoadsAndShowRewards() throws Exception {
        Telnono.getInstance().waitAdCacheForSuccess("reward_main", waiter("removed"));
        // Drops the waiter registered before it, so only "kept" hears when the ad is cached.
        Telnono.getInstance().removeWaitAdCacheListener("reward_main");
        Telnono.getInstance().waitAdCacheForSuccess("reward_main", waiter("kept"));

        TelnonoAdFetcher.build().startRewardedVideoAdFetch("reward_main", startListener);
        runUntil("kept reward_main");
        assertEquals("[startSuccess, kept reward_main]", events.toString());
        assertTrue(Telnono.getInstance().hasAvailableAdSource("reward_main"));

        events.clear();
        Telnono.getInstance().showRewardedVideoAd("reward_main", new OnRewardedVideoShowListener() {
            @Override
            public void onRewardedVideoClick() {
                events.add("click");
            }

            @Override
            public void onRewardedVideoClose() {
                events.add("close");
            }

            @Override
            public void onRewardedVideoError(int code, String message) {
                events.add("error " + code + " " + message);
            }

            @Override
            public void onRewardedVideoFinish() {
                events.add("finish");
            }

            @Override
            public void onRewardedVideoPlaying() {
                events.add("playing");
            }

            @Override
            public void onRewardedVideoRewarded(String reward) {
                events.add("rewarded " + reward);
            }

            @Override
            public void onRewardedVideoStart() {
                events.add("start");
            }
        });
        runUntil("close");
        assertEquals("start", events.get(0));
        // The reward of 5 must come somewhere after start. The order of playing and finish is not
        // checked, only that close ends the list.
        assertTrue(events.indexOf("rewarded 5") > 0);
        assertEquals("close", events.get(events.size() - 1));
    }

    /**
     * A unit the network refuses, and a network without an adapter in the registry: both start,
     * nothing is cached, no waiter hears and a show reports no ad.
     */
    @Test
    public void refusedUnitAndMissingAdapterCacheNothing() throws Exception {
        for (String placementId : new String[]{"inter_refused", "inter_no_adapter"}) {
            events.clear();
            Telnono.getInstance().waitAdCacheForSuccess(placementId, waiter("waiter"));
            TelnonoAdFetcher.build().startInterstitialAdFetch(placementId, startListener);
            // No waiter event is expected, so runUntil spends its full 5 seconds on each
            // placement. That gives the fetch time to finish before the checks.
            runUntil("waiter " + placementId);
            assertEquals("[startSuccess]", events.toString());
            assertFalse(Telnono.getInstance().hasAvailableAdSource(placementId));

            events.clear();
            Telnono.getInstance().showInterstitialAd(placementId, interstitialShowListener);
            // The error arrives synchronously inside showInterstitialAd, so no looper idle is
            // needed before this check.
            assertEquals("[error -1 ad source is null]", events.toString());
        }
    }

    /**
     * With ad expiry on for the placement, a banner just loaded is available and stays cached.
     */
    @Test
    public void freshBannerWithExpiryOnIsAvailable() throws Exception {
        // Turns ad expiry on for banner_main through the remote config before the fetch.
        RCConfigManager.getInstance().putConfig("banner_main", Collections.singletonMap("adExpireEnable", "true"));
        Telnono.getInstance().waitAdCacheForSuccess("banner_main", waiter("cached"));
        TelnonoAdFetcher.build().bannerSize(1).startBannerFetch("banner_main", startListener);
        runUntil("cached banner_main");
        assertTrue(Telnono.getInstance().hasAvailableAdSource("banner_main"));
        // Called twice: if the first check had dropped the fresh banner while testing its age, the
        // second would return false.
        assertTrue(Telnono.getInstance().hasAvailableAdSource("banner_main"));
    }

    @Test
    public void showedStateOfAnUnknownAdIsFalse() {
        // An ad id never loaded gives false rather than throwing.
        assertFalse(AdPlacementManager.getInstance().getBannerShowedState("no_such_ad"));
        assertFalse(AdPlacementManager.getInstance().getNativeShowedState("no_such_ad"));
    }

    /**
     * A network that serves rewarded interstitials only, whose SDK throws on its first init.
     */
    private static class RewardedInterstitialAdapter extends AbstractAdapter implements MediationRewardedInterstitialAd {
        /**
         * Counts initForResult calls. The postfix ++ compares the old value, so the first call
         * sees 0 and throws, and every later call succeeds.
         */
        private int initCount;

        RewardedInterstitialAdapter() {
            // This network name matches the adSource in the unit JSON the test parses, which ties
            // that unit to this adapter.
            super("TestMediation");
        }

        @Override
        public String getAdapterVersion() {
            return "1.0";
        }

        /**
         * Left empty, because the test only exercises the initForResult path.
         */
        @Override
        protected void init(Context context, AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener listener) {
        }

        @Override
        protected void initForResult(Context context, AdUnitEntity adUnitEntity, OnAdapterInitListener listener) {
            if (initCount++ == 0) {
                throw new IllegalStateException("network SDK not ready");
            }
            listener.onInitSuccess();
        }

        @Override
        public void loadRewardedInterstitialAd(Context context, String placementId, String sourceId, String adId,
                                               AdUnitEntity adUnitEntity, OnRewardedInterstitialLoadListener listener) {
            // Loads synchronously with an ad that has no placement id yet. The test still expects
            // "rinter_test" on it, which can only come through loadAdapterRewardedInterstitial
            // from the PlacementEntity.
            listener.onLoadSuccess(new NoxRewardedInterstitialAd());
        }

        @Override
        public void showRewardedInterstitialAd(Context context, NoxRewardedInterstitialAd ad, OnRewardedInterstititalShowListener listener) {
        }

        @Override
        public boolean isRewardedInterstitialAdAvailable(String adId) {
            return true;
        }
    }

    /**
     * An init that throws is reported as failed and can be tried again; a network with rewarded
     * interstitials (and no rewarded video) loads one.
     */
    @Test
    public void adapterReportsAThrowingInitAndLoadsTheFormatItServes() {
        // Everything here runs synchronously, so events are checked without idling the looper.
        RewardedInterstitialAdapter adapter = new RewardedInterstitialAdapter();
        AdUnitEntity unit = JsonUtils.fromJson("{\"adSource\":\"TestMediation\",\"sourceId\":\"test-rinter\"}", AdUnitEntity.class);
        PlacementEntity placement = JsonUtils.fromJson("{\"placementId\":\"rinter_test\",\"adType\":9}", PlacementEntity.class);
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        OnAdapterInitListener initListener = new OnAdapterInitListener() {
            @Override
            public void onInitSuccess() {
                events.add("init success");
            }

            @Override
            public void onInitFailed() {
                events.add("init failed");
            }
        };
        // The first call throws inside the adapter. It must reach the listener as "init failed"
        // and not escape. The second call then succeeds.
        adapter.initAdapterForResult("rinter_test", mainContext, unit, initListener);
        adapter.initAdapterForResult("rinter_test", mainContext, unit, initListener);
        adapter.loadAdapterRewardedInterstitial(unit, null, placement, new OnRewardedInterstitialLoadListener() {
            @Override
            public void onLoadSuccess(NoxRewardedInterstitialAd ad) {
                events.add("loaded " + ad.getPlacementId());
            }

            @Override
            public void onLoadFailed(int code, String message) {
                events.add("load failed " + code + " " + message);
            }
        });
        assertEquals("[init failed, init success, loaded rinter_test]", events.toString());
    }

    /**
     * The AppLovin adapter on its own: a banner loaded again under its ad id after destroy
     * reports the new load, and an app open ad MAX fails to display reports the failure.
     */
    @Test
    public void appLovinBannerReloadAndAppOpenDisplayFailure() {
        // The adapter is built and driven directly, without the SDK's placement flow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppLovinMediationAdapter adapter = new AppLovinMediationAdapter("AppLovinMediation");
        OnBannerAdListener bannerListener = new OnBannerAdListener() {
            @Override
            public void onAdLoaded(BannerAd bannerAd) {
                events.add("banner loaded");
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdError(int code, String message) {
                events.add("banner error " + code);
            }

            @Override
            public void onAdImpression() {
            }
        };
        // Carries the same ad id "banner_1" as the load, so destroy targets the banner that load
        // created.
        BannerAd bannerAd = new BannerAd();
        bannerAd.setAdId("banner_1");
        adapter.loadBannerAd(activity, "banner_pid", "banner_unit", "banner_1", new AdUnitEntity(),
                AdSize.getAdSize(AdSize.FIXED_SIZE_320_50), bannerListener);
        shadowOf(Looper.getMainLooper()).idle();
        adapter.destroyBannerAd(bannerAd);
        // The reload under the same ad id after destroy must report a second load.
        adapter.loadBannerAd(activity, "banner_pid", "banner_unit", "banner_1", new AdUnitEntity(),
                AdSize.getAdSize(AdSize.FIXED_SIZE_320_50), bannerListener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[banner loaded, banner loaded]", events.toString());

        events.clear();
        AdUnitEntity openUnit = new AdUnitEntity();
        // This unit id loads successfully, but its display fails.
        openUnit.setAdUnitId("open_noshow");
        adapter.loadAppOpenAds(activity, "open_pid", "open_noshow", "open_1", openUnit, null,
                new OnAppOpenAdsLoadListener() {
                    @Override
                    public void onAppOpenAdsLoadSuccess(AppOpenAd appOpenAd) {
                        events.add("open loaded");
                    }

                    @Override
                    public void onAppOpenAdsLoadFailed(int code, String message) {
                        events.add("open load failed " + code);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        AppOpenAd appOpenAd = new AppOpenAd();
        // The ad id matches the "open_1" passed to loadAppOpenAds, so the show finds the ad loaded
        // above.
        appOpenAd.setAdId("open_1");
        adapter.showAppOpenAds(activity, appOpenAd, new OnAppOpenAdsShowListener() {
            @Override
            public void onAppOpenAdsImpression() {
                events.add("open impression");
            }

            @Override
            public void onAppOpenAdsClick() {
            }

            @Override
            public void onAppOpenAdsClose() {
                events.add("open close");
            }

            @Override
            public void onAppOpenAdsError(int code, String message) {
                events.add("open error " + code + " " + message);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // A failed display gives only the error, -4205 with "Ad Display Failed", and neither
        // impression nor close.
        assertEquals("[open loaded, open error -4205 Ad Display Failed]", events.toString());
    }
}
