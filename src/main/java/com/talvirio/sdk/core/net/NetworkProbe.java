package com.talvirio.sdk.core.net;

import android.text.TextUtils;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.utils.MetaDataReader;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Answers the HTTP status of a GET to a URL, -1 when it can't be reached. Blocking: call it off
 * the main thread. Where the app's manifest meta-data names a probe host, the URL's host is
 * replaced by it.
 */
public class NetworkProbe {
    public static final String META_PROBE_HOST = "com.talvirio.sdk.PROBE_HOST";

    private static NetworkProbe instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    public static synchronized NetworkProbe getInstance() {
        if (instance == null) {
            instance = new NetworkProbe();
        }
        return instance;
    }

    public int getResponseCode(String url) {
        HttpUrl target = HttpUrl.parse(url);
        if (target == null) {
            return -1;
        }
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext(ContextProxy.MAIN_CONTEXT);
        String probeHost = mainContext == null ? null : MetaDataReader.getMetaData(mainContext.getContext(), META_PROBE_HOST);
        HttpUrl hostUrl = TextUtils.isEmpty(probeHost) ? null : HttpUrl.parse("http://" + probeHost);
        if (hostUrl != null) {
            target = target.newBuilder().scheme("http").host(hostUrl.host()).port(hostUrl.port()).build();
        }
        try (Response response = client.newCall(new Request.Builder().url(target).get().build()).execute()) {
            return response.code();
        } catch (Exception e) {
            return -1;
        }
    }
}
