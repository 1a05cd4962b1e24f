/*
 * Runs the pay bridge end to end under Robolectric, the way a game would. It starts a pay server
 * from a JSON file, loads store products into BillingClient and gives UnityPlayer an activity. It
 * then initializes PaySDKBridge, waits for init and the material download, and reads cached
 * materials and placements. Next it watches a product limit, initializes in-app pay and starts one
 * purchase. Each listener prints its callbacks, and the init, material and pay listeners also set
 * an AtomicBoolean that waitFor polls while running the main looper. The pay server's host is
 * written into the meta-data before initSDK runs.
 */
package com.bribelio.proj_android_bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.network.response.entity.MaterialBean;
import com.talvirio.sdk.TestMetaData;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.payserver.PayServerStandIn;

/**
 * The pay start: does Unity's part (sets UnityPlayer.currentActivity and calls PaySDKBridge as a
 * game would) with the pay server and Google Play Billing stand-ins, printing every callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PaySdkExample {

    @Test
    public void run() throws Exception {
        // The server answers from pay.json; start() returns the host that is later written under
        // PaySdk.META_PAY_SERVER_HOST.
        PayServerStandIn payServer = new PayServerStandIn("stubs/data/pay-server/pay.json");
        String host = payServer.start();
        // store.json is read whole as text and handed to BillingClient.setStoreProducts, which
        // gives the billing client the products it can report.
        BillingClient.setStoreProducts(new String(Files.readAllBytes(Paths.get("stubs/data/pay-server/store.json"))));
        // setup() takes the activity through create, start and resume, so the bridge finds a live
        // activity in UnityPlayer.currentActivity as it would in a running game.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        PaySDKBridge bridge = PaySDKBridge.getInstance();
        bridge.setSandboxMode(true);
        bridge.setDebug(true);
        // Set by both onDownloadFailed and onDownloadSuccess, so waitFor(materialsDone) returns on
        // either outcome; start and progress callbacks only print.
        AtomicBoolean materialsDone = new AtomicBoolean();
        bridge.addMaterialDownloadListener(new MaterialDownloadListener() {
            @Override
            public void onDownloadFailed(int code, String message) {
                System.out.println("MaterialDownloadListener.onDownloadFailed " + code + " " + message);
                materialsDone.set(true);
            }

            @Override
            public void onDownloadStart(int totalCount, int currentCount) {
                System.out.println("MaterialDownloadListener.onDownloadStart " + totalCount + " " + currentCount);
            }

            @Override
            public void onDownloadSuccess() {
                System.out.println("MaterialDownloadListener.onDownloadSuccess");
                materialsDone.set(true);
            }

            @Override
            public void onProgress(int totalCount, int currentCount, int progress) {
                System.out.println("MaterialDownloadListener.onProgress " + totalCount + " " + currentCount + " " + progress);
            }
        });
        // The host app names the pay server in its manifest meta-data: here the stand-in's host.
        TestMetaData.set(PaySdk.META_PAY_SERVER_HOST, host);
        // Like materialsDone, set on success and failure alike: the example prints the outcome
        // instead of stopping on a failed init.
        AtomicBoolean initDone = new AtomicBoolean();
        bridge.initSDK("demo-app-key", "demo-app", new InitListener() {
            @Override
            public void onInitSuccess() {
                System.out.println("InitListener.onInitSuccess");
                initDone.set(true);
            }

            @Override
            public void onInitFailed(int errorCode, String errorMessage) {
                System.out.println("InitListener.onInitFailed " + errorCode + " " + errorMessage);
                initDone.set(true);
            }
        });
        // Each waitFor gives up after 10 seconds without an error, so later calls can still run if
        // init never reported back.
        waitFor(initDone);

        waitFor(materialsDone);
        // Prints null instead of a path when getCachedMaterial finds nothing for that key and
        // index.
        MaterialBean icon = bridge.getCachedMaterial("gems_small", 0);
        System.out.println("getCachedMaterial(gems_small, 0): " + (icon == null ? null : icon.getCachedPath()));
        System.out.println("getPlacementInfos(shop): " + bridge.getPlacementInfos("shop"));

        ProductLimitListener limitListener = new ProductLimitListener() {
            @Override
            public void onTimeLeft(long left) {
                System.out.println("ProductLimitListener.onTimeLeft " + left);
            }

            @Override
            public void onError(int code, String message) {
                System.out.println("ProductLimitListener.onError " + code + " " + message);
            }
        };
        // Called once before initIAP and again after it with the same listener, so both calls'
        // callbacks print alike.
        bridge.monitorProductLimitStatus("starter_pack", limitListener);

        AtomicBoolean payDone = new AtomicBoolean();
        PayResultListener payResultListener = new PayResultListener() {
            @Override
            public void onPaySuccess(String payResultJson) {
                System.out.println("PayResultListener.onPaySuccess " + payResultJson);
                payDone.set(true);
            }

            @Override
            public void onPayFailed(String placementId, String developerExtra, int errorCode, String message) {
                System.out.println("PayResultListener.onPayFailed " + placementId + " " + developerExtra + " " + errorCode + " " + message);
                payDone.set(true);
            }
        };
        // The same payResultListener is later passed to startPay; idle() runs the tasks already
        // posted to the main looper before isInit and getPlacementInfo are read.
        bridge.initIAP(payResultListener);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("isInit: " + bridge.isInit());
        System.out.println("getPlacementInfo(gems_big): " + bridge.getPlacementInfo("gems_big"));

        bridge.monitorProductLimitStatus("starter_pack", limitListener);
        // idleFor moves the main looper's clock ahead 3 seconds and runs tasks scheduled within
        // that span, not only those ready now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // payDone is set by either pay callback, so the server is stopped only after a pay result
        // or after waitFor's 10-second limit.
        bridge.startPay("gems_small", "player-1", "token-1", "level-3-shop", payResultListener);
        waitFor(payDone);
        payServer.stop();
    }

    /**
     * Polls against a deadline 10 seconds from the call. Each round runs the main looper's ready
     * tasks on this thread, where the SDK's posted callbacks execute, then sleeps 10 ms. It
     * returns quietly on timeout, so a caller cannot tell a result from a timeout except through
     * done.
     */
    private static void waitFor(AtomicBoolean done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
