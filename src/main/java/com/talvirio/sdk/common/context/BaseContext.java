package com.talvirio.sdk.common.context;

import android.content.Context;

/**
 * A context the SDK registers with ContextProxy: the app's context and credentials.
 */
public class BaseContext {
    private final Context context;
    private final AppInfo appInfo;

    public BaseContext(Context context, AppInfo appInfo) {
        this.context = context;
        this.appInfo = appInfo;
    }

    public Context getContext() {
        return context;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }
}
