/*
 * Plays the game's side against TelnonoSDKUnityPlugin under Robolectric. It writes the ad server's
 * host into the app's manifest meta-data and starts the plugin activity, then sets options. It
 * then goes through interstitial, rewarded video, banner, native, audio and promo ads, the
 * test-suite activity and push forwarding. unityProxy builds every listener: getters answer from
 * name/value pairs, and every other call is printed with arguments rendered by describe. runFor
 * keeps the main looper running between steps so answers posted there reach the listeners; each
 * step gets a fixed time rather than waiting on a callback.
 */
package com.telnono.noxmobiunityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.MessageForwardingService;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.entity.PromoAd;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.telnono.noxmobiunityplugin.extension.FirebaseMessagingExtensionDocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.adserver.AdServerStandIn;

/**
 * Unity's part: starts the plugin activity and makes the calls a game makes, with the ad server
 * stand-in running. The listeners are dynamic proxies, as Unity's AndroidJavaProxy is: getters
 * answer the game's values, every callback is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginExample {

    /**
     * getterValues alternate method name and value: ("getPoX", 40, "getPoY", 200) maps getPoX to
     * 40 and getPoY to 200. An odd count throws ArrayIndexOutOfBoundsException and a non-String
     * name throws ClassCastException. A getter with a primitive return type must be given a value,
     * since the proxy's null return for it throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    static <T> T unityProxy(final Class<T> type, Object... getterValues) {
        final Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < getterValues.length; i += 2) {
            values.put((String) getterValues[i], getterValues[i + 1]);
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // equals, hashCode and toString are answered here by identity and by the interface's
            // simple name. Otherwise they would be printed as callbacks and return null, and a
            // null hashCode would throw.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            // Any method whose name starts with "get" counts as a getter, whatever its parameters,
            // and answers null when no value was given.
            if (method.getName().startsWith("get")) {
                return values.get(method.getName());
            }
            List<String> shown = new ArrayList<>();
            // args is null for a method without parameters, so an empty array is used instead.
            for (Object arg : args == null ? new Object[0] : args) {
                shown.add(describe(arg));
            }
            // Prints, for example, "NoxOnWaitListener.<method>[arg1, arg2]" using List's bracketed
            // toString; returning null suits the void callbacks.
            System.out.println(type.getSimpleName() + "." + method.getName() + shown);
            return null;
        });
    }

    /** An SDK object shown by its getters that answer a value, anything else as it prints. */
    static String describe(Object value) throws Exception {
        // Only objects whose class name starts with com.talvirio are expanded; null prints as
        // "null" and everything else as its toString.
        if (value == null || !value.getClass().getName().startsWith("com.talvirio")) {
            return String.valueOf(value);
        }
        StringBuilder text = new StringBuilder(value.getClass().getSimpleName()).append('{');
        // getMethods() includes inherited public methods and has no fixed order, so the order of
        // fields in the output can vary.
        for (Method getter : value.getClass().getMethods()) {
            // Excludes Object's getClass; an exception thrown by a getter propagates out of
            // describe.
            if (getter.getName().startsWith("get") && getter.getParameterCount() == 0 && getter.getDeclaringClass() != Object.class) {
                Object field = getter.invoke(value);
                if (field != null) {
                    // substring(3) drops "get", so getName() returning "x" appends "Name=x ";
                    // getters that return null are left out.
                    text.append(getter.getName().substring(3)).append('=').append(field).append(' ');
                }
            }
        }
        // trim removes the trailing space: "Type{A=1 B=2 " becomes "Type{A=1 B=2}", and with no
        // fields the result is "Type{}".
        return text.toString().trim() + '}';
    }

    /** Runs the main looper (the SDK's answers over real HTTP are posted to it) for a while. */
    static void runFor(long millis) throws InterruptedException {
        // Always runs for the full time with no early exit; each round runs the main looper's
        // ready tasks, then sleeps 10 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        AdServerStandIn adServer = new AdServerStandIn(Paths.get("stubs/data/ad-server.json"));
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // The host returned by start() goes under META_AD_SERVER_HOST before the plugin activity
        // is built.
        metaData.putString(CrazyCacheConfigManager.META_AD_SERVER_HOST, adServer.start());
        // Writes the Bundle into the package manager's own ApplicationInfo for this package, so
        // later meta-data reads through the package manager see the host.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        // setup() creates, starts and resumes the plugin; the printed comparison shows whether
        // getInstance() now returns this activity.
        TelnonoSDKUnityPlugin plugin = Robolectric.buildActivity(TelnonoSDKUnityPlugin.class).setup().get();
        System.out.println("TelnonoSDKUnityPlugin started, getInstance() is it: " + (TelnonoSDKUnityPlugin.getInstance() == plugin));
        plugin.init("token-1", "demo-app-key");
        plugin.setDebug(true);
        plugin.setMuted(true);
        plugin.setTestMode(false);
        plugin.setAdjustAdEvent("imp_event", "click_event");
        System.out.println("options: " + describe(Telnono.getInstance().getTelnonoOptions()));
        plugin.registerAdRevenueListener(unityProxy(NoxOnAdRevenueListener.class));
        // Called before any rewarded load, with a listener that only prints what it receives.
        plugin.waitAdCacheForSuccess("reward_main", unityProxy(NoxOnWaitListener.class));

        System.out.println("-- interstitial");
        plugin.setInterstitialContext(unityProxy(NoxInterstitialListener.class));
        plugin.getInterstitialHandler().loadInterstitial("inter_show");
        // These 1.5 seconds are the only wait for the load; an answer that comes later is not seen
        // by the availability check below.
        runFor(1500);
        System.out.println("isInterstitialAvailable: " + plugin.getInterstitialHandler().isInterstitialAvailable("inter_show"));
        plugin.getInterstitialHandler().showInterstitial("inter_show");
        runFor(300);

        System.out.println("-- rewarded video");
        plugin.setRewardVideoContext(unityProxy(NoxRewardVideoAdListener.class));
        plugin.getRewardVideoHandler().loadRewardVideo("reward_main");
        runFor(1500);
        System.out.println("isRewardVideoAvailable: " + plugin.getRewardVideoHandler().isRewardVideoAvailable("reward_main"));
        plugin.getRewardVideoHandler().showRewardVideo("reward_main");
        runFor(300);

        System.out.println("-- banner at x=40 y=200, then at the bottom, preloaded, hidden");
        // The banner's ID, x, y and size reach the plugin only through these proxy getters:
        // banner_main at x 40, y 200, sized 320 by 50.
        plugin.loadBannerAd(unityProxy(NoxAdBannerListener.class, "getBannerID", "banner_main",
                "getPoX", 40, "getPoY", 200, "getSizeWidth", 320, "getSizeHeight", 50));
        runFor(1500);
        // Placed by getFixedPos and offsets instead of x and y; the fixed-position value is passed
        // through as given.
        plugin.loadFixedBannerAd(unityProxy(NoxAdBannerListener.class, "getBannerID", "banner_mrec",
                "getFixedPos", 2, "getOffsetX", 0, "getOffsetY", 20, "getSizeWidth", 300, "getSizeHeight", 250));
        runFor(1500);
        // Kept in a variable because the same listener object goes to both loadCachedBannerAd and
        // showBannerAd.
        NoxAdBannerListener preloaded = unityProxy(NoxAdBannerListener.class, "getBannerID", "unity_banner_cached",
                "getFixedPos", 1, "getOffsetX", 0, "getOffsetY", 0, "getSizeWidth", 320, "getSizeHeight", 50);
        plugin.loadCachedBannerAd(preloaded);
        runFor(1500);
        System.out.println("isBannerAdAvailable: " + plugin.isBannerAdAvailable("unity_banner_cached"));
        plugin.showBannerAd(preloaded);
        runFor(300);
        // Banners are hidden by the same ID strings that the listeners' getBannerID returned.
        plugin.hideBannerAd("banner_main");
        plugin.hideBannerAd("banner_mrec");
        plugin.hideBannerAd("unity_banner_cached");

        System.out.println("-- native");
        NoxAdNativeListener nativeListener = unityProxy(NoxAdNativeListener.class, "getNativeID", "native_main",
                "getSizeWidth", 600, "getPoX", 0, "getPoY", 400, "getTelnoNoTemplate", 1);
        plugin.loadNative(nativeListener);
        // showNative follows loadNative with no looper time between them, so any load answer
        // posted to the main looper is handled only in the runFor below.
        plugin.showNative(nativeListener, null);
        runFor(1500);
        plugin.hideNative("native_main");

        System.out.println("-- audio");
        // Audio and promo go through their own singletons, not through the plugin.
        NoxAudioAd.getInstance().StartFetch("audio_main", unityProxy(NoxAudioStartListener.class));
        runFor(1500);
        System.out.println("audio isAvailable: " + NoxAudioAd.getInstance().isAvailable("audio_main"));
        // show, pause and resume run back to back without running the looper in between.
        NoxAudioAd.getInstance().show("audio_main", unityProxy(NoxAudioShowListener.class));
        NoxAudioAd.getInstance().pause("audio_main");
        NoxAudioAd.getInstance().resume("audio_main");

        System.out.println("-- promo");
        NoxPromoAds.getInstance().loadPromoAds("promo_main", unityProxy(PromoAdsLoadListener.class));
        runFor(1500);
        PromoAd promoAd = NoxPromoAds.getInstance().getPromoAd("promo_main");
        System.out.println("promo isAvailable: " + NoxPromoAds.getInstance().isAvailable("promo_main"));
        System.out.println("promo adInfo: " + NoxPromoAds.getInstance().adInfo(promoAd));
        System.out.println("promo name: " + NoxPromoAds.getInstance().getAdName(promoAd) + ", url: " + NoxPromoAds.getInstance().getUrl(promoAd));
        // Impression and click are followed by 500 ms of looper time before the server's tracking
        // hits are read.
        NoxPromoAds.getInstance().adImpression(promoAd);
        NoxPromoAds.getInstance().adClick(promoAd);
        runFor(500);
        System.out.println("promo tracking hits on the ad server: " + adServer.getTrackHits());

        System.out.println("-- test suite");
        plugin.showDebugView();
        // getNextStartedActivity removes the intent it returns, so the later read shows only what
        // the broadcast started.
        System.out.println("started: " + shadowOf(plugin).getNextStartedActivity());
        // The receiver is registered before the broadcast is sent, and idle() delivers the
        // broadcast on the main looper.
        TestSuiteStarter.registerBroadcaster();
        plugin.sendBroadcast(new Intent("nox.sdk.action.startTestSuite"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("started by the broadcast: " + shadowOf(plugin).getNextStartedActivity());

        System.out.println("-- push forwarding");
        Intent push = new Intent().setData(Uri.parse("telnono://push/1")).putExtra("message", "hello");
        // newIntent hands the push intent to the already set-up activity; forwarded intents are
        // then read from MessageForwardingService's enqueued work.
        Robolectric.buildActivity(FirebaseMessagingExtensionDocActivity.class).setup().newIntent(push);
        for (Intent forwarded : MessageForwardingService.getEnqueuedWork()) {
            System.out.println("forwarded: " + forwarded + " extras " + forwarded.getExtras());
        }
        adServer.stop();
    }
}
