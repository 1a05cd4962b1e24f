package com.talvirio.sdk.rcconfig;

import android.text.TextUtils;

import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.utils.log.LogUtil;

/**
 * Front of the third-party mediation branch (ThirdSpecialMediationManagerHelper is the worker):
 * each fetch starts the worker's load on the placement's network branch from its stored config and
 * reports the start to the listener; the loaded ad is then cached by the worker.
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

    /**
     * The placement's network branch, or null (reported to the listener) when its config has none.
     */
    private String getStartBranch(String placementId, OnAdCacheStartListener listener) {
        String branch = CrazyCacheConfigManager.getInstance().getBranch(placementId);
        if (TextUtils.isEmpty(branch)) {
            LogUtil.log(TAG, "no mediation branch, placementId:" + placementId);
            if (listener != null) {
                listener.startFailed(-1, "no mediation branch");
            }
            return null;
        }
        return branch;
    }

    private void reportStarted(OnAdCacheStartListener listener) {
        if (listener != null) {
            listener.startSuccess();
        }
    }

    public void fetchBannerByMediationBranch(AdSize adSize, String placementId, int nativeType, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "fetchBannerByMediationBranch placementId:" + placementId);
        String branch = getStartBranch(placementId, listener);
        if (branch != null) {
            ThirdSpecialMediationManagerHelper.getInstance().fetchBanner(placementId, branch, adSize, nativeType, listener);
            reportStarted(listener);
        }
    }

    public void fetchNativeByMediationBranch(int nativeType, AdSize adSize, String placementId, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "fetchNativeByMediationBranch placementId:" + placementId);
        String branch = getStartBranch(placementId, listener);
        if (branch != null) {
            ThirdSpecialMediationManagerHelper.getInstance().fetchNative(placementId, branch, adSize, nativeType, listener);
            reportStarted(listener);
        }
    }

    public void fetchInterstitialByMediationBranch(String placementId, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "fetchInterstitialByMediationBranch placementId:" + placementId);
        String branch = getStartBranch(placementId, listener);
        if (branch != null) {
            ThirdSpecialMediationManagerHelper.getInstance().fetchInterstitial(placementId, branch, listener);
            reportStarted(listener);
        }
    }

    public void fetchRewardedVideoByMediationBranch(String placementId, OnAdCacheStartListener listener) {
        LogUtil.log(TAG, "fetchRewardedVideoByMediationBranch placementId:" + placementId);
        String branch = getStartBranch(placementId, listener);
        if (branch != null) {
            ThirdSpecialMediationManagerHelper.getInstance().fetchRewardedVideo(placementId, branch, listener);
            reportStarted(listener);
        }
    }
}
