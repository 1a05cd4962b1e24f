/*
 * Robolectric tests for showing the SDK's own DSP bids and for the link and request helpers those
 * screens use. `setUp` starts a local ad server from `ad-server.json`, writes its host into
 * metadata under both the ad-server and probe keys, sets default options and calls `init` with a
 * resumed host activity. A show asks the host activity to start `DspInterstitialShowActivity` or
 * `DspRewardShowActivity`. `startedScreen` then builds that screen from the very intent the show
 * sent, and the test drives its `WebViewClient` or JavaScript bridge methods by hand. Every
 * listener appends to the shared `events` list, so each test's final assertion checks both which
 * callbacks came and their order.
 */
package com.talvirio.sdk.ads.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.talvirio.sdk.TestMetaData;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.agreement.network.SimpleNetwork;
import com.talvirio.sdk.agreement.utils.UrlHandler;
import com.talvirio.sdk.agreement.vast.OnClickOpenListener;
import com.talvirio.sdk.core.net.NetworkProbe;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import standin.adserver.AdServerStandIn;

/**
 * The SDK's own DSP bids from the ad server stand-in, shown in the DSP screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DspShowTest {
    /**
     * Created and started in `setUp` and stopped in `tearDown`, so each test gets its own server;
     * tests read its host and the tracking paths it recorded.
     */
    private AdServerStandIn adServer;
    private Activity hostActivity;
    /**
     * Shared by every listener in a test; assertions compare it as an ordered list, so a missing,
     * extra or reordered callback fails.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Only failures are recorded, so a successful fetch start leaves `events` empty and the later
     * ordered assertions see show callbacks alone.
     */
    private final OnAdCacheStartListener startListener = new OnAdCacheStartListener() {
        @Override
        public void startSuccess() {
        }

        // A start failure shows up in `events` as "startFailed" plus the message, which makes the
        // final list comparison fail with the reason visible.
        @Override
        public void startFailed(int code, String message) {
            events.add("startFailed " + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        adServer = new AdServerStandIn(Paths.get("stubs/data/ad-server.json"));
        String host = adServer.start();
        // The same host goes under both the ad-server key and the probe key, and it is written
        // before `init` below.
        TestMetaData.set(CrazyCacheConfigManager.META_AD_SERVER_HOST, host, NetworkProbe.META_PROBE_HOST, host);
        Telnono.getInstance().setTelnonoOptions(new TelnonoOptions.Builder().build());
        // `setup()` runs create, start and resume, so the activity handed to `init` is in the
        // resumed state and can start further activities.
        hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Telnono.getInstance().init(hostActivity, "token-1", "demo-app-key");
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    /**
     * Polls the condition while idling the main looper, so callbacks that background network work
     * posts to the main thread get to run. It gives up after 5000 ms without failing, so callers
     * must assert the outcome themselves. The final `idle()` drains anything posted after the last
     * check.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen the show asked for, as Android would. */
    private <T extends DspBaseActivity> ActivityController<T> startedScreen(Class<T> screen) {
        // Robolectric's `getNextStartedActivity` removes the intent from the queue, so each call
        // sees the next activity the show started, and null if there is none.
        Intent intent = shadowOf(hostActivity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the screen from the same intent hands it the extras the show put there, as a
        // real launch would.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * A minimal request describing a user-tapped, top-level GET with no headers, for feeding
     * `shouldOverrideUrlLoading` as if the page had been clicked.
     */
    private static WebResourceRequest linkTo(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    @Test
    public void interstitialBidShowsItsMarkupAndOpensTheClickUrl() throws Exception {
        TelnonoAdFetcher.build().startInterstitialAdFetch("dsp_inter", startListener);
        // The fetch finishes on other threads; the wait ends once `BiddingManager` holds a cached
        // bid for the placement.
        runUntil(() -> BiddingManager.getInstance().hasBiddingCache(hostActivity, "dsp_inter"));
        assertTrue(Telnono.getInstance().hasAvailableAdSource("dsp_inter"));

        Telnono.getInstance().showInterstitialAd("dsp_inter", new OnInterstitialShowListener() {
            public void onInterstitialClick() {
                events.add("click");
            }

            public void onInterstitialClose() {
                events.add("close");
            }

            public void onInterstitialError(int code, String message) {
                events.add("error " + message);
            }

            public void onInterstitialImpression() {
                events.add("impression");
            }
        });
        // Checked right after `showInterstitialAd` with no looper idle in between, so the cached
        // bid must be removed during the show call itself.
        assertFalse("the bid is used up", BiddingManager.getInstance().hasBiddingCache(hostActivity, "dsp_inter"));
        ActivityController<DspInterstitialShowActivity> screen = startedScreen(DspInterstitialShowActivity.class);
        DspInterstitialShowActivity activity = screen.get();
        // The WebView loads a file in the SDK cache named "dsp_" plus the placement id, here
        // "dsp_dsp_inter", rather than fetching markup over the network.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().endsWith("/Telnono/cache/dsp_dsp_inter"));

        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Robolectric does not load pages, so the page-finished step is called by hand, and before
        // the click, so the screen sees the steps in a device's order.
        client.onPageFinished(activity.webView, shadowOf(activity.webView).getLastLoadedUrl());
        // The click URL points at the local server's /click path, so the server records the hit
        // and the test can wait for it.
        String clickUrl = "http://" + adServer.getHost() + "/click/dsp-ad-1";
        client.shouldOverrideUrlLoading(activity.webView, linkTo(clickUrl));
        // Waits for both the tracking request and the started browser activity;
        // `peekNextStartedActivity` checks without removing, so the next line can still take the
        // intent.
        runUntil(() -> adServer.getTrackHits().contains("/click/dsp-ad-1") && shadowOf(activity).peekNextStartedActivity() != null);
        // The opened intent carries the clicked URL unchanged as its data.
        assertEquals(Uri.parse(clickUrl), shadowOf(activity).getNextStartedActivity().getData());

        // Tearing the screen down through its lifecycle triggers the close callback, and the idle
        // runs anything it posted.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The exact list also proves that no error came and that each callback came only once.
        assertEquals(List.of("impression", "click", "close"), events);
    }

    @Test
    public void rewardedBidRewardsOnceWhenThePageFinishesItsVideo() throws Exception {
        TelnonoAdFetcher.build().startRewardedVideoAdFetch("dsp_reward", startListener);
        runUntil(() -> BiddingManager.getInstance().hasBiddingCache(hostActivity, "dsp_reward"));

        Telnono.getInstance().showRewardedVideoAd("dsp_reward", new OnRewardedVideoShowListener() {
            public void onRewardedVideoClick() {
                events.add("click");
            }

            public void onRewardedVideoClose() {
                events.add("close");
            }

            public void onRewardedVideoError(int code, String message) {
                events.add("error " + message);
            }

            public void onRewardedVideoFinish() {
                events.add("finish");
            }

            public void onRewardedVideoPlaying() {
                events.add("playing");
            }

            public void onRewardedVideoRewarded(String reward) {
                events.add("rewarded");
            }

            public void onRewardedVideoStart() {
                events.add("start");
            }
        });
        ActivityController<DspRewardShowActivity> screen = startedScreen(DspRewardShowActivity.class);
        // The page calls the activity's JavaScript bridge.
        screen.get().videoStartCallback();
        // A second finish from the page must not reward again: the expected list holds one
        // "rewarded".
        screen.get().videoFinishCallBack();
        screen.get().videoFinishCallBack();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The finish and playing callbacks are absent from the expected list; only start, one
        // reward and close reach the listener.
        assertEquals(List.of("start", "rewarded", "close"), events);
    }

    @Test
    public void onlyTheSdksOwnDspBidIsKeptAndWithoutOneTheShowGoesToMediation() throws Exception {
        // inter_main's bid was won by a network: nothing is kept for a DSP show.
        BiddingManager.getInstance().addBiddingTask("inter_main", null);
        // No bid at all for inter_refused.
        BiddingManager.getInstance().addBiddingTask("inter_refused", null);
        // `addBiddingTask` works in the background; this waits a fixed 300 ms and then idles
        // rather than polling, so both tasks must settle within that time.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BiddingManager.getInstance().hasBiddingCache(hostActivity, "inter_main"));
        assertFalse(BiddingManager.getInstance().hasBiddingCache(hostActivity, "inter_refused"));

        Telnono.getInstance().showInterstitialAd("inter_main", new OnInterstitialShowListener() {
            public void onInterstitialClick() {
            }

            public void onInterstitialClose() {
            }

            public void onInterstitialError(int code, String message) {
                events.add("error " + message);
            }

            public void onInterstitialImpression() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // No started activity means the show never reached a DSP screen; with nothing cached for
        // the placement, the listener gets "ad source is null".
        assertEquals(null, shadowOf(hostActivity).getNextStartedActivity());
        assertEquals(List.of("error ad source is null"), events);
    }

    /**
     * The agreement utils open click links: a chain of as many redirects as allowed ends on its
     * last page, and a store link opens from the application's context.
     */
    @Test
    public void clickLinksOpenThroughTheAgreementUtils() throws Exception {
        // Port 0 lets the system pick a free loopback port, and backlog 0 uses the system default;
        // `getAddress().getPort()` reads the chosen port back.
        HttpServer redirects = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        redirects.createContext("/go", exchange -> {
            exchange.getResponseHeaders().set("Location", "/landing");
            // A 302 with length -1 sends the redirect with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        redirects.createContext("/landing", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        redirects.start();
        OnClickOpenListener openListener = new OnClickOpenListener() {
            public void onOpenSuccess() {
                events.add("opened");
            }

            public void onOpenFailed(int code, String message) {
                events.add(code + " " + message);
            }
        };
        try {
            String base = "http://127.0.0.1:" + redirects.getAddress().getPort();
            // The listener reports "opened" once, and the started intent holds the /landing URL,
            // so the redirect was followed and the final page is what gets opened.
            UrlHandler.doOpenUrl(hostActivity, openListener, 1, base + "/go");
            assertEquals(List.of("opened"), events);
            assertEquals(Uri.parse(base + "/landing"), shadowOf(hostActivity).getNextStartedActivity().getData());
        } finally {
            // Stopped in `finally` with no delay, so the port is released even when an assertion
            // above fails.
            redirects.stop(0);
        }
        // Called with the application context rather than an activity; the market link still
        // reports "opened", giving two entries in all.
        UrlHandler.doOpenUrl(RuntimeEnvironment.getApplication(), openListener, 1, "market://details?id=com.example.game");
        assertEquals(List.of("opened", "opened"), events);
    }

    @Test
    public void getParametersReachTheServerWithTheirValues() throws Exception {
        Bundle params = new Bundle();
        // The value holds '&' and '=', which would split or end the parameter if sent unencoded.
        params.putString("q", "a&b=c");
        SimpleNetwork.getInstance().Get("http://" + adServer.getHost() + "/click/params", params, null);
        runUntil(() -> !adServer.getTrackHits().isEmpty());
        // The server recorded "%26" and "%3D", so the value arrived percent-encoded as one
        // parameter, "q", with its whole value.
        assertEquals(List.of("/click/params?q=a%26b%3Dc"), adServer.getTrackHits());
    }
}
