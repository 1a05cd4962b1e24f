/*
 * Tests SDK init, options and the placement config against an AdServerStandIn server started for
 * each test. Each test writes the server's host under either the normal or the test-mode meta-data
 * name, then asks CrazyCacheConfigManager for a placement's config through checkConfig and checks
 * whether the answer is "success" or "failed" and what was stored. Telnono is one shared instance,
 * so setUp resets its options to defaults before each test, because
 * testModeOptionSwitchesToTheTestAdServer switches test mode on.
 */
package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.ConfigUpdateCallback;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.utils.KeyValueStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import standin.adserver.AdServerStandIn;

/**
 * Init, options and the placement config from the ad server stand-in (stubs/data/ad-server.json).
 */
@RunWith(RobolectricTestRunner.class)
public class TelnonoTest {
    private AdServerStandIn adServer;
    /**
     * Kept so each test chooses which meta-data name, normal or test mode, the host goes under.
     */
    private String adServerHost;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        adServer = new AdServerStandIn(Paths.get("stubs/data/ad-server.json"));
        adServerHost = adServer.start();
        ContextProxy.registerNoxContext(ContextProxy.MAIN_CONTEXT, null);
        // Resets options left by an earlier test; unknownPlacementOrAppIsRefused relies on this
        // when it asserts that test mode is off.
        Telnono.getInstance().setTelnonoOptions(new TelnonoOptions.Builder().build());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    /**
     * Asks the config of placementId and waits (bounded) for the answer: "success" or "failed".
     */
    private static String checkConfig(String placementId) throws InterruptedException {
        // An AtomicReference carries the result from whichever thread runs the callback to the
        // polling test thread.
        final AtomicReference<String> result = new AtomicReference<>();
        CrazyCacheConfigManager.getInstance().checkConfigUpdate(placementId, new ConfigUpdateCallback() {
            @Override
            public void onUpdateSuccess() {
                result.set("success");
            }

            @Override
            public void onUpdateFailed() {
                result.set("failed");
            }
        });
        // Polls for up to 5 seconds while draining the main looper; if neither callback fired,
        // null is returned and the test's assertEquals fails.
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void initLetsTheConfigFetchStart() throws Exception {
        TestMetaData.set(CrazyCacheConfigManager.META_AD_SERVER_HOST, adServerHost);
        // Fails before init although the host is set; the same request succeeds once init has run.
        assertEquals("failed", checkConfig("inter_main"));

        Telnono.getInstance().init(activity, "token-1", "demo-app-key");
        assertEquals("success", checkConfig("inter_main"));
    }

    @Test
    public void testModeOptionSwitchesToTheTestAdServer() throws Exception {
        // Only the test-mode host is set, so in normal mode there is no server to ask and the
        // first check fails.
        TestMetaData.set(CrazyCacheConfigManager.META_TEST_AD_SERVER_HOST, adServerHost);
        Telnono.getInstance().init(activity, "token-1", "demo-app-key");
        assertEquals("failed", checkConfig("reward_main"));

        // Enabling test mode makes the next check use the test-mode host, so the same placement
        // then succeeds.
        Telnono.getInstance().setTelnonoOptions(new TelnonoOptions.Builder().setTestMode(true).setDebug(true).build());
        assertTrue(Telnono.getInstance().getTelnonoOptions().isDebug());
        assertEquals("success", checkConfig("reward_main"));
    }

    @Test
    public void placementConfigIsStoredForTheLoaders() throws Exception {
        TestMetaData.set(CrazyCacheConfigManager.META_AD_SERVER_HOST, adServerHost);
        Telnono.getInstance().init(activity, "token-1", "demo-app-key");
        assertEquals("success", checkConfig("banner_main"));

        PlacementEntity placement = CrazyCacheConfigManager.getInstance().getPlacementEntity("banner_main");
        // adType 4 and a refresh of 30 are the server's values for banner_main.
        assertEquals(4, placement.getAdType().intValue());
        assertEquals(30, placement.getBannerRefreshFrequency());
        // The unit is looked up by placement id and the branch name "AppLovin".
        assertEquals("max-banner-1", CrazyCacheConfigManager.getInstance().getAdUnitEntity("banner_main", "AppLovin").getSourceId());
        // The raw config is also written to the "mmkv_200_config" store under
        // "rc_config_banner_main"; "null" is the fallback, which never contains the unit id.
        assertTrue(KeyValueStoreProvider.getInstance(activity).getString("mmkv_200_config", "rc_config_banner_main", "null").contains("max-banner-1"));
    }

    @Test
    public void unknownPlacementOrAppIsRefused() throws Exception {
        TestMetaData.set(CrazyCacheConfigManager.META_AD_SERVER_HOST, adServerHost);
        Telnono.getInstance().init(activity, "token-1", "demo-app-key");
        // A placement unknown to the server fails, and nothing is stored for it.
        assertEquals("failed", checkConfig("no_such_placement"));
        assertNull(CrazyCacheConfigManager.getInstance().getPlacementEntity("no_such_placement"));

        // Init again with another app key: even native_main, which the server knows under the demo
        // key, is refused.
        Telnono.getInstance().init(activity, "token-1", "other-app-key");
        assertEquals("failed", checkConfig("native_main"));
        assertNull(CrazyCacheConfigManager.getInstance().getPlacementEntity("native_main"));
        // Test mode is still off because setUp reset the options and this test never enables it.
        assertFalse(Telnono.getInstance().getTelnonoOptions().isTestMode());
    }
}
