package com.talvirio.sdk.entity;

import android.content.Context;

/**
 * The fields every request of the SDK carries: the app's credentials, the placement and the app's
 * package.
 */
public class SDKRequestEntity {
    private String appkey;
    private String placementId;
    private String token;
    private String packageName;

    public void initRequestEntity(Context context, String appkey, String placementId, String token) {
        this.appkey = appkey;
        this.placementId = placementId;
        this.token = token;
        this.packageName = context.getPackageName();
    }
}
