/*
 * Robolectric tests for the Unity plugin activity `TelnonoSDKUnityPlugin` and its helper
 * singletons, called the way Unity calls them. `setUp` starts a local ad server, writes its host
 * under the ad-server key, registers null as the main context, sets default options and creates
 * the plugin activity. Most tests then call `init`, which idles the looper. Listeners come from
 * `unity()`: `java.lang.reflect.Proxy` objects whose getters answer preset values and whose other
 * methods append "method args" strings to `events`. `runUntil` idles the looper until a given
 * event string appears and fails after 5 s. Tests assert the ordered events plus the popups,
 * layouts, started activities and queued work seen through Robolectric shadows.
 */
package com.telnono.noxmobiunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.messaging.MessageForwardingService;
import com.talvirio.sdk.TestMetaData;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.suite.TelnonoTestSuite;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.entity.AdRevenueEntity;
import com.talvirio.sdk.export.entity.NoxEvent;
import com.telnono.noxmobiunityplugin.extension.FirebaseMessagingExtensionDocActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.adserver.AdServerStandIn;

/**
 * Jobs A1-A13 (A11 promo: NoxPromoAdsTest) as Unity calls them: through the started plugin
 * activity, with listeners that are dynamic proxies like Unity's AndroidJavaProxy. Each test
 * uses its own placements of the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TelnonoSDKUnityPluginTest {
    private AdServerStandIn adServer;
    private String adServerHost;
    /**
     * Kept alongside `plugin` so the activity's lifecycle controller stays available to the test.
     */
    private ActivityController<TelnonoSDKUnityPlugin> controller;
    private TelnonoSDKUnityPlugin plugin;
    /**
     * Every proxy listener appends here, so assertions compare the exact order across all listener
     * types used in a test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        adServer = new AdServerStandIn(Paths.get("stubs/data/ad-server.json"));
        adServerHost = adServer.start();
        setMetaData(CrazyCacheConfigManager.META_AD_SERVER_HOST);
        ContextProxy.registerNoxContext(ContextProxy.MAIN_CONTEXT, null);
        Telnono.getInstance().setTelnonoOptions(new TelnonoOptions.Builder().build());
        controller = Robolectric.buildActivity(TelnonoSDKUnityPlugin.class);
        plugin = controller.setup().get();
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    /**
     * Writes this test's server host under the given metadata key; one test adds the test-host key
     * before `init`.
     */
    private void setMetaData(String hostKey) {
        TestMetaData.set(hostKey, adServerHost);
    }

    /**
     * Unity's side of a listener: getters answer the given name/value pairs, every callback is
     * recorded as "method args".
     */
    @SuppressWarnings("unchecked")
    private <T> T unity(final Class<T> type, Object... getterValues) {
        // Arguments come in name/value pairs: even indexes are getter method names such as
        // "getBannerID", and odd indexes are their values. An odd count throws
        // `ArrayIndexOutOfBoundsException`.
        final Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < getterValues.length; i += 2) {
            values.put((String) getterValues[i], getterValues[i + 1]);
        }
        // By the `Proxy` rules, a getter with no preset value returns null, and if that getter's
        // return type is primitive the call throws `NullPointerException`.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // `equals` and `hashCode` use identity and `toString` gives the interface's simple
            // name, so proxies behave in collections and messages without being recorded as
            // events.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            // Any method whose name starts with "get" counts as a getter and is never recorded,
            // whatever its arguments.
            if (method.getName().startsWith("get")) {
                return values.get(method.getName());
            }
            StringBuilder event = new StringBuilder(method.getName());
            // `args` is null for methods without parameters, so a no-arg callback records just its
            // name, such as "onAdImpression".
            for (Object arg : args == null ? new Object[0] : args) {
                // SDK objects are flattened so events are plain strings: `NoxAd` becomes its
                // placement id, `NoxEvent` becomes "code message", and `AdRevenueEntity` becomes
                // "placement revenue". Anything else, including null, is string-converted; a null
                // ad gives "onAdLoaded null".
                event.append(' ').append(arg instanceof NoxAd ? ((NoxAd) arg).getPlacementId()
                        : arg instanceof NoxEvent ? ((NoxEvent) arg).getCode() + " " + ((NoxEvent) arg).getMessage()
                        : arg instanceof AdRevenueEntity ? ((AdRevenueEntity) arg).getPlacementId() + " " + ((AdRevenueEntity) arg).getRevenue()
                        : arg);
            }
            events.add(event.toString());
            // Callbacks return null; the recorded interfaces' callbacks are not expected to need a
            // return value.
            return null;
        });
    }

    /** Runs posted work (the SDK's answers over real HTTP) until the event is seen or 5 s pass. */
    private void runUntil(String event) throws InterruptedException {
        // The event must match a recorded string exactly; on timeout the failure message lists
        // everything recorded.
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }

    private void init() {
        plugin.init("token-1", "demo-app-key");
        // Idling after `init` runs the work it posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A1, A2: getInstance answers once onCreate ran; fetches fail before init and start after it. */
    @Test
    public void startsAndInitLetsFetchesStart() throws Exception {
        ActivityController<TelnonoSDKUnityPlugin> second = Robolectric.buildActivity(TelnonoSDKUnityPlugin.class);
        // A built but not yet created activity has not replaced the singleton.
        assertNotSame(second.get(), TelnonoSDKUnityPlugin.getInstance());
        // `create()` alone, without start or resume, is enough to make this activity both the
        // plugin instance and `UnityPlayer.currentActivity`.
        second.create();
        assertSame(second.get(), TelnonoSDKUnityPlugin.getInstance());
        assertSame(second.get(), UnityPlayer.currentActivity);

        NoxAudioAd.getInstance().StartFetch("audio_main", unity(NoxAudioStartListener.class));
        // Asserted without idling: before `init`, the fetch failure reaches Unity synchronously.
        assertEquals("[startFailed -1 not init]", events.toString());
        init();
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
        assertTrue(mainContext.isInit());
        // After `init`, the main context holds the most recently created plugin activity.
        assertSame(second.get(), mainContext.getContext());
    }

    /** A3: each option call keeps the others, and test mode sends the config fetch to the test host. */
    @Test
    public void optionsReachTheSdkAndTestModeSwitchesTheServer() throws Exception {
        // Four option calls in a row; the assertions check that each later call left the earlier
        // settings in place.
        plugin.setAdjustAdEvent("imp_event", "click_event");
        plugin.setDebug(true);
        plugin.setMuted(true);
        plugin.setTestMode(true);
        TelnonoOptions options = Telnono.getInstance().getTelnonoOptions();
        assertTrue(options.isDebug() && options.isMuted() && options.isTestMode());
        assertEquals("imp_event", options.getAdjustRevenueEvent());
        assertEquals("click_event", options.getAdjustClickEvent());

        // The same host is written under the test-host key before `init`; the load below must
        // still succeed with test mode on.
        setMetaData(CrazyCacheConfigManager.META_TEST_AD_SERVER_HOST);
        init();
        plugin.setInterstitialContext(unity(NoxInterstitialListener.class));
        plugin.getInterstitialHandler().loadInterstitial("unity_inter_test");
        runUntil("onInterstitialLoadSuccess unity_inter_test");
    }

    /** A4, A9: load, available, show (impression, close, revenue to the registered listener), error. */
    @Test
    public void interstitialLoadsShowsAndPaysRevenue() throws Exception {
        init();
        plugin.registerAdRevenueListener(unity(NoxOnAdRevenueListener.class));
        plugin.setInterstitialContext(unity(NoxInterstitialListener.class));
        assertFalse(plugin.getInterstitialHandler().isInterstitialAvailable("unity_inter"));
        plugin.getInterstitialHandler().loadInterstitial("unity_inter");
        runUntil("onInterstitialLoadSuccess unity_inter");
        assertTrue(plugin.getInterstitialHandler().isInterstitialAvailable("unity_inter"));

        events.clear();
        // Two shows back to back: the first one takes the cached ad, so the second reports "ad
        // source is null" at once. That is why the error leads the expected list, ahead of
        // revenue, impression and close, which come later through the looper.
        plugin.getInterstitialHandler().showInterstitial("unity_inter");
        plugin.getInterstitialHandler().showInterstitial("unity_inter");
        runUntil("onInterstitialClose");
        assertEquals("[onInterstitialError -1 ad source is null, onAdRevenuePaid unity_inter 0.002, "
                + "onInterstitialImpression, onInterstitialClose]", events.toString());
    }

    /** A4 capping: with frequency "1/10" the placement shows once, then is not available. */
    @Test
    public void cappedInterstitialShowsOnceThenIsNotAvailable() throws Exception {
        init();
        plugin.setInterstitialContext(unity(NoxInterstitialListener.class));
        plugin.getInterstitialHandler().loadInterstitial("unity_inter_capped");
        runUntil("onInterstitialLoadSuccess unity_inter_capped");
        plugin.getInterstitialHandler().showInterstitial("unity_inter_capped");
        runUntil("onInterstitialClose");
        // The ad reloaded on close is cached, but the placement has had its show in this window.
        plugin.waitAdCacheForSuccess("unity_inter_capped", unity(NoxOnWaitListener.class));
        runUntil("waitBack unity_inter_capped");
        assertFalse(plugin.getInterstitialHandler().isInterstitialAvailable("unity_inter_capped"));
        events.clear();
        plugin.getInterstitialHandler().showInterstitial("unity_inter_capped");
        // With the placement capped, the show fails synchronously with "ad source is null".
        assertEquals("[onInterstitialError -1 ad source is null]", events.toString());
    }

    /** A14: a placement whose only ad is the SDK's own DSP bid tells Unity it loaded. */
    @Test
    public void dspOnlyInterstitialLoads() throws Exception {
        init();
        plugin.setInterstitialContext(unity(NoxInterstitialListener.class));
        plugin.getInterstitialHandler().loadInterstitial("dsp_inter");
        runUntil("onInterstitialLoadSuccess dsp_inter");
    }

    /** A5, A8: Unity's waiter hears the cached pid (a removed one does not); show rewards. */
    @Test
    public void rewardedVideoWaitsLoadsAndRewards() throws Exception {
        init();
        // Wait, remove, then wait again: the expected list holds a single "waitBack", so the
        // removed waiter is never called.
        plugin.waitAdCacheForSuccess("unity_reward", unity(NoxOnWaitListener.class));
        plugin.removeWaitAdCacheListener("unity_reward");
        plugin.waitAdCacheForSuccess("unity_reward", unity(NoxOnWaitListener.class));
        plugin.setRewardVideoContext(unity(NoxRewardVideoAdListener.class));
        plugin.getRewardVideoHandler().loadRewardVideo("unity_reward");
        runUntil("onLoadSuccess unity_reward");
        assertEquals("[waitBack unity_reward, onLoadSuccess unity_reward]", events.toString());
        assertTrue(plugin.getRewardVideoHandler().isRewardVideoAvailable("unity_reward"));

        events.clear();
        plugin.getRewardVideoHandler().showRewardVideo("unity_reward");
        runUntil("onRewardedVideoClose");
        // The reward callback carries "1"; the order is start, rewarded, finish, close.
        assertEquals("[onRewardedVideoStart, onRewardedVideoRewarded 1, onRewardedVideoFinish, onRewardedVideoClose]",
                events.toString());
    }

    /** A6 absolute: the banner's popup is shown at the asked x/y, and hidden; a plugin exception is code -1. */
    @Test
    public void bannerAtAbsolutePositionIsShownInAPopupAndHidden() throws Exception {
        init();
        // Position 40/200 and size 320x50 are read by the plugin through the proxy's getters.
        plugin.loadBannerAd(unity(NoxAdBannerListener.class, "getBannerID", "unity_banner",
                "getPoX", 40, "getPoY", 200, "getSizeWidth", 320, "getSizeHeight", 50));
        runUntil("onAdImpression");
        assertEquals("[onAdLoaded null, onAdImpression]", events.toString());
        // The most recent popup the application showed is the banner's; its root view's window
        // params carry the position.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WindowManager.LayoutParams position = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        assertEquals(Gravity.LEFT | Gravity.TOP, position.gravity);
        assertEquals(40, position.x);
        assertEquals(200, position.y);
        NoxBannerView bannerView = (NoxBannerView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        // The nesting is banner view, then a container, then the `MaxAdView` rendered by the
        // mediation adapter.
        assertTrue(((ViewGroup) bannerView.getChildAt(0)).getChildAt(0) instanceof MaxAdView);

        plugin.hideBannerAd("unity_banner");
        // Hiding dismisses the popup and also empties the banner view.
        assertFalse(popup.isShowing());
        assertEquals(0, bannerView.getChildCount());

        events.clear();
        // Only the banner id is given, so the other getters return null; the resulting exception
        // is caught and reported synchronously as "-1 plugin exception".
        plugin.loadBannerAd(unity(NoxAdBannerListener.class, "getBannerID", "unity_banner"));
        assertEquals("[onAdError -1 plugin exception]", events.toString());
    }

    /** A6 fixed, preload then show, available: the banner sits in a layout over the content. */
    @Test
    public void fixedAndPreloadedBannersAreLaidOutAtTheirPosition() throws Exception {
        init();
        // With `getFixedPos` 2, the assertions below expect bottom-aligned and horizontally
        // centered placement, with `getOffsetY` 20 becoming the bottom margin.
        plugin.loadFixedBannerAd(unity(NoxAdBannerListener.class, "getBannerID", "unity_banner_fixed",
                "getFixedPos", 2, "getOffsetX", 0, "getOffsetY", 20, "getSizeWidth", 320, "getSizeHeight", 50));
        runUntil("onAdImpression");
        ViewGroup content = plugin.findViewById(android.R.id.content);
        // The last child of the content view is the layout the plugin added; its first child is
        // the banner view.
        NoxBannerView fixedView = (NoxBannerView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        RelativeLayout.LayoutParams fixed = (RelativeLayout.LayoutParams) fixedView.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, fixed.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, fixed.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(20, fixed.bottomMargin);
        assertTrue(((ViewGroup) fixedView.getChildAt(0)).getChildAt(0) instanceof MaxAdView);

        events.clear();
        // With `getFixedPos` 1, the assertions expect top alignment, with offset x 30 as the left
        // margin and offset y 10 as the top margin.
        NoxAdBannerListener preloaded = unity(NoxAdBannerListener.class, "getBannerID", "unity_banner_cached",
                "getFixedPos", 1, "getOffsetX", 30, "getOffsetY", 10, "getSizeWidth", 320, "getSizeHeight", 50);
        assertFalse(plugin.isBannerAdAvailable("unity_banner_cached"));
        // `loadCachedBannerAd` only loads: "onAdLoaded" comes without an impression, which waits
        // for `showBannerAd`.
        plugin.loadCachedBannerAd(preloaded);
        runUntil("onAdLoaded unity_banner_cached");
        assertTrue(plugin.isBannerAdAvailable("unity_banner_cached"));
        plugin.showBannerAd(preloaded);
        runUntil("onAdImpression");
        NoxBannerView shownView = (NoxBannerView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        RelativeLayout.LayoutParams top = (RelativeLayout.LayoutParams) shownView.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, top.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(30, top.leftMargin);
        assertEquals(10, top.topMargin);

        // The container is saved before hiding because hiding detaches it, and the test then
        // checks that it was detached.
        ViewGroup container = (ViewGroup) shownView.getParent();
        plugin.hideBannerAd("unity_banner_cached");
        // Both the banner view and its container are detached, so nothing of the banner stays in
        // the content view.
        assertNull(shownView.getParent());
        assertNull(container.getParent());
    }

    /** A4, A5, A6: a load whose fetch failed to start (here: before init) starts the fetch again. */
    @Test
    public void loadsStartAgainAFetchThatFailedToStart() {
        // There is no `init` in this test, so every fetch fails to start.
        plugin.setInterstitialContext(unity(NoxInterstitialListener.class));
        plugin.setRewardVideoContext(unity(NoxRewardVideoAdListener.class));
        NoxAdBannerListener banner = unity(NoxAdBannerListener.class, "getBannerID", "unity_banner_retry",
                "getSizeWidth", 320, "getSizeHeight", 50);
        // Two rounds: the second round fails again, with the same three messages, instead of being
        // skipped as already loading, which shows that each load starts a new fetch.
        for (int i = 0; i < 2; i++) {
            plugin.getInterstitialHandler().loadInterstitial("unity_inter_retry");
            plugin.getRewardVideoHandler().loadRewardVideo("unity_reward_retry");
            plugin.loadCachedBannerAd(banner);
        }
        String failures = "onInterstitialLoadFailed -1 not init, onLoadFailed -1 not init, onAdError -1 not init";
        // All six failures arrive synchronously, in call order.
        assertEquals("[" + failures + ", " + failures + "]", events.toString());
    }

    /** A7: load reports the start, show renders in a popup at the asked place (impression, click), hide. */
    @Test
    public void nativeLoadsShowsAndHides() throws Exception {
        init();
        NoxAdNativeListener listener = unity(NoxAdNativeListener.class, "getNativeID", "unity_native",
                "getSizeWidth", 600, "getPoX", 10, "getPoY", 400, "getTelnoNoTemplate", 1);
        plugin.loadNative(listener);
        // `showNative` is called right after the load, before anything is cached; the impression
        // only comes once the cache fills.
        plugin.showNative(listener, null);
        runUntil("onTemplateImpression");
        // `onRequestFinish` carries 0, "startSuccess" and a null argument, flattened by the proxy
        // formatter.
        assertEquals("[onRequestFinish 0 startSuccess null, onTemplateImpression]", events.toString());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WindowManager.LayoutParams position = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        assertEquals(10, position.x);
        assertEquals(400, position.y);
        // The popup's content view is the `NoxNativeView` itself, and its first child is the
        // clickable rendered ad.
        NoxNativeView nativeView = (NoxNativeView) popup.getContentView();
        nativeView.getChildAt(0).performClick();
        runUntil("onTemplateClick");

        plugin.hideNative("unity_native");
        assertFalse(popup.isShowing());
        // Hiding dismisses the popup and empties the native view.
        assertEquals(0, nativeView.getChildCount());
    }

    /** A7: a native hidden before its ad is cached is not shown once the cache fills. */
    @Test
    public void nativeHiddenBeforeItsCacheFillsIsNotShown() throws Exception {
        init();
        NoxAdNativeListener listener = unity(NoxAdNativeListener.class, "getNativeID", "unity_native_hidden",
                "getSizeWidth", 600, "getPoX", 10, "getPoY", 400, "getTelnoNoTemplate", 1);
        plugin.loadNative(listener);
        plugin.showNative(listener, null);
        // Hidden right after the show, before the looper runs any fetch result.
        plugin.hideNative("unity_native_hidden");
        plugin.waitAdCacheForSuccess("unity_native_hidden", unity(NoxOnWaitListener.class));
        runUntil("waitBack unity_native_hidden");
        // The cache fills ("waitBack") but no impression follows, so the pending show was dropped
        // by the hide.
        assertEquals("[onRequestFinish 0 startSuccess null, waitBack unity_native_hidden]", events.toString());
    }

    /**
     * A10: the audio fetch gets the placement's config and reaches the AppLovin adapter, which
     * has no audio support; nothing is cached, so a show errors and pause/resume do nothing.
     */
    @Test
    public void audioGoesThroughTheAdapterWhichDoesNotSupportIt() throws Exception {
        init();
        NoxAudioAd.getInstance().StartFetch("audio_main", unity(NoxAudioStartListener.class));
        // The fetch gets its configuration and then fails in the adapter with "not support".
        runUntil("startFailed -1 not support");
        assertFalse(NoxAudioAd.getInstance().isAvailable("audio_main"));
        NoxAudioAd.getInstance().pause("audio_main");
        NoxAudioAd.getInstance().resume("audio_main");
        NoxAudioAd.getInstance().show("audio_main", unity(NoxAudioShowListener.class));
        // `pause` and `resume` record nothing, and `show` fails synchronously because nothing was
        // cached.
        assertEquals("[startFailed -1 not support, onError -1 ad source is null]", events.toString());
    }

    /** A12: the debug view, the starter and its broadcast each open the test-suite screen. */
    @Test
    public void testSuiteOpensDirectlyAndByBroadcast() {
        plugin.showDebugView();
        // Each check takes the queued intent, so every assertion sees the activity started by the
        // call just before it.
        assertEquals(TelnonoTestSuite.class.getName(), shadowOf(plugin).getNextStartedActivity().getComponent().getClassName());
        TestSuiteStarter.startTestSuite();
        assertEquals(TelnonoTestSuite.class.getName(), shadowOf(plugin).getNextStartedActivity().getComponent().getClassName());
        TestSuiteStarter.registerBroadcaster();
        // The broadcast reaches the receiver only after the looper idles, and the receiver then
        // starts the screen.
        plugin.sendBroadcast(new Intent("nox.sdk.action.startTestSuite"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TelnonoTestSuite.class.getName(), shadowOf(plugin).getNextStartedActivity().getComponent().getClassName());
    }

    /** A13: a push's extras and data go to the messaging service as a RECEIVE intent. */
    @Test
    public void pushIsForwardedToTheMessagingService() {
        // The count is taken first, so the check does not depend on work enqueued before this test
        // ran.
        int before = MessageForwardingService.getEnqueuedWork().size();
        Intent push = new Intent().setData(Uri.parse("telnono://push/7")).putExtra("message", "hello");
        // `newIntent` hands the push to the already created activity, as when it is brought
        // forward with a new intent.
        Robolectric.buildActivity(FirebaseMessagingExtensionDocActivity.class).setup().newIntent(push);
        List<Intent> work = MessageForwardingService.getEnqueuedWork();
        assertEquals(before + 1, work.size());
        // The item appended by this push sits at index `before`, the old size.
        Intent forwarded = work.get(before);
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("telnono://push/7", forwarded.getDataString());
        assertEquals("hello", forwarded.getStringExtra("message"));
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
    }
}
