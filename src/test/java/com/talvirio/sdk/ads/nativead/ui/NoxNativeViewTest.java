/*
 * Robolectric tests for `NoxNativeView` and the `VideoPlayView` player behind native videos.
 * `setUp` starts a local ad server from `ad-server.json`, writes its host into metadata and calls
 * `init` with a resumed activity. One test waits until a fetched native is cached, shows it in a
 * `NoxNativeView` and clicks and destroys it. Another test shows a placement with nothing cached.
 * The last test drives `VideoPlayView` through surface losses, pauses and resumes on a
 * `ShadowMediaPlayer` that emulates `MediaPlayer`'s state rules. Callbacks append to `events`, and
 * assertions compare its string form, so order and count matter.
 */
package com.talvirio.sdk.ads.nativead.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.talvirio.sdk.TestMetaData;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.agreement.vast.ui.OnVideoPlayListener;
import com.talvirio.sdk.agreement.vast.ui.VideoPlayView;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Paths;
import java.time.Duration;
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
    /**
     * Shared by both native tests; errors are recorded as "code message", which makes
     * `nothingCachedReportsTemplateError` expect "-1 no cache source".
     */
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
        // `adServer.start()` returns the host that goes into metadata before `init` runs.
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
        // The waiter is registered before the fetch starts, so it is in place whenever the cache
        // fills; it records each pid it is told about.
        Telnono.getInstance().waitAdCacheForSuccess("native_main", new OnWaitListener() {
            @Override
            public void waitBack(String pid) {
                cached.add(pid);
            }
        });
        TelnonoAdFetcher.build().startNativeAdFetch("native_main", 1, null);
        // Polls like a runUntil helper: the looper is idled so posted callbacks run, for at most
        // 5000 ms, then the list is asserted.
        long end = System.currentTimeMillis() + 5000;
        while (cached.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Comparing the string form checks that exactly one callback came, naming native_main.
        assertEquals("[native_main]", cached.toString());

        NoxNativeView nativeView = new NoxNativeView(activity);
        // The view is attached as the activity's content before `show`, so it is in the activity's
        // view tree when it renders.
        activity.setContentView(nativeView);
        nativeView.show("native_main", showListener);
        shadowOf(Looper.getMainLooper()).idle();
        // The impression is only expected after idling the main looper, and only one.
        assertEquals("[impression]", events.toString());

        // The first child is the rendered ad view; clicking it is what the listener reports as a
        // click.
        nativeView.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[impression, click]", events.toString());
        // An exact class match, so a subclass of `MaxNativeAdView` would fail here.
        assertEquals(MaxNativeAdView.class, nativeView.getChildAt(0).getClass());

        nativeView.destroyAd();
        // `destroyAd` leaves the view with no children.
        assertEquals(0, nativeView.getChildCount());
    }

    @Test
    public void nothingCachedReportsTemplateError() {
        NoxNativeView nativeView = new NoxNativeView(activity);
        nativeView.show("native_never_fetched", showListener);
        // Reported without idling the looper, so the error comes synchronously from `show`.
        assertEquals("[-1 no cache source]", events.toString());
    }

    /**
     * The player of a native's video (NoxMediaView sets it up in PLAY_MODE_AUTO_START), kept to
     * MediaPlayer's state rules: a resume or a new surface while the video prepares waits for it,
     * and after a pause and a new surface a resume plays and reports progress again.
     */
    @Test
    public void videoPlayerWaitsForPreparationAndPlaysOnAfterANewSurface() {
        String video = "/cache/native_video.mp4";
        // By Robolectric's `MediaInfo(duration, preparationDelay)`, the file has 30000 ms of media
        // and takes 500 ms of looper time to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(30000, 500));
        // In EMULATE mode, calls made in a wrong player state behave as they would on a device
        // instead of being ignored, so an out-of-order call shows up as a failure or an error
        // callback.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        VideoPlayView playView = new VideoPlayView(activity);
        playView.setOnVideoPlayListener(new OnVideoPlayListener() {
            public void onVideoStart() {
                events.add("start");
            }

            public void onVideoPaused(String url, float position) {
                events.add("paused");
            }

            public void onVideoPlaying() {
            }

            public void onVideoProgressChanged(float position, float duration) {
                events.add("progress");
            }

            public void onVideoFinished(String url, float duration, Bitmap lastFrame) {
                events.add("finished");
            }

            public void onVideoError(int code, String message) {
                events.add("error " + message);
            }
        });
        // Auto-start mode, the mode `NoxMediaView` uses; playing starts once preparation and a
        // surface allow it.
        playView.setupVideoView(video, VideoPlayView.PLAY_MODE_AUTO_START);
        SurfaceTexture texture = new SurfaceTexture(0);
        // Available, destroyed and available again, all before any looper time passes, so every
        // surface change lands while the player is still preparing.
        playView.onSurfaceTextureAvailable(texture, 320, 180);
        playView.onSurfaceTextureDestroyed(texture);
        playView.onSurfaceTextureAvailable(texture, 320, 180);
        // This resume also comes during preparation; the player has to hold it until preparation
        // completes.
        playView.resumeVideo();
        // 600 ms covers the 500 ms preparation, leaving time for the start and exactly one
        // progress report, as the next assertion expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("[start, progress]", events.toString());

        // Pause, surface loss, new surface and resume on a prepared player; any "paused" callback
        // this causes is cleared below.
        playView.pauseVideo();
        playView.onSurfaceTextureDestroyed(texture);
        playView.onSurfaceTextureAvailable(texture, 320, 180);
        playView.resumeVideo();
        // Cleared after the calls, so only callbacks from the next 2 s of looper time are checked.
        events.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A looser check than the exact lists above: at least one progress and no error at all.
        // The message prints the events if it fails.
        assertTrue(events.toString(), events.contains("progress") && !events.toString().contains("error"));
    }
}
