package com.talvirio.sdk.common.context;

/**
 * The app's credentials given to Telnono.init.
 */
public class AppInfo {
    private final String token;
    private final String appkey;

    public AppInfo(String token, String appkey) {
        this.token = token;
        this.appkey = appkey;
    }

    public String getToken() {
        return token;
    }

    public String getAppkey() {
        return appkey;
    }
}
