package com.talvirio.sdk.ads.openads;

/**
 * Knows whether a full-screen ad is on screen, so an app open ad does not show over it.
 */
public class AppOpenAdsManager {
    private static AppOpenAdsManager instance;
    private boolean isFullScreenAdShowing = false;

    public static synchronized AppOpenAdsManager getInstance() {
        if (instance == null) {
            instance = new AppOpenAdsManager();
        }
        return instance;
    }

    public void setFullScreenAdShowing(boolean fullScreenAdShowing) {
        isFullScreenAdShowing = fullScreenAdShowing;
    }
}
