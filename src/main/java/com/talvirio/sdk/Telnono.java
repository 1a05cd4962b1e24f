package com.talvirio.sdk;

import android.app.Activity;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.common.context.AppInfo;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.setting.SdkConstants;
import com.talvirio.sdk.utils.log.LogUtil;

/**
 * The SDK's entry point for the host app: init and the SDK options.
 */
public class Telnono {
    private static Telnono instance;

    private TelnonoOptions telnonoOptions = new TelnonoOptions.Builder().build();

    public static synchronized Telnono getInstance() {
        if (instance == null) {
            instance = new Telnono();
        }
        return instance;
    }

    /**
     * Registers the main context with the app's credentials; fetches may start from now on.
     */
    public void init(Activity activity, String token, String appKey) {
        MainContext mainContext = new MainContext(activity, new AppInfo(token, appKey));
        mainContext.setInit(true);
        ContextProxy.registerNoxContext(ContextProxy.MAIN_CONTEXT, mainContext);
        LogUtil.log(SdkConstants.TAG, "init appKey:" + appKey);
    }

    public void setTelnonoOptions(TelnonoOptions telnonoOptions) {
        this.telnonoOptions = telnonoOptions;
    }

    public TelnonoOptions getTelnonoOptions() {
        return telnonoOptions;
    }
}
