package com.talvirio.sdk.ads.nativead.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.talvirio.sdk.TestMetaData;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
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
 * The native view over the ad server stand-in and the AppLovin stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NoxNativeViewTest {
    private AdServerStandIn adServer;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    private final OnNativeShowListener showListener = new OnNativeShowListener() {
        @Override
        public void onTemplateImpression() {
            events.add("impression");
        }

        @Override
        public void onTemplateError(int code, String message) {
            events.add(code + " " + message);
        }

        @Override
        public void onTemplateClick() {
            events.add("click");
        }
    };

    @Before
    public void setUp() throws Exception {
        adServer = new AdServerStandIn(Paths.get("stubs/data/ad-server.json"));
        TestMetaData.set(CrazyCacheConfigManager.META_AD_SERVER_HOST, adServer.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Telnono.getInstance().init(activity, "token-1", "demo-app-key");
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    @Test
    public void fetchedNativeIsShownAndClicked() throws Exception {
        final List<String> cached = new ArrayList<>();
        Telnono.getInstance().waitAdCacheForSuccess("native_main", new OnWaitListener() {
            @Override
            public void waitBack(String pid) {
                cached.add(pid);
            }
        });
        TelnonoAdFetcher.build().startNativeAdFetch("native_main", 1, null);
        long end = System.currentTimeMillis() + 5000;
        while (cached.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("[native_main]", cached.toString());

        NoxNativeView nativeView = new NoxNativeView(activity);
        activity.setContentView(nativeView);
        nativeView.show("native_main", showListener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[impression]", events.toString());

        nativeView.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[impression, click]", events.toString());
        assertEquals(MaxNativeAdView.class, nativeView.getChildAt(0).getClass());

        nativeView.destroyAd();
        assertEquals(0, nativeView.getChildCount());
    }

    @Test
    public void nothingCachedReportsTemplateError() {
        NoxNativeView nativeView = new NoxNativeView(activity);
        nativeView.show("native_never_fetched", showListener);
        assertEquals("[-1 no cache source]", events.toString());
    }
}
