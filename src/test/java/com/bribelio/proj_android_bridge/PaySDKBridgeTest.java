/*
 * Robolectric tests that drive PaySDKBridge end to end. They cover initialization against a local
 * pay server, placement and price lookups, purchases through a billing test hook, recovery of lost
 * orders after a restart, material downloads and product time limits. Every listener turns its
 * callback into one string in events. Tests either read those strings at once or poll with
 * waitUntil, which pumps the main looper until an expected prefix shows up. setUp rebuilds the
 * process state before each test, and tests that need purchases call initSdkAndIap first so store
 * prices are already merged.
 */
package com.bribelio.proj_android_bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.TestBilling;
import com.ralrilor.app.googlepay.GooglePay;
import com.ralrilor.app.googlepay.NoxPay;
import com.ralrilor.app.googlepay.sql.dao.LoseOrder;
import com.ralrilor.app.googlepay.sql.manager.LoseOrderMgr;
import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.config.ConfigManager;
import com.ralrilor.app.paylibrary.material.MaterialDownloader;
import com.ralrilor.app.paylibrary.material.MaterialManager;
import com.ralrilor.app.paylibrary.network.response.entity.MaterialBean;
import com.ralrilor.app.paylibrary.timelimit.TimeLimitManager;
import com.sun.net.httpserver.HttpServer;
import com.talvirio.sdk.TestMetaData;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.payserver.PayServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PaySDKBridgeTest {
    /**
     * Copy-on-write, so waitFor can stream over the list without a ConcurrentModificationException
     * even if a callback appends from another thread at the same time.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private PayServerStandIn payServer;
    /**
     * Base URL returned by payServer.start(); setUp publishes it to the SDK as manifest meta-data.
     */
    private String host;
    private PaySDKBridge bridge;

    private final PayResultListener payListener = new PayResultListener() {
        @Override
        public void onPaySuccess(String payResultJson) {
            // The raw result JSON follows a fixed "paySuccess " prefix, so tests strip that prefix
            // and parse the rest.
            events.add("paySuccess " + payResultJson);
        }

        @Override
        public void onPayFailed(String placementId, String developerExtra, int errorCode, String message) {
            // Fields are joined by spaces, for example "payFailed gems_small x -15 pay failed", so
            // assertions compare whole strings.
            events.add("payFailed " + placementId + " " + developerExtra + " " + errorCode + " " + message);
        }
    };

    private final ProductLimitListener limitListener = new ProductLimitListener() {
        @Override
        public void onTimeLeft(long left) {
            events.add("timeLeft " + left);
        }

        @Override
        public void onError(int code, String message) {
            events.add("limitError " + code + " " + message);
        }
    };

    /**
     * Order matters here. Statics are cleared first so no singleton survives from the previous
     * test. The server must be running before its host is written to meta-data. The billing
     * products come from store.json. UnityPlayer.currentActivity is given a live activity before
     * the bridge is created.
     */
    @Before
    public void setUp() throws Exception {
        restartApp();
        payServer = new PayServerStandIn("stubs/data/pay-server/pay.json");
        host = payServer.start();
        TestBilling.reset(new String(Files.readAllBytes(Paths.get("stubs/data/pay-server/store.json"))));
        TestMetaData.set(PaySdk.META_PAY_SERVER_HOST, host);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        bridge = PaySDKBridge.getInstance();
    }

    @After
    public void tearDown() {
        payServer.stop();
    }

    /** The SDK keeps its state in statics and singletons: a new app process starts without them. */
    private void restartApp() throws Exception {
        // Each name is a static field. Booleans go back to false and references to null, as in a
        // freshly started process.
        clear(PaySdk.class, "isInitialized", "isInitializing", "isIAPInit", "isPaying", "hasQueryGoods");
        clear(PaySDKBridge.class, "instance");
        clear(NoxPay.class, "instance");
        clear(GooglePay.class, "googlePay");
        clear(ConfigManager.class, "instance");
        clear(MaterialManager.class, "instance");
        clear(TimeLimitManager.class, "instance");
        // Clearing the DAO session makes the lost-order store open a new session on next use.
        clear(LoseOrderMgr.class, "daoSession");
    }

    /**
     * Works only on static fields, because null is passed as the receiver. A primitive boolean
     * gets false, since setting null on a primitive throws IllegalArgumentException; a field of
     * another primitive type would fail the same way.
     */
    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
    }

    private void init(String appId) throws Exception {
        // Clearing first makes events.get(0) in the tests this init's own outcome.
        events.clear();
        bridge.initSDK("demo-app-key", appId, new InitListener() {
            @Override
            public void onInitSuccess() {
                events.add("initSuccess");
            }

            @Override
            public void onInitFailed(int errorCode, String errorMessage) {
                events.add("initFailed " + errorCode + " " + errorMessage);
            }
        });
        // Blocks until either "initSuccess" or "initFailed ..." arrives, because both start with
        // "init".
        waitFor("init");
    }

    private void initSdkAndIap() throws Exception {
        init("demo-app");
        bridge.initIAP(payListener);
        // The formatted store price "$0.99" appearing in the placement info is the sign that IAP
        // init has merged store prices. Events are then cleared so each test sees only its own
        // callbacks.
        waitUntil(() -> bridge.getPlacementInfo("gems_small").contains("$0.99"));
        events.clear();
    }

    private String waitFor(String prefix) throws Exception {
        waitUntil(() -> events.stream().anyMatch(event -> event.startsWith(prefix)));
        // The get() cannot find an empty Optional here, because waitUntil returns only after a
        // matching event exists.
        return events.stream().filter(event -> event.startsWith(prefix)).findFirst().get();
    }

    /**
     * Polls for up to 10 seconds. Each round checks the deadline, runs the work posted to the main
     * looper, then sleeps 10 ms so background threads and the HTTP server can progress. A
     * condition already true returns without idling. On timeout the assertion message lists every
     * event seen.
     */
    private void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out, events: " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void initFailsOnServerErrorThenRetrySucceeds() throws Exception {
        // The sandbox and debug switches set through the bridge must be visible on PaySdk itself.
        bridge.setSandboxMode(true);
        bridge.setDebug(true);
        assertTrue(PaySdk.isSandbox() && PaySdk.isDebug());
        // An unknown app id is answered with code 20002. A second init in the same process is then
        // accepted, so a failed init does not block a retry.
        init("unknown-app");
        assertEquals("initFailed 20002 product code error", events.get(0));
        init("demo-app");
        assertEquals("initSuccess", events.get(0));
        // initSDK alone does not make the bridge report init; only initIAP does.
        assertFalse(bridge.isInit());
        bridge.initIAP(payListener);
        assertTrue(bridge.isInit());
    }

    @Test
    public void placementInfosOfGroupAndOne() throws Exception {
        // No initIAP here, so these values come from the server config alone: "starter_pack" shows
        // "4.99" formatted as "USD4.99", not a store price.
        init("demo-app");
        JSONArray shop = new JSONArray(bridge.getPlacementInfos("shop"));
        assertEquals(2, shop.length());
        assertEquals("gems_big", shop.getJSONObject(1).getString("placementId"));
        JSONObject starter = new JSONObject(bridge.getPlacementInfo("starter_pack"));
        assertEquals("com.demo.starter", starter.getString("productId"));
        assertEquals("4.99", starter.getString("productPrice"));
        assertEquals("USD4.99", starter.getString("productFormattedPrice"));
        assertTrue(starter.getBoolean("isCountDownEnable"));
        // An unknown placement yields the string "{}" from getPlacementInfo but null from
        // getPlacementInfoEntity.
        assertEquals("{}", bridge.getPlacementInfo("unknown"));
        assertEquals(1, bridge.getPlacementInfoEntities("offer").size());
        assertNull(bridge.getPlacementInfoEntity("unknown"));
    }

    @Test
    public void initIapTakesStorePrices() throws Exception {
        initSdkAndIap();
        JSONObject gemsBig = new JSONObject(bridge.getPlacementInfo("gems_big"));
        // After IAP init, gems_big carries the store's price 9.49, formatted price and name, while
        // originProductPrice stays at the configured 8.99.
        assertEquals("9.49", gemsBig.getString("productPrice"));
        assertEquals("$9.49", gemsBig.getString("productFormattedPrice"));
        assertEquals("1000 Gems (Demo)", gemsBig.getString("productName"));
        assertEquals(8.99, gemsBig.getDouble("originProductPrice"), 0);
        assertEquals("0.99", new JSONObject(bridge.getPlacementInfo("gems_small")).getString("productPrice"));
    }

    @Test
    public void paidPurchaseIsCheckedConsumedAndReported() throws Exception {
        initSdkAndIap();
        // With paid set, the billing hook completes the purchase. The bridge must then verify it,
        // consume it and report success.
        TestBilling.setPaid(true);
        bridge.startPay("gems_small", "player-1", "token-1", "extra-1", payListener);
        JSONObject result = new JSONObject(waitFor("paySuccess ").substring("paySuccess ".length()));
        assertEquals("gems_small", result.getString("placementId"));
        assertEquals("com.demo.gems100", result.getString("productId"));
        assertEquals("extra-1", result.getString("developerExtra"));
        assertTrue(result.getString("orderNum").startsWith("NP"));
        // An empty owned list shows the purchase was consumed, and an empty lost-order table shows
        // the saved order was removed once it finished.
        assertTrue(TestBilling.ownedPurchases().isEmpty());
        assertTrue(LoseOrderMgr.queryAllData().isEmpty());
    }

    @Test
    public void startPayGuards() throws Exception {
        // Called before any init: rejected at once with -1.
        bridge.startPay("gems_small", "player-1", "token-1", "x", payListener);
        assertEquals("payFailed gems_small x -1 SDK is not initialized,call \"initSdk\" first!", events.get(0));
        initSdkAndIap();
        bridge.startPay("unknown", "player-1", "token-1", "x", payListener);
        // The lookup is index 0 because initSdkAndIap cleared the events.
        assertEquals("payFailed unknown x -1 no product config", events.get(0));
        // A stored lost order for gems_big makes a new pay for that placement fail with -2.
        LoseOrderMgr.insertOrUpdate(new LoseOrder("gems_big", "player-1", "token-1", "{}", 0, "GPA.1", "NP-1", "{}", 1));
        bridge.startPay("gems_big", "player-1", "token-1", "x", payListener);
        assertEquals("payFailed gems_big x -2 Order is dealing", events.get(1));
        bridge.startPay("gems_small", "player-1", "token-1", "x", payListener);
        // Sent while the "x" pay is still in flight, so "y" is rejected with -1 at once. The "x"
        // pay later ends with -15, because no payment was made.
        bridge.startPay("gems_small", "player-1", "token-1", "y", payListener);
        assertEquals("payFailed gems_small y -1 paying now,can not call \"startPay\"", events.get(2));
        assertEquals("payFailed gems_small x -15 pay failed", waitFor("payFailed gems_small x"));
    }

    @Test
    public void refusedOrderFailsThePayAndTheNextPayIsAccepted() throws Exception {
        initSdkAndIap();
        // An empty player id makes the server refuse the order, which gives -2. The next pay then
        // gets past the paying-now guard and fails only with the unpaid -15, so the refusal left
        // no pay marked as running.
        bridge.startPay("gems_small", "", "token-1", "x", payListener);
        assertEquals("payFailed gems_small x -2 pay failed", waitFor("payFailed"));
        events.clear();
        bridge.startPay("gems_small", "player-1", "token-1", "y", payListener);
        assertEquals("payFailed gems_small y -15 pay failed", waitFor("payFailed"));
    }

    @Test
    public void orderSavedWithoutBodyFailsThePay() throws Exception {
        initSdkAndIap();
        // Port 0 asks the system for a free port. The handler answers code 0 with no order data.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = "{\"code\":0,\"msg\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // mHost is swapped after init, so only the order request of this pay reaches the local
        // server.
        Field host = PaySdk.class.getDeclaredField("mHost");
        host.setAccessible(true);
        host.set(null, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort());
        try {
            bridge.startPay("gems_small", "player-1", "token-1", "x", payListener);
            assertEquals("payFailed gems_small x -2 pay failed", waitFor("payFailed"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void lostOrderWithOwnedPurchaseIsCheckedAndConsumedAtStart() throws Exception {
        initSdkAndIap();
        // The app is gone before the purchase comes back: the order is made, the purchase owned.
        GooglePay.getInstance(null).releaseGooglePay();
        TestBilling.setPaid(true);
        bridge.startPay("gems_small", "player-1", "token-1", "extra-2", payListener);
        // An owned purchase shows the billing side kept it, with no success delivered.
        waitUntil(() -> !TestBilling.ownedPurchases().isEmpty());
        // Nothing is cleared from the lost-order store or the billing hook, so the restarted SDK
        // finds both the saved order and the owned purchase.
        restartApp();
        bridge = PaySDKBridge.getInstance();
        init("demo-app");
        bridge.initIAP(payListener);
        // The success is reported during initIAP, without a new startPay, and still carries the
        // original developerExtra "extra-2".
        JSONObject result = new JSONObject(waitFor("paySuccess ").substring("paySuccess ".length()));
        assertEquals("gems_small", result.getString("placementId"));
        assertEquals("extra-2", result.getString("developerExtra"));
        assertTrue(TestBilling.ownedPurchases().isEmpty());
        assertTrue(LoseOrderMgr.queryAllData().isEmpty());
    }

    @Test
    public void lostOrdersWithoutPurchaseAreDroppedAtStart() throws Exception {
        init("demo-app");
        // Neither saved order has a matching owned purchase, so initIAP must drop both rows.
        LoseOrderMgr.insertOrUpdate(new LoseOrder("gems_small", "player-1", "token-1", "", 0, "", "NP-done", "{}", 2));
        LoseOrderMgr.insertOrUpdate(new LoseOrder("gems_small", "player-1", "token-1", "{}", 0, "GPA.9", "NP-unknown", "{}", 4));
        bridge.initIAP(payListener);
        waitUntil(() -> LoseOrderMgr.queryAllData().isEmpty());
        // Only initSuccess is present: dropping an order reports neither success nor failure.
        assertEquals(List.of("initSuccess"), events);
    }

    @Test
    public void materialsDownloadAfterInit() throws Exception {
        // Registered before init, so downloads started by init are heard.
        bridge.addMaterialDownloadListener(new MaterialDownloadListener() {
            @Override
            public void onDownloadFailed(int code, String message) {
                events.add("downloadFailed " + code);
            }

            @Override
            public void onDownloadStart(int totalCount, int currentCount) {
                events.add("downloadStart " + totalCount + " " + currentCount);
            }

            @Override
            public void onDownloadSuccess() {
                events.add("downloadSuccess");
            }

            @Override
            public void onProgress(int totalCount, int currentCount, int progress) {
                events.add("progress " + totalCount + " " + currentCount + " " + progress);
            }
        });
        // A new install: no material cached yet.
        File[] cached = new File(MaterialDownloader.getMaterialCachePath(UnityPlayer.currentActivity, "any", 0)).getParentFile().listFiles();
        for (File file : cached == null ? new File[0] : cached) {
            file.delete();
        }
        init("demo-app");
        // indexOf returns -1 for a missing entry, so the last clause requires downloadSuccess to
        // be present and to come after the final progress event (3 of 3, 100).
        waitUntil(() -> events.contains("downloadStart 3 1") && events.contains("progress 3 3 100")
                && events.indexOf("downloadSuccess") > events.indexOf("progress 3 3 100"));
        MaterialBean icon = bridge.getCachedMaterial("gems_small", 0);
        // The cached icon of gems_small is the downloaded file, so its contents include the colour
        // text it was served with.
        assertTrue(new String(Files.readAllBytes(new File(icon.getCachedPath()).toPath())).contains("#2E7D32"));
        // gems_big has no material at index 0, so the lookup returns null.
        assertNull(bridge.getCachedMaterial("gems_big", 0));
    }

    @Test
    public void productLimitTicksAfterInitAndErrorsBefore() throws Exception {
        // Before init, monitoring fails at once with 20002 "not init".
        bridge.monitorProductLimitStatus("starter_pack", limitListener);
        assertEquals("limitError 20002 not init", events.get(0));
        initSdkAndIap();
        bridge.monitorProductLimitStatus("starter_pack", limitListener);
        // Robolectric's paused main looper runs the ticks due within 2 seconds: one right away and
        // one at each of 1 s and 2 s. That gives 3600000, 3599000 and 3598000 ms left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("timeLeft 3600000", "timeLeft 3599000", "timeLeft 3598000"), events);
    }
}
