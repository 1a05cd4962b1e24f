/*
 * Robolectric tests for `NoxPromoAds`, the promo-ad entry point Unity calls, against a local ad
 * server started from `ad-server.json`. `setUp` registers null as the main context, sets default
 * options, gives `UnityPlayer.currentActivity` a resumed activity and writes the server host into
 * metadata. `init` is left to each test, so one test can load before it. A load reports through
 * `PromoAdsLoadListener` into `result`, which `await` polls while idling the main looper. The
 * successful path goes load, cache the video file, read `adInfo` JSON and name/url, then track a
 * click and an impression on the server.
 */
package com.telnono.noxmobiunityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talvirio.sdk.TestMetaData;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.ads.entity.PromoAd;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.adserver.AdServerStandIn;

/**
 * Promo ads (A11) as Unity calls them through NoxPromoAds, against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NoxPromoAdsTest {
    private AdServerStandIn adServer;
    private String adServerHost;
    /**
     * Holds the latest load outcome; an `AtomicReference` makes a write from any thread visible to
     * the polling test thread. Tests reset it to null before starting a new load.
     */
    private final AtomicReference<String> result = new AtomicReference<>();
    private final PromoAdsLoadListener listener = new PromoAdsLoadListener() {
        @Override
        public void loadSuccess() {
            result.set("loadSuccess");
        }

        @Override
        public void failed(int code, String msg) {
            result.set("failed " + code + " " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        adServer = new AdServerStandIn(Paths.get("stubs/data/ad-server.json"));
        adServerHost = adServer.start();
        // Each test begins with null registered as the main context, and `init` runs later inside
        // the tests.
        ContextProxy.registerNoxContext(ContextProxy.MAIN_CONTEXT, null);
        Telnono.getInstance().setTelnonoOptions(new TelnonoOptions.Builder().build());
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        TestMetaData.set(CrazyCacheConfigManager.META_AD_SERVER_HOST, adServerHost);
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    /**
     * Unlike a bare poll, the final `assertTrue` makes a timeout fail the test.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void loadedPromoAdIsCachedAndTracked() throws Exception {
        Telnono.getInstance().init(UnityPlayer.currentActivity, "token-1", "demo-app-key");
        NoxPromoAds promoAds = NoxPromoAds.getInstance();
        promoAds.loadPromoAds("promo_main", 320, 480, -1, listener);
        // Load success can come back before the video file is cached, so caching is awaited
        // separately below.
        await(() -> result.get() != null);
        assertEquals("loadSuccess", result.get());
        assertTrue(promoAds.isAvailable("promo_main"));
        final PromoAd ad = promoAds.getPromoAd("promo_main");
        // `isCacheSuccess` turns true only once the video is on disk; the file checks below depend
        // on it.
        await(ad::isCacheSuccess);

        JSONObject info = new JSONObject(promoAds.adInfo(ad));
        assertEquals("com.example.castlerush", info.getString("adPackageName"));
        assertEquals("video", info.getString("adSourceType"));
        // The source URL is built from the local server's host, so the video is downloaded from
        // this test's server.
        assertEquals("http://" + adServerHost + "/promo/source/promo_main.mp4", info.getString("adSourceUrl"));
        assertEquals(2, info.getJSONArray("impressionTracks").length());
        assertTrue(info.getBoolean("isLoadSuccess") && info.getBoolean("isCacheSuccess"));
        assertEquals("Castle Rush", promoAds.getAdName(ad));
        String url = promoAds.getUrl(ad);
        // The URL given to Unity is the cache path with ".mp4" appended.
        assertEquals(info.getString("adSourceCachePath") + ".mp4", url);
        // The cached file must match the server's source file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/promo_main.mp4")), Files.readAllBytes(Paths.get(url)));

        promoAds.adClick(ad);
        promoAds.adImpression(ad);
        // One click call and one impression call lead to four tracking hits; the wait checks the
        // count exactly.
        await(() -> adServer.getTrackHits().size() == 4);
        // Compared as sets because the hits are separate requests whose arrival order is not
        // fixed; the size check above rules out duplicates.
        assertEquals(new HashSet<>(Arrays.asList("/promo/track/click?pid=promo_main",
                "/promo/track/impression?pid=promo_main", "/promo/track/view?pid=promo_main&n=1",
                "/promo/track/view?pid=promo_main&n=2")), new HashSet<>(adServer.getTrackHits()));
    }

    @Test
    public void loadFailsBeforeInitAndForAnUnknownPlacement() throws Exception {
        // Before any `init`, the load fails with code -1 and "not init".
        NoxPromoAds.getInstance().loadPromoAds("promo_main", listener);
        await(() -> result.get() != null);
        assertEquals("failed -1 not init", result.get());

        // Reset so the next `await` waits for this load's outcome rather than the previous one.
        result.set(null);
        Telnono.getInstance().init(UnityPlayer.currentActivity, "token-1", "demo-app-key");
        NoxPromoAds.getInstance().loadPromoAds("no_such_placement", listener);
        await(() -> result.get() != null);
        // An unknown placement fails with the server's 404 code and message, and leaves nothing
        // available.
        assertEquals("failed 404 promo of placement no_such_placement not found", result.get());
        assertFalse(NoxPromoAds.getInstance().isAvailable("no_such_placement"));
    }
}
