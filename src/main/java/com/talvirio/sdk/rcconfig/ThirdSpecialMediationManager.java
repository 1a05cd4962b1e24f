package com.talvirio.sdk.rcconfig;

import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.utils.log.LogUtil;

/**
 * Front of the third-party mediation branch (ThirdSpecialMediationManagerHelper is the worker).
 * Until the worker is in the build each fetch only records the request in the log.
 */
public class ThirdSpecialMediationManager {
    private static final String TAG = "ThirdSpecialMediation";
    private static ThirdSpecialMediationManager instance;

    public static synchronized ThirdSpecialMediationManager getInstance() {
        if (instance == null) {
            instance = new ThirdSpecialMediationManager();
        }
        return instance;
    }

    /**
     * A placement is served by the third-party branch when its A/B test puts it there and not in
     * the SDK's own bucket.
     */
    public boolean isThirdSpecialMediationBranch(String placementId) {
        return RCConfigManager.getInstance().isABTestThirdMediationBranch(placementId)
                && !RCConfigManager.getInstance().isABTestTelnonoBranch(placementId);
    }

    public void fetchBannerByMediationBranch(AdSize adSize, String placementId, int nativeType, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "fetchBannerByMediationBranch placementId:" + placementId);
    }

    public void fetchNativeByMediationBranch(int nativeType, AdSize adSize, String placementId, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "fetchNativeByMediationBranch placementId:" + placementId);
    }

    public void fetchInterstitialByMediationBranch(String placementId, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "fetchInterstitialByMediationBranch placementId:" + placementId);
    }

    public void fetchRewardedVideoByMediationBranch(String placementId, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "fetchRewardedVideoByMediationBranch placementId:" + placementId);
    }
}
