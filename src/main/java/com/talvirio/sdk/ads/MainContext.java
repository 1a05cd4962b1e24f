package com.talvirio.sdk.ads;

import android.content.Context;

import com.talvirio.sdk.common.context.AppInfo;
import com.talvirio.sdk.common.context.BaseContext;

/**
 * The SDK's main context, registered by Telnono.init under "aiad_main_context". Fetches start
 * only once it reports itself initialised.
 */
public class MainContext extends BaseContext {
    private boolean isInit = false;
    private final Context applicationContext;

    public MainContext(Context context, AppInfo appInfo) {
        super(context, appInfo);
        applicationContext = context.getApplicationContext();
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
