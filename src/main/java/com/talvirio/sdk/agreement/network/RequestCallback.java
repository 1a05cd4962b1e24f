package com.talvirio.sdk.agreement.network;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Result of a {@link SimpleNetwork} call, always delivered on the main thread.
 */
public interface RequestCallback {
    void onSuccess(Response response, String body);

    void onFailed(Request request, IOException e);
}
