/*
 * loadPromoAds checks init and the placement id, then builds the request URL from the configured
 * ad server with pid, appKey and token. On a code-0 reply it stores the parsed ad in the static
 * promoAds map, then posts success and starts downloadSource on the main thread. Every listener
 * call goes through mainHandler, while OkHttp callbacks run on its dispatcher threads, so promoAds
 * is read and written under its own lock. hasAvailableAd and getPromoAd read that map, and adClick
 * and adImpression fire tracking GETs whose failures are only logged.
 */
package com.talvirio.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.cache.VideoCacheManager;
import com.talvirio.sdk.ads.entity.PromoAd;
import com.talvirio.sdk.ads.promo.listener.OnPromoAdsLoadListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.data.json.JsonUtils;
import com.talvirio.sdk.log.ErrorLogUtil;
import com.talvirio.sdk.utils.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Promo ads: one ad per placement from the ad server ("/promo/ad"), whose source file is then
 * downloaded into the app's cache. Click and impression send the ad's tracking requests.
 * Listeners are called on the main thread.
 */
public class PromoAds {
    private static final String TAG = "PromoAds";
    /**
     * Subfolder of the app cache directory that holds one file per placement, named by its
     * placement id.
     */
    private static final String CACHE_DIR = "promo_ads";

    /**
     * Last loaded ad per placement id; a new load replaces the earlier entry. It is written from
     * OkHttp threads and read from callers, so every access locks the map itself.
     */
    private static final Map<String, PromoAd> promoAds = new HashMap<>();
    /**
     * One shared client serves the ad, source and tracking requests, so they share its connection
     * pool and its 10 s connect and 30 s read timeouts.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Asks the ad server for the placement's promo ad: load success or failure, then, once its
     * source file is in the cache, cached.
     */
    public static void loadPromoAds(final String placementId, final OnPromoAdsLoadListener listener) {
        // Telnono.init registers a MainContext under this key; a null here means init has not run.
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
        if (mainContext == null || !mainContext.isInit()) {
            // Even this early failure is posted rather than called inline, so the listener runs on
            // the main thread.
            notifyFailed(listener, -1, "not init");
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            notifyFailed(listener, -1, "Params error!PlacementId can not be null!");
            return;
        }
        final Context context = mainContext.getContext();
        HttpUrl url = CrazyCacheConfigManager.getInstance().getAdServerUrl(context, "/promo/ad");
        // Without a usable ad server URL the load ends with code -1.
        if (url == null) {
            ErrorLogUtil.log("no ad server host in the manifest meta-data");
            notifyFailed(listener, -1, "no ad server host");
            return;
        }
        // HttpUrl percent-encodes each value. The token travels in the query string of a GET.
        url = url.newBuilder()
                .addQueryParameter("pid", placementId)
                .addQueryParameter("appKey", mainContext.getAppInfo().getAppKey())
                .addQueryParameter("token", mainContext.getAppInfo().getToken())
                .build();
        LogUtil.log(TAG, "loadPromoAds " + placementId);
        httpClient.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ErrorLogUtil.log("promo ad request failed: " + e.getMessage());
                notifyFailed(listener, -1, "promo ad request failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked here; only the reply's code field decides
                // success.
                String body = response.body() == null ? "" : response.body().string();
                // Closed right after reading, since the whole body is already in the string.
                response.close();
                PromoAd promoAd;
                try {
                    JsonObject result = JsonParser.parseString(body).getAsJsonObject();
                    // A missing code reads as -1 and a missing msg falls back to the raw body, so
                    // such a reply still fails with a message.
                    int code = result.has("code") ? result.get("code").getAsInt() : -1;
                    String msg = result.has("msg") ? result.get("msg").getAsString() : body;
                    // Success needs code 0 and an object-valued data field. For example,
                    // {"code":3,"msg":"no fill"} reports (3, "no fill"), and
                    // {"code":0,"data":null} reports code 0 with the raw body.
                    if (code != 0 || !result.has("data") || !result.get("data").isJsonObject()) {
                        notifyFailed(listener, code, msg);
                        return;
                    }
                    promoAd = JsonUtils.fromJson(result.get("data"), PromoAd.class);
                } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
                    promoAd = null;
                }
                // A null here, from the catch or from fromJson, ends the load with code -1.
                if (promoAd == null) {
                    notifyFailed(listener, -1, "promo ad unreadable");
                    return;
                }
                // The ad is marked loaded before it is stored, so hasAvailableAd turns true as
                // soon as the map holds it, before its source file is cached.
                promoAd.setLoadSuccess(true);
                synchronized (promoAds) {
                    promoAds.put(placementId, promoAd);
                }
                // Effectively final copy for the runnable, since promoAd is assigned in several
                // branches.
                final PromoAd loadedAd = promoAd;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success is reported before the download starts. A failed download is
                        // only logged, so a listener may never hear onPromoAdsCached.
                        listener.onPromoAdsLoadSuccess();
                        downloadSource(context, placementId, loadedAd, listener);
                    }
                });
            }
        });
    }

    public static boolean hasAvailableAd(String placementId) {
        PromoAd promoAd = getPromoAd(placementId);
        // True once the ad data has loaded; it does not require the source file to be cached.
        return promoAd != null && promoAd.isLoadSuccess();
    }

    public static PromoAd getPromoAd(String placementId) {
        synchronized (promoAds) {
            return promoAds.get(placementId);
        }
    }

    public static void adClick(Activity activity, PromoAd promoAd) {
        // The activity is not used; only the click link is requested.
        sendTrack(promoAd.getClickTrackLink());
    }

    public static void adImpression(Activity activity, PromoAd promoAd) {
        // The main impression link is sent first, then each extra link. sendTrack skips null or
        // empty links.
        sendTrack(promoAd.getImpressionTrackLink());
        if (promoAd.getImpressionTracks() != null) {
            for (String track : promoAd.getImpressionTracks()) {
                sendTrack(track);
            }
        }
    }

    /**
     * Downloads the ad's source file to the cache ("promo_ads/" + placementId), through a
     * temporary file so a half-written file is never reported as cached.
     */
    private static void downloadSource(Context context, String placementId, final PromoAd promoAd,
                                       final OnPromoAdsLoadListener listener) {
        // An empty or unparseable source URL is logged, and the listener hears nothing more.
        HttpUrl url = TextUtils.isEmpty(promoAd.getAdSourceUrl()) ? null : HttpUrl.parse(promoAd.getAdSourceUrl());
        if (url == null) {
            ErrorLogUtil.log("promo ad of " + placementId + " has no source url");
            return;
        }
        final File dir = new File(context.getCacheDir(), CACHE_DIR);
        // The placement id becomes the file name, so each placement maps to one fixed path.
        final File sourceFile = new File(dir, placementId);
        httpClient.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ErrorLogUtil.log("promo source download failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Non-2xx replies are logged without notifying the listener.
                    if (!response.isSuccessful() || response.body() == null) {
                        ErrorLogUtil.log("promo source download failed: code " + response.code());
                        return;
                    }
                    // The path and the cached flag are set only after saveBody returns. If it
                    // throws, cacheSuccess stays as it was and no callback runs.
                    VideoCacheManager.saveBody(response, sourceFile);
                    promoAd.setAdSourceCachePath(sourceFile.getAbsolutePath());
                    promoAd.setCacheSuccess(true);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPromoAdsCached();
                        }
                    });
                } catch (IOException e) {
                    ErrorLogUtil.log("promo source download failed: " + e.getMessage());
                } finally {
                    // Closes the response on every path, the early return included.
                    response.close();
                }
            }
        });
    }

    private static void sendTrack(final String link) {
        // Empty or malformed links are ignored without any log.
        HttpUrl url = TextUtils.isEmpty(link) ? null : HttpUrl.parse(link);
        if (url == null) {
            return;
        }
        httpClient.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ErrorLogUtil.log("promo track failed: " + link + " " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The reply content is ignored; closing it frees the connection for reuse.
                response.close();
                LogUtil.log(TAG, "promo track sent: " + link);
            }
        });
    }

    /**
     * Posted to the main looper so that failure callbacks run on the main thread, like the success
     * ones.
     */
    private static void notifyFailed(final OnPromoAdsLoadListener listener, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPromoAdsLoadFailed(code, message);
            }
        });
    }
}
