/*
 * Tests NoxBannerView showing banners fetched through an AppLovin MAX placement and served by an
 * AdServerStandIn server. Each test inits Telnono with that server's host; fetch() starts a banner
 * fetch and waits for the cache callback, then showBanner() makes a new NoxBannerView the
 * activity's content and drains the looper so the show callbacks land in events. Assertions check
 * the view tree: a frame holding a MaxAdView, sized by the fetch's banner size, for mediation ads,
 * a WebView for DSP bids and offline pages, and no children on error.
 */
package com.talvirio.sdk.ads.banner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.applovin.mediation.ads.MaxAdView;
import com.talvirio.sdk.TestMetaData;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.offline.NoxWebView;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.common.utils.DimensionUtil;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.adserver.AdServerStandIn;

/**
 * The banner view over the ad server stand-in and the AppLovin stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NoxBannerViewTest {
    private AdServerStandIn adServer;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Records each callback as a string: "impression", "click", or the "code message" form for
     * errors, so the event order can be checked as a whole.
     */
    private final OnBannerShowListener showListener = new OnBannerShowListener() {
        @Override
        public void onBannerImpression() {
            events.add("impression");
        }

        @Override
        public void onBannerError(int code, String message) {
            events.add(code + " " + message);
        }

        @Override
        public void onBannerClick() {
            events.add("click");
        }
    };

    @Before
    public void setUp() throws Exception {
        adServer = new AdServerStandIn(Paths.get("stubs/data/ad-server.json"));
        // The host is set before init so config requests go to this server.
        TestMetaData.set(CrazyCacheConfigManager.META_AD_SERVER_HOST, adServer.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Telnono.getInstance().init(activity, "token-1", "demo-app-key");
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    /**
     * Fetches the banner and runs posted work until its ad is cached.
     */
    private void fetch(String placementId, int bannerSize) throws InterruptedException {
        // A local list per call, so a cache callback for one placement can't satisfy another
        // fetch's wait.
        final List<String> cached = new ArrayList<>();
        // Registered before the fetch starts, then polled below.
        Telnono.getInstance().waitAdCacheForSuccess(placementId, new OnWaitListener() {
            @Override
            public void waitBack(String pid) {
                cached.add(pid);
            }
        });
        // A null start listener is passed because only the cache callback is awaited; size 1 gives
        // the 320x50 frame and 3 the 300x250 one in these tests.
        TelnonoAdFetcher.build().bannerSize(bannerSize).startBannerFetch(placementId, null);
        long end = System.currentTimeMillis() + 5000;
        while (cached.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Throws IndexOutOfBoundsException if nothing was cached within 5 seconds, failing the
        // calling test.
        assertEquals(placementId, cached.get(0));
    }

    private NoxBannerView showBanner(String placementId) {
        NoxBannerView bannerView = new NoxBannerView(activity);
        // Set as content so the view is attached to a window before show runs.
        activity.setContentView(bannerView);
        bannerView.show(placementId, showListener);
        // Drains posted show work so callbacks and child views exist when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return bannerView;
    }

    @Test
    public void fetchedBannerIsShownClickedAndDestroyed() throws Exception {
        fetch("banner_main", 1);
        assertTrue(Telnono.getInstance().hasAvailableAdSource("banner_main"));

        NoxBannerView bannerView = showBanner("banner_main");
        // The AppLovin view sits in a 320x50 dp frame, and reports its display on attach.
        ViewGroup frame = (ViewGroup) bannerView.getChildAt(0);
        // Expected sizes go through dpToPx and are truncated to int to match the pixel layout
        // params.
        assertEquals((int) DimensionUtil.dpToPx(activity, 320), frame.getLayoutParams().width);
        assertEquals((int) DimensionUtil.dpToPx(activity, 50), frame.getLayoutParams().height);
        View adView = frame.getChildAt(0);
        assertTrue(adView instanceof MaxAdView);
        // The impression is already recorded after showBanner's drain, since the ad view reports
        // on attach.
        assertEquals("[impression]", events.toString());

        // The click goes through the MaxAdView itself and reaches showListener after the next
        // drain.
        adView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[impression, click]", events.toString());

        bannerView.destroyAd();
        // destroyAd removes every child of the banner view.
        assertEquals(0, bannerView.getChildCount());
    }

    @Test
    public void mediumRectangleIsShownIn300x250() throws Exception {
        fetch("banner_mrec", 3);
        NoxBannerView bannerView = showBanner("banner_mrec");
        ViewGroup frame = (ViewGroup) bannerView.getChildAt(0);
        assertEquals((int) DimensionUtil.dpToPx(activity, 300), frame.getLayoutParams().width);
        assertEquals((int) DimensionUtil.dpToPx(activity, 250), frame.getLayoutParams().height);
        assertEquals("[impression]", events.toString());
    }

    @Test
    public void nothingCachedReportsNoCacheSource() {
        NoxBannerView bannerView = showBanner("banner_never_fetched");
        // With nothing cached, show reports "-1 no cache source" and adds no view.
        assertEquals("[-1 no cache source]", events.toString());
        assertEquals(0, bannerView.getChildCount());
    }

    /**
     * A DSP bid is shown as its markup in place of the mediation ad; an offline page is shown when
     * the placement has no other ad, never in place of its mediation ad, and a new show destroys it.
     */
    @Test
    public void bidTypeAndOfflinePageChooseWhatIsShown() throws Exception {
        fetch("banner_dsp", 1);
        NoxBannerView dspView = showBanner("banner_dsp");
        // A DSP bid is shown as a WebView directly under the banner view, with no frame between.
        assertTrue(dspView.getChildAt(0) instanceof WebView);
        assertTrue(shadowOf((WebView) dspView.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("Banner offer"));

        // The offline page arrives before the placement's mediation ad.
        OfflineAdManager.getInstance().enqueue(OfflineAdManager.OfflineAdType.BANNER, null, "banner_offline");
        long end = System.currentTimeMillis() + 3000;
        while (!OfflineAdManager.getInstance().hasOfflineAd("banner_offline") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        NoxBannerView offlineView = showBanner("banner_offline");
        WebView offlinePage = (WebView) offlineView.getChildAt(0);
        assertTrue(offlinePage instanceof NoxWebView);
        // The offline page's loaded URL ends with "telnono_offline_" plus the placement id and
        // ".html".
        assertTrue(shadowOf(offlinePage).getLastLoadedUrl().endsWith("telnono_offline_banner_offline.html"));

        // The mediation ad is fetched only now, after the offline page has been shown.
        fetch("banner_offline", 1);
        // Showing again on the same view destroys the offline WebView and puts a frame holding the
        // MaxAdView in its place.
        offlineView.show("banner_offline", showListener);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(offlinePage).wasDestroyCalled());
        assertTrue(((ViewGroup) offlineView.getChildAt(0)).getChildAt(0) instanceof MaxAdView);
    }

    @Test
    public void eachShowReportsToItsOwnListener() {
        NoxBannerView bannerView = showBanner("banner_never_fetched");
        // The second show gets its own listener, whose errors carry a "second " prefix.
        bannerView.show("banner_never_fetched", new OnBannerShowListener() {
            public void onBannerImpression() {
            }

            public void onBannerError(int code, String message) {
                events.add("second " + message);
            }

            public void onBannerClick() {
            }
        });
        // One error per show, each on the listener passed to that show: the first listener gets no
        // second error and the second listener doesn't receive the first.
        assertEquals("[-1 no cache source, second no cache source]", events.toString());
    }
}
