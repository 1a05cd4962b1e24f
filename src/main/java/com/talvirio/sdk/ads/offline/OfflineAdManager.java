/*
 * Fetches and shows offline ads. A placement is queued with enqueue or requestOfflineAd, and
 * requestNext sends a GET for the head of the queue. The requesting flag keeps only one call in
 * flight. Each OkHttp callback ends in requestDone, which clears the flag and starts the next
 * queued task, so the queue drains in order. A good answer's markup is written to a per-placement
 * file in the cache directory. hasOfflineAd checks for that file and showOfflineAd loads it into a
 * new NoxWebView. The queue and the flag are guarded by the instance monitor.
 */
package com.talvirio.sdk.ads.offline;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.logging.AdLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Offline ads: the SDK's own fallback ads, requested per placement. A queued request asks the ad
 * server for the placement's offline page and keeps it in the app's cache, so it shows without a
 * network; a banner shows it in a NoxWebView.
 */
public class OfflineAdManager {
    private static OfflineAdManager instance;

    public enum OfflineAdType {
        BANNER, NATIVE, INTERSTITIAL, REWARD
    }

    /**
     * Holds one placement's request parameters, as queued by enqueue or registered by
     * addOfflineTask.
     */
    private static class OfflineTask {
        final OfflineAdType type;
        final AdSize adSize;
        final String placementId;

        OfflineTask(OfflineAdType type, AdSize adSize, String placementId) {
            this.type = type;
            this.adSize = adSize;
            this.placementId = placementId;
        }
    }

    /**
     * Filled by addOfflineTask, one entry per call, so the same placement can be registered more
     * than once.
     */
    private final List<OfflineTask> offlineTasks = new ArrayList<>();
    /**
     * First in, first out: requestNext always takes the entry at index 0.
     */
    private final List<OfflineTask> requestQueue = new ArrayList<>();
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * True from the moment a call is sent until requestDone runs. requestNext sends nothing while
     * it is set.
     */
    private boolean requesting = false;

    public static synchronized OfflineAdManager getInstance() {
        if (instance == null) {
            instance = new OfflineAdManager();
        }
        return instance;
    }

    /**
     * Registers the placement as one that may fall back to an offline ad.
     */
    public synchronized void addOfflineTask(OfflineAdType type, AdSize adSize, String placementId) {
        offlineTasks.add(new OfflineTask(type, adSize, placementId));
    }

    /**
     * Queues a request for an offline ad of the placement.
     */
    public synchronized void enqueue(OfflineAdType type, AdSize adSize, String placementId) {
        requestQueue.add(new OfflineTask(type, adSize, placementId));
        requestNext();
    }

    /**
     * Asks the ad server for the first queued placement's offline page, one request at a time.
     */
    private synchronized void requestNext() {
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
        // Without a registered main context, the queue is left as it is. A later enqueue or
        // requestDone tries again.
        if (requesting || requestQueue.isEmpty() || mainContext == null) {
            return;
        }
        final Context context = mainContext.getContext();
        HttpUrl url = CrazyCacheConfigManager.getInstance().getAdServerUrl(context, "/offline");
        final OfflineTask task = requestQueue.remove(0);
        if (url == null) {
            return;
        }
        // Set before the asynchronous call starts, so an enqueue arriving in the meantime only
        // adds to the queue and returns at the check above.
        requesting = true;
        url = url.newBuilder()
                .addQueryParameter("pid", task.placementId)
                .addQueryParameter("type", task.type.name())
                .addQueryParameter("appKey", mainContext.getAppInfo().getAppKey())
                .build();
        // Runs asynchronously. Both callbacks run on an OkHttp thread, outside this method's lock,
        // and take the lock again through requestDone.
        httpClient.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AdLogger.log("offline ad request failed pid:" + task.placementId + "," + e.getMessage());
                requestDone();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into a string before the response is closed. A missing
                // body becomes "", which fails to parse and is logged below.
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                try {
                    JsonObject result = JsonParser.parseString(body).getAsJsonObject();
                    // Expects {"code":0,"data":{"markup":"..."}}. Any other code, or no data, is
                    // logged and leaves an earlier stored page as it was.
                    if (result.has("code") && result.get("code").getAsInt() == 0 && result.has("data")) {
                        String markup = result.getAsJsonObject("data").get("markup").getAsString();
                        // Replaces any earlier page of the placement with the markup encoded as
                        // UTF-8. A missing markup field throws a NullPointerException, which the
                        // catch below logs.
                        try (FileOutputStream out = new FileOutputStream(getOfflineFile(context, task.placementId))) {
                            out.write(markup.getBytes(StandardCharsets.UTF_8));
                        }
                    } else {
                        AdLogger.log("no offline ad for pid:" + task.placementId);
                    }
                } catch (RuntimeException | IOException e) {
                    AdLogger.log("offline ad unreadable pid:" + task.placementId + "," + e.getMessage());
                }
                // Reached after success, refusal and parse errors alike, so one bad answer never
                // stalls the rest of the queue.
                requestDone();
            }
        });
    }

    private synchronized void requestDone() {
        requesting = false;
        requestNext();
    }

    File getOfflineFile(Context context, String placementId) {
        // For placement "p1" this is <cacheDir>/telnono_offline_p1.html. Android may clear the
        // cache directory, and then hasOfflineAd turns false again.
        return new File(context.getCacheDir(), "telnono_offline_" + placementId + ".html");
    }

    public boolean hasOfflineAd(String placementId) {
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
        // Checks only that the file exists. An empty page, stored from an empty markup string,
        // still counts as an offline ad.
        return mainContext != null && getOfflineFile(mainContext.getContext(), placementId).exists();
    }

    /**
     * Shows the placement's offline page in the banner view: its first load is the impression, a
     * link it opens is the click (opened in the browser).
     */
    public void showOfflineAd(String placementId, ViewGroup bannerView, OnBannerShowListener listener) {
        // Each call creates a new web view; earlier ones are not reused.
        NoxWebView webView = new NoxWebView(bannerView.getContext());
        webView.showInBanner(bannerView, listener);
        webView.loadOffline(bannerView.getContext(), placementId);
    }

    /**
     * Same as enqueue: queues the request and starts it if nothing is in flight.
     */
    public void requestOfflineAd(OfflineAdType type, AdSize adSize, String placementId) {
        enqueue(type, adSize, placementId);
    }
}
