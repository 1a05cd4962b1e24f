/*
 * Fetches one placement's bid from the ad server over HTTP and reports it to a listener on the
 * main thread. request builds the bid URL from the configured ad server and the main context's app
 * key, enqueues it on the shared client, and the OkHttp callback parses the JSON reply. Success
 * and each failure it reports are posted through mainHandler, so the listener does not run on the
 * network thread. notifyFailed is the one failure path, and every caller passes it a null
 * response.
 */
package com.talvirio.sdk.loader;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.data.json.JsonUtils;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the ad server for a placement's bid. The answer comes on the main thread: onSuccess with
 * the winning bid, or onFailed (with a null response when none came back).
 */
public class BidRequester {
    /**
     * Created lazily by getInstance under the class lock, so all callers share one HTTP client and
     * one handler.
     */
    private static BidRequester instance;

    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Bound to the main looper, so listener calls posted here run on the UI thread whichever
     * thread OkHttp calls back on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized BidRequester getInstance() {
        if (instance == null) {
            instance = new BidRequester();
        }
        return instance;
    }

    /**
     * @param type the placement's ad type (1 banner, 3 interstitial...)
     */
    public void request(int type, String branch, final String placementId, AdSize adSize,
                        final OnBidResponseListener listener) {
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
        // A missing main context and a missing server URL both give null here, which ends the
        // request with code -1 before any network call.
        HttpUrl url = mainContext == null ? null
                : CrazyCacheConfigManager.getInstance().getAdServerUrl(mainContext.getContext(), "/bid");
        if (url == null) {
            notifyFailed(listener, null, -1, "no ad server");
            return;
        }
        // Example query: pid=p1, type=3, appKey=k and, for a 320x50 size, size=320x50.
        HttpUrl.Builder builder = url.newBuilder()
                .addQueryParameter("pid", placementId)
                .addQueryParameter("type", String.valueOf(type))
                .addQueryParameter("appKey", mainContext.getAppInfo().getAppKey());
        // A null or empty size is left off the query.
        if (adSize != null && !adSize.isEmpty()) {
            builder.addQueryParameter("size", adSize.getWidth() + "x" + adSize.getHeight());
        }
        // enqueue returns at once; the two callbacks below run on OkHttp's worker thread.
        httpClient.newCall(new Request.Builder().url(builder.build()).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailed(listener, null, -1, "bid request failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the response is closed. A missing body becomes
                // an empty string, which cannot be read as an object and so lands in the catch
                // below.
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                try {
                    JsonObject result = JsonParser.parseString(body).getAsJsonObject();
                    // A reply without code counts as -1. For example, {"code":0,"data":{...}} goes
                    // on to success, {"code":5,"msg":"x"} reports onFailed(null, 5, "x"), and code
                    // 0 without data reports "no bid".
                    int code = result.has("code") ? result.get("code").getAsInt() : -1;
                    if (code != 0 || !result.has("data")) {
                        notifyFailed(listener, null, code, result.has("msg") ? result.get("msg").getAsString() : "no bid");
                        return;
                    }
                    // The data object is mapped to the bid entity here, off the main thread, so
                    // only the finished entity crosses to the handler.
                    final SDKBidResponseEntity bid = JsonUtils.fromJson(result.getAsJsonObject("data"), SDKBidResponseEntity.class);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(bid);
                        }
                    });
                } catch (RuntimeException e) {
                    // Catches JSON syntax errors, bodies that are not objects and wrongly typed
                    // fields such as a non-numeric code, and reports each of them with code -1.
                    notifyFailed(listener, null, -1, "bid unreadable: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Wraps the listener call in a post to the main thread, so failures found on the calling
     * thread and on the network thread reach the listener the same way.
     */
    private void notifyFailed(final OnBidResponseListener listener, final SDKBidResponseEntity response,
                              final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(response, code, message);
            }
        });
    }
}
