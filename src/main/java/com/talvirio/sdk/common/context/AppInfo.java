/*
 * Holds the token and app key. Both are sent as query parameters of the placement config request;
 * the offline request sends the key only.
 */
package com.talvirio.sdk.common.context;

/**
 * The app's credentials given to Telnono.init.
 */
public class AppInfo {
    private final String token;
    private final String appKey;

    public AppInfo(String token, String appKey) {
        this.token = token;
        this.appKey = appKey;
    }

    public String getToken() {
        return token;
    }

    public String getAppKey() {
        return appKey;
    }
}
