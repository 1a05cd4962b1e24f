/*
 * Tests TelnonoAdFetcher's cache-mode fetches against an AdServerStandIn server that is started
 * for each test from stubs/data/ad-server.json, with its host written into the app's meta-data
 * before any fetch. Every fetch in a test reports to one shared listener, which records
 * "startSuccess" or a "code message" string in events, and the tests assert on the count and text
 * of those strings. Config answers arrive through posted work, so the tests drain the main looper
 * in bounded polling loops rather than asserting right after a fetch. The last two tests seed
 * remote-config flags, placement configs and stored JSON directly, which steers the fetch into the
 * third-party native path and the server-assigned-placement path.
 */
package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.data.json.JsonUtils;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnWaitListener;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;
import com.talvirio.sdk.utils.KeyValueStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.adserver.AdServerStandIn;

/**
 * The cache-mode fetches' checks and config step, against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TelnonoAdFetcherTest {
    /**
     * Started in setUp and stopped in tearDown, so each test talks to a freshly started server.
     */
    private AdServerStandIn adServer;
    /**
     * JUnit builds a new test instance for each test, so this list starts empty every time;
     * entries appear in callback order.
     */
    private final List<String> events = new ArrayList<>();
    private final OnAdCacheStartListener listener = new OnAdCacheStartListener() {
        @Override
        public void startSuccess() {
            events.add("startSuccess");
        }

        @Override
        public void startFailed(int code, String message) {
            // Failure format is the code, a space, then the message; code -1 with "not init" gives
            // "-1 not init", the exact text the assertions compare.
            events.add(code + " " + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        adServer = new AdServerStandIn(Paths.get("stubs/data/ad-server.json"));
        String host = adServer.start();
        // The host goes into the meta-data before any test calls init or fetch, so config requests
        // reach this local server.
        TestMetaData.set(CrazyCacheConfigManager.META_AD_SERVER_HOST, host);
        ContextProxy.registerNoxContext(ContextProxy.MAIN_CONTEXT, null);
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    private void init() {
        // A fully set-up Robolectric activity is passed with the token and "demo-app-key";
        // TelnonoTest shows that a different key gets its configs refused.
        Telnono.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), "token-1", "demo-app-key");
    }

    /**
     * Runs posted work until the config answer arrived or, for a fetch that must stay silent, the
     * time is up.
     */
    private void waitForConfig(String placementId, int eventCount) throws InterruptedException {
        // The 3-second cap lets a fetch that must stay silent end the loop instead of hanging the
        // test.
        long end = System.currentTimeMillis() + 3000;
        // The loop stops at whichever comes first: eventCount callbacks, a stored config for
        // placementId, or the deadline. For waitForConfig("unknown_reward", 2) with one failure
        // recorded and no config stored, it runs the full 3 seconds.
        while (events.size() < eventCount && CrazyCacheConfigManager.getInstance().getPlacementEntity(placementId) == null
                && System.currentTimeMillis() < end) {
            // idle() runs the tasks posted to the main looper; the sleep gives the request thread
            // time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more drain delivers any callback posted just as the loop ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyFetchBeforeInitFailsNotInit() {
        // The start methods return the fetcher, so one builder issues all six fetches in a chain.
        TelnonoAdFetcher.build().startInterstitialAdFetch("inter_main", listener)
                .startRewardedVideoAdFetch("reward_main", listener)
                .startBannerFetch("banner_main", listener)
                .startNativeAdFetch("native_main", 2, listener)
                .startRewardedInterstitialAdFetch("reward_inter_main", listener)
                .startAudioAdFetch("audio_main", listener);
        // The assertion runs without any waiting, so all six failures must arrive synchronously
        // inside the start calls.
        assertEquals(6, events.size());
        for (String event : events) {
            assertEquals("-1 not init", event);
        }
    }

    @Test
    public void fetchStoresThePlacementConfigFromTheAdServer() throws Exception {
        init();
        TelnonoAdFetcher.build().startInterstitialAdFetch("inter_main", listener);
        waitForConfig("inter_main", 1);
        assertNotNull(CrazyCacheConfigManager.getInstance().getPlacementEntity("inter_main"));
        // "3/10" is the frequency the server's data holds for inter_main, which shows the stored
        // entity came from the server's answer.
        assertEquals("3/10", CrazyCacheConfigManager.getInstance().getPlacementEntity("inter_main").getFrequency());
    }

    @Test
    public void emptyIdFailsAndRepeatedIdIsIgnored() throws Exception {
        init();
        TelnonoAdFetcher.build().startBannerFetch("", listener);
        // The empty id fails synchronously before any request; remove(0) leaves the list empty so
        // the count below covers only the repeated fetch.
        assertEquals("-1 Params error!PlacementId can not be null!", events.remove(0));

        // The second fetch comes while the first one's config request is still out: only the
        // first one is answered.
        TelnonoAdFetcher.build().startRewardedVideoAdFetch("unknown_reward", listener)
                .startRewardedVideoAdFetch("unknown_reward", listener);
        // Waiting for two events keeps the loop polling until the deadline unless a second
        // callback arrives, so one event after it proves the duplicate got no answer.
        waitForConfig("unknown_reward", 2);
        assertEquals(1, events.size());
    }

    @Test
    public void configFailureClearsTheMarkSoARetryStarts() throws Exception {
        init();
        // unknown_native has no config on the server, so this first fetch fails with "-1 get
        // config file error".
        TelnonoAdFetcher.build().startNativeAdFetch("unknown_native", 2, listener);
        waitForConfig("unknown_native", 1);
        // Issued after the first failure; a second identical failure shows the in-flight mark for
        // this id was cleared, whereas a kept mark would leave this fetch silent.
        TelnonoAdFetcher.build().startNativeAdFetch("unknown_native", 2, listener);
        waitForConfig("unknown_native", 2);
        assertEquals(2, events.size());
        assertEquals("-1 get config file error", events.get(0));
        assertEquals("-1 get config file error", events.get(1));
    }

    /**
     * The config JSON of an AppLovin placement with one ad unit, as the ad server answers it.
     */
    private static String configJson(String placementId, int adType, String unitId) {
        // Frequency is empty and there is one AppLovin unit whose sourceId and adUnitId are both
        // unitId, with cpm 1.0; adType is the caller's number, 4 for the banner and 2 for the
        // native below.
        return "{\"placementId\":\"" + placementId + "\",\"adType\":" + adType + ",\"frequency\":\"\",\"branch\":\"AppLovin\","
                + "\"adNetWorkUnits\":[{\"adSource\":\"AppLovinMediation\",\"sourceId\":\"" + unitId
                + "\",\"networkAppId\":\"max-app\",\"adUnitId\":\"" + unitId + "\",\"cpm\":1.0}]}";
    }

    /**
     * Reads keyValues as key, value pairs: flags("a", "true", "b", "true") gives two entries; an
     * odd count throws ArrayIndexOutOfBoundsException when reading keyValues[i + 1].
     */
    private static Map<String, String> flags(String... keyValues) {
        Map<String, String> flags = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            flags.put(keyValues[i], keyValues[i + 1]);
        }
        return flags;
    }

    /**
     * In the third-party bucket a banner placement that allows natives also fetches its native,
     * with the native type set on the builder.
     */
    @Test
    public void thirdPartyBannerFetchesItsNativeWithTheChosenType() throws Exception {
        init();
        // These two flags put banner_main in the third-party bucket and allow a native on the
        // banner.
        RCConfigManager.getInstance().putConfig("banner_main", flags("abTestThirdMediationBranch", "true", "nativeShowOnBanner", "true"));
        // Both configs are stored directly with the flag true, so the fetch below needs no config
        // from the server for these placements.
        CrazyCacheConfigManager.getInstance().putPlacementConfig("banner_main",
                JsonUtils.fromJson(configJson("banner_main", 4, "max-banner-1"), PlacementEntity.class), true);
        // The native's placement id is derived from the banner's, and its config is stored under
        // that derived id.
        String nativeId = AdPlacementManager.getInstance().assembleNativeBannerPlacementId("banner_main");
        CrazyCacheConfigManager.getInstance().putPlacementConfig(nativeId,
                JsonUtils.fromJson(configJson(nativeId, 2, "max-native-1"), PlacementEntity.class), true);
        final List<String> cached = new ArrayList<>();
        // The wait is on the native id, not the banner's, because the native load is what the
        // final assertion inspects.
        Telnono.getInstance().waitAdCacheForSuccess(nativeId, new OnWaitListener() {
            @Override
            public void waitBack(String placementId) {
                cached.add(placementId);
            }
        });

        // nativeType(3) is set on the builder before the fetch starts, so the native load
        // triggered by the banner fetch carries it.
        TelnonoAdFetcher.build().nativeType(3).startBannerFetch("banner_main", listener);
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 seconds; if nothing is cached, pullNativeAd below has no ad to return
        // and the test fails.
        while (cached.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The pulled native's template type is 3, the value given to nativeType on the builder.
        assertEquals(3, ThirdSpecialMediationManagerHelper.getInstance().pullNativeAd(nativeId).getTemplateType());
    }

    /**
     * The server maps the caller's id to another placement: the load runs under that placement
     * with its config, for a rewarded interstitial and for an interstitial taken from the stored
     * config (cache policy).
     */
    @Test
    public void serverAssignedPlacementIsLoadedWithItsConfig() throws Exception {
        init();
        // realSSPPlacementId maps the caller's reward_inter_alias to reward_inter_main, whose
        // config the load then uses.
        RCConfigManager.getInstance().putConfig("reward_inter_alias", flags("abTestThirdMediationBranch", "true",
                "abTestTelnonoBranch", "true", "realSSPPlacementId", "reward_inter_main"));
        TelnonoAdFetcher.build().startRewardedInterstitialAdFetch("reward_inter_alias", listener);
        // Waits for the single failure callback; reward_inter_alias itself never gets a stored
        // config.
        waitForConfig("reward_inter_alias", 1);
        // The MAX adapter has no rewarded interstitial: the load reaches it (with the real
        // placement's config) and it refuses the format.
        assertEquals("[-1 loadAdapterRewardedInterstitial param error]", events.toString());

        // Cleared so the second half asserts only on the interstitial fetch's callbacks.
        events.clear();
        // spConfigCachePolicy true selects the cache policy, under which the config is taken from
        // storage instead of the server.
        RCConfigManager.getInstance().putConfig("inter_alias", flags("abTestThirdMediationBranch", "true",
                "abTestTelnonoBranch", "true", "realSSPPlacementId", "inter_show", "spConfigCachePolicy", "true"));
        // Together with the cache-policy flag, marks inter_alias as already loaded once, so the
        // fetch reads the stored config of inter_show.
        AdPlacementManager.getInstance().setPlacementFirstLoad("inter_alias", false);
        // Stored in the "mmkv_200_config" store under "rc_config_" plus the placement id, the same
        // layout TelnonoTest reads back for banner_main.
        KeyValueStoreProvider.getInstance(RuntimeEnvironment.getApplication())
                .putString("mmkv_200_config", "rc_config_inter_show", configJson("inter_show", 5, "max-inter-1"));
        TelnonoAdFetcher.build().startInterstitialAdFetch("inter_alias", listener);
        // Asserted with no waiting: with the stored config the start succeeds synchronously.
        assertEquals("[startSuccess]", events.toString());
    }
}
