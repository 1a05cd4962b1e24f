/*
 * Keeps placement configs and fetches them from the ad server. checkConfigUpdate builds the URL
 * with getAdServerUrl and sends an asynchronous GET. On the OkHttp thread, storeConfig parses the
 * answer, hands its "rc" flags to RCConfigManager and stores the placement through
 * putPlacementConfig. notifyResult then posts the outcome to the main thread. The two maps are
 * guarded by the instance monitor, and the lookups read only the in-memory configs. The network
 * paths need the main context registered in ContextProxy first; without it, checkConfigUpdate
 * reports failure.
 */
package com.talvirio.sdk.crazycache.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.data.json.JsonUtils;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.log.ErrorLogUtil;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.utils.KeyValueStoreProvider;
import com.talvirio.sdk.utils.MetaDataReader;
import com.talvirio.sdk.utils.log.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Per-placement store of the fetch requests and the placement configs, and the client of the ad
 * server's placement config. The server's host comes from the app's manifest meta-data
 * (AD_SERVER_HOST, or TEST_AD_SERVER_HOST while the test mode option is on).
 */
public class CrazyCacheConfigManager {
    private static final String TAG = "CrazyCacheConfig";
    public static final String META_AD_SERVER_HOST = "com.talvirio.sdk.AD_SERVER_HOST";
    public static final String META_TEST_AD_SERVER_HOST = "com.talvirio.sdk.TEST_AD_SERVER_HOST";
    private static CrazyCacheConfigManager instance;

    /**
     * One entry per placement id; a second put replaces the first.
     */
    private final Map<String, ConfigRequestTempEntity> requestTemps = new HashMap<>();
    /**
     * Latest config per placement, local or from the server, held in memory only.
     */
    private final Map<String, PlacementEntity> placementConfigs = new HashMap<>();
    /**
     * Used only by checkConfigUpdate; both connect and read time out after 10 seconds.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * Posts every ConfigUpdateCallback result to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized CrazyCacheConfigManager getInstance() {
        if (instance == null) {
            instance = new CrazyCacheConfigManager();
        }
        return instance;
    }

    public synchronized void putRequestTemp(String placementId, ConfigRequestTempEntity configRequestTempEntity) {
        requestTemps.put(placementId, configRequestTempEntity);
    }

    public synchronized ConfigRequestTempEntity getConfigRequest(String placementId) {
        return requestTemps.get(placementId);
    }

    /**
     * Stores the placement's config. A config from the server (isLocalConfig false) is also kept
     * in the key-value store as "rc_config_" + placementId, where the cache policy reads it, and
     * its frequency capping is saved.
     */
    public void putPlacementConfig(String placementId, PlacementEntity placementEntity, boolean isLocalConfig) {
        // Only the map update holds the lock, so the key-value write and capping save below do not
        // block the synchronized getters.
        synchronized (this) {
            placementConfigs.put(placementId, placementEntity);
        }
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
        // A local config, or one stored before the main context exists, stays in memory only.
        if (!isLocalConfig && mainContext != null && mainContext.getContext() != null) {
            KeyValueStoreProvider.getInstance(mainContext.getContext())
                    .putString("mmkv_200_config", "rc_config_" + placementId, JsonUtils.toJson(placementEntity));
            AdPlacementManager.getInstance().saveCappingData(mainContext.getContext(), placementEntity);
        }
    }

    public synchronized PlacementEntity getPlacementEntity(String placementId) {
        return placementConfigs.get(placementId);
    }

    /**
     * The placements whose config is stored.
     */
    public synchronized List<PlacementEntity> getPlacementEntities() {
        // Returns a copy, so callers can iterate while configs change. The order follows the
        // HashMap and is not fixed.
        return new ArrayList<>(placementConfigs.values());
    }

    public String getBranch(String placementId) {
        PlacementEntity placementEntity = getPlacementEntity(placementId);
        return placementEntity == null ? null : placementEntity.getBranch();
    }

    public String getAdVersion(String placementId) {
        PlacementEntity placementEntity = getPlacementEntity(placementId);
        return placementEntity == null ? null : placementEntity.getAdVersion();
    }

    /**
     * The placement's ad unit of the given network branch (its adSource starts with the branch).
     */
    public AdUnitEntity getAdUnitEntity(String placementId, String branch) {
        PlacementEntity placementEntity = getPlacementEntity(placementId);
        // An empty branch is rejected here because startsWith("") would match every unit.
        if (placementEntity == null || placementEntity.getAdNetWorkUnits() == null || TextUtils.isEmpty(branch)) {
            return null;
        }
        for (AdUnitEntity adUnitEntity : placementEntity.getAdNetWorkUnits()) {
            // The first unit in list order wins. Branch "net" matches both "net_2" and "network",
            // so whichever comes first is returned.
            if (adUnitEntity.getAdSource() != null && adUnitEntity.getAdSource().startsWith(branch)) {
                return adUnitEntity;
            }
        }
        return null;
    }

    /**
     * Asks the ad server for the placement's config and stores it; the callback runs on the main
     * thread.
     */
    public void checkConfigUpdate(final String placementId, final ConfigUpdateCallback callback) {
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
        // Fails without sending a request, but still through the main-thread post.
        if (mainContext == null || mainContext.getContext() == null) {
            notifyResult(callback, false);
            return;
        }
        HttpUrl url = getAdServerUrl(mainContext.getContext(), "/placement/config");
        if (url == null) {
            ErrorLogUtil.log("no ad server host in the manifest meta-data");
            notifyResult(callback, false);
            return;
        }
        url = url.newBuilder()
                .addQueryParameter("pid", placementId)
                .addQueryParameter("appKey", mainContext.getAppInfo().getAppKey())
                .addQueryParameter("token", mainContext.getAppInfo().getToken())
                .build();
        // Enqueued asynchronously. Both callbacks run on an OkHttp thread.
        httpClient.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ErrorLogUtil.log("placement config request failed: " + e.getMessage());
                notifyResult(callback, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked. An error page's body goes to storeConfig, which
                // accepts only code 0.
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                // Parsing and storing run on the OkHttp thread; only the callback is moved to the
                // main thread.
                notifyResult(callback, storeConfig(placementId, body));
            }
        });
    }

    /**
     * The ad server's URL for a path, from the host in the manifest meta-data (the test host in
     * test mode); null without a host.
     */
    public HttpUrl getAdServerUrl(Context context, String path) {
        // Read on every call, so switching test mode changes the host of the next request.
        boolean isTestMode = Telnono.getInstance().getTelnonoOptions().isTestMode();
        String host = MetaDataReader.getMetaData(context, isTestMode ? META_TEST_AD_SERVER_HOST : META_AD_SERVER_HOST);
        return TextUtils.isEmpty(host) ? null : HttpUrl.parse("http://" + host + path);
    }

    /**
     * Stores the placement and its remote flags from the server's answer
     * {"code":0,"msg":"...","data":{placement, "rc":{flags}}}; false when the server refused.
     */
    private boolean storeConfig(String placementId, String body) {
        try {
            JsonObject result = JsonParser.parseString(body).getAsJsonObject();
            // A missing code counts as -1, so the answer is refused.
            int code = result.has("code") ? result.get("code").getAsInt() : -1;
            if (code != 0 || !result.has("data") || !result.get("data").isJsonObject()) {
                ErrorLogUtil.log("placement config of " + placementId + " refused: "
                        + (result.has("msg") ? result.get("msg").getAsString() : body));
                return false;
            }
            JsonObject data = result.getAsJsonObject("data");
            // The whole data object, including "rc", is mapped onto PlacementEntity.
            PlacementEntity placementEntity = JsonUtils.fromJson(data, PlacementEntity.class);
            if (placementEntity == null) {
                return false;
            }
            // Every flag is read as a string. An object or array value throws before anything is
            // stored, and the catch below refuses the whole answer.
            if (data.has("rc") && data.get("rc").isJsonObject()) {
                Map<String, String> rcConfig = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("rc").entrySet()) {
                    rcConfig.put(entry.getKey(), entry.getValue().getAsString());
                }
                RCConfigManager.getInstance().putConfig(placementId, rcConfig);
            }
            // Passed as a server config, so it is also written to the key-value store and its
            // capping is saved.
            putPlacementConfig(placementId, placementEntity, false);
            LogUtil.log(TAG, "placement config stored: " + placementId);
            return true;
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            ErrorLogUtil.log("placement config of " + placementId + " unreadable: " + e.getMessage());
            return false;
        }
    }

    /**
     * The callback must not be null; it is always called on the main thread, even when the result
     * is already known on it.
     */
    private void notifyResult(final ConfigUpdateCallback callback, final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onUpdateSuccess();
                } else {
                    callback.onUpdateFailed();
                }
            }
        });
    }
}
