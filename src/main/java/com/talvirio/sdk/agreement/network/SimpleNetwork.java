/*
 * Wraps OkHttp for GET requests with query parameters built from a Bundle, and for POST requests
 * sent as a form or as JSON. Each public Get or Post builds a Request and passes it to request(),
 * which runs it asynchronously on one shared client with 10-second timeouts. Every outcome,
 * including a rejected URL, reaches the callback on the main thread through a Handler.
 */
package com.talvirio.sdk.agreement.network;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SimpleNetwork {
    /**
     * Used for the connect, read and write timeouts and for callTimeout, which limits the whole
     * call, redirects included, to 10 seconds.
     */
    private static final int TIME_OUT_SEC = 10;

    /**
     * Created lazily by getInstance(); because the constructor is public, other instances can also
     * exist, each with its own client and handler.
     */
    private static SimpleNetwork instance;

    private Handler mainHandler;
    private OkHttpClient client;

    public SimpleNetwork() {
        init();
    }

    /**
     * Returns null for a non-http URL, which request() reports as a failure. Keys and values are
     * URI-encoded. For example, {a=1, b=x&y} gives url?a=1&b=x%26y, and a null value becomes "null".
     */
    private Request getGetRequestBody(String url, Bundle params) {
        if (!isNetworkUrl(url)) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();

        int index = 0;
        if (params != null) {
            // The first key gets "?" and each later key gets "&", whatever url already contains; a
            // null or empty bundle leaves url unchanged.
            for (String key : params.keySet()) {
                if (index == 0) {
                    stringBuilder.append("?");
                } else {
                    stringBuilder.append("&");
                }
                index++;

                stringBuilder.append(Uri.encode(key));
                stringBuilder.append("=");
                stringBuilder.append(Uri.encode(String.valueOf(params.get(key))));
            }
        }

        String getUrl = url + stringBuilder.toString();

        Request request = new Request.Builder()
                .url(getUrl)
                .get()
                .build();

        return request;
    }

    public static SimpleNetwork getInstance() {
        if (instance == null) {
            instance = new SimpleNetwork();
        }

        return instance;
    }

    private Request getPostRequestBodyByForm(String url, Bundle bundle) {
        if (!isNetworkUrl(url)) {
            return null;
        }

        FormBody.Builder builder = new FormBody.Builder();

        // Unlike the GET builder, this needs a non-null bundle, and each value is cast to String,
        // so a value of any other type throws ClassCastException.
        for (String key : bundle.keySet()) {
            builder.add(key, (String) bundle.get(key));
        }

        Request request = new Request.Builder()
                .post(builder.build())
                .url(url)
                .build();
        return request;
    }

    private Request getPostRequestBodyByJson(String url, String json) {
        if (!isNetworkUrl(url)) {
            return null;
        }

        // The body is sent as UTF-8 JSON and the json string is not checked here.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        Request request = new Request.Builder()
                .post(RequestBody.create(JSON, json))
                .url(url)
                .build();

        return request;
    }

    private void init() {
        //初始化OkHttpClient
        client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT_SEC, TimeUnit.SECONDS)
                .callTimeout(TIME_OUT_SEC, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT_SEC, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT_SEC, TimeUnit.SECONDS)
                .build();

        mainHandler = new Handler(Looper.getMainLooper());
    }

    private boolean isNetworkUrl(String url) {
        // Any URL that begins with "http" passes, which also covers "https"; a null or empty URL
        // fails.
        if (TextUtils.isEmpty(url) || (!url.startsWith("http") && !url.startsWith("https"))) {
            return false;
        } else {
            return true;
        }
    }

    private void request(final Request request, RequestCallback callback) {
        // A rejected URL is also reported asynchronously on the main thread, with a null request,
        // so callers get every outcome on the same thread.
        if (request == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailed(null, new IOException("invalid request url"));
                    }
                }
            });
            return;
        }

        Call call = client.newCall(request);
        // enqueue runs the call on OkHttp's worker threads; each branch below moves back to the
        // main thread through mainHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(request, e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read fully on the worker thread before posting, because string()
                    // blocks on I/O and then closes the body.
                    final String responseStr = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(response, responseStr);
                            }
                        }
                    });
                } else {
                    // A non-2xx response reports onFailed with a null exception, so callbacks must
                    // handle both arguments being null. Its body is not read, so it is closed here.
                    response.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailed(request, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a GET URL from params and sends it; the overload below sends no parameters.
     */
    public void Get(String url, Bundle params, RequestCallback callback) {
        Request request = getGetRequestBody(url, params);
        request(request, callback);
    }

    public void Get(String url, RequestCallback callback) {
        Get(url, null, callback);
    }

    public void Post(String url, Bundle params, RequestCallback callback) {
        Request request = getPostRequestBodyByForm(url, params);
        request(request, callback);
    }

    public void Post(String url, String json, RequestCallback callback) {
        Request request = getPostRequestBodyByJson(url, json);
        request(request, callback);
    }

    /**
     * Names the two POST body formats, matching the form and JSON overloads of Post.
     */
    public static class POST_TYPE {
        public static final String FORM = "Form";
        public static final String JSON = "Json";
    }
}
