/*
 * Holds state that other SDK code reads through the main context: an init flag, the application
 * context, and per-placement banner and template-native show listeners. The init flag starts false
 * and changes only through setInit. Each listener map keeps at most one listener per placement,
 * and a new registration replaces the old one.
 */
package com.talvirio.sdk.ads;

import android.content.Context;

import com.talvirio.sdk.common.context.AppInfo;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's main context, registered by Telnono.init under "aiad_main_context". Fetches start
 * only once it reports itself initialised.
 */
public class MainContext extends BaseContext {
    /**
     * Stays false until setInit(true) is called; nothing in this class sets it back.
     */
    private boolean isInit = false;
    private final Context applicationContext;
    /**
     * These maps are keyed by placement id and are plain HashMaps with unsynchronized accessors,
     * unlike the singleton managers, whose methods are synchronized.
     */
    private final Map<String, OnBannerShowListener> bannerShowListeners = new HashMap<>();
    private final Map<String, OnNativeShowListener> templateNativeListeners = new HashMap<>();

    public MainContext(Context context, AppInfo appInfo) {
        super(context, appInfo);
        // The application context is kept instead of the passed one, so holding it for the SDK's
        // lifetime does not keep an Activity alive.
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

    public void registerBannerShowListener(String placementId, OnBannerShowListener onBannerShowListener) {
        bannerShowListeners.put(placementId, onBannerShowListener);
    }

    public OnBannerShowListener getBannerShowListener(String placementId) {
        return bannerShowListeners.get(placementId);
    }

    public void removeBannerShowListener(String placementId) {
        // Removing a placement that has no listener does nothing. After removal,
        // getBannerShowListener returns null until a new listener is registered.
        bannerShowListeners.remove(placementId);
    }

    public OnNativeShowListener getTemplateNativeListener(String placementId) {
        return templateNativeListeners.get(placementId);
    }

    public void removeTemplateNativeListener(String placementId) {
        templateNativeListeners.remove(placementId);
    }
}
