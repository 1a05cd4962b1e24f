package com.talvirio.sdk.fetch;

import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.utils.log.LogUtil;

/**
 * Starts the SDK's own loading of a placement once its config is in place. The loading itself
 * comes with the mediation path; until then each call only records the request in the log.
 */
public class AdLoadDispatcher {
    private static final String TAG = "AdLoadDispatcher";
    private static AdLoadDispatcher instance;

    public static synchronized AdLoadDispatcher getInstance() {
        if (instance == null) {
            instance = new AdLoadDispatcher();
        }
        return instance;
    }

    public void loadInterstitial(String placementId, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "loadInterstitial placementId:" + placementId);
    }

    public void loadAudio(AdSize adSize, String placementId, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "loadAudio placementId:" + placementId);
    }

    public void loadBanner(AdSize adSize, String placementId, int nativeType, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "loadBanner placementId:" + placementId);
    }

    public void loadNative(int nativeType, AdSize adSize, String placementId, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "loadNative placementId:" + placementId);
    }

    public void loadRewardedInterstitial(String placementId, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "loadRewardedInterstitial placementId:" + placementId);
    }

    public void loadRewardedVideo(String placementId, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "loadRewardedVideo placementId:" + placementId);
    }
}
