package com.talvirio.sdk.internal.util;

import com.google.gson.Gson;
import com.talvirio.sdk.entity.SDKRequestEntity;

/**
 * The JSON body of an SDK request.
 */
public class RequestSerializer {
    private static final Gson GSON = new Gson();

    public static String serialize(SDKRequestEntity requestEntity) {
        return GSON.toJson(requestEntity);
    }
}
