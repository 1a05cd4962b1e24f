package com.talvirio.sdk.rcconfig;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-placement remote flags. They arrive with the placement's config from the ad server (its
 * "rc" object); a placement without them reads every flag as off and keeps its own id.
 */
public class RCConfigManager {
    private static RCConfigManager instance;

    private final Map<String, Map<String, String>> configs = new HashMap<>();

    public static synchronized RCConfigManager getInstance() {
        if (instance == null) {
            instance = new RCConfigManager();
        }
        return instance;
    }

    public synchronized void putConfig(String placementId, Map<String, String> config) {
        configs.put(placementId, config);
    }

    private synchronized String getValue(String placementId, String key) {
        Map<String, String> config = configs.get(placementId);
        return config == null ? null : config.get(key);
    }

    private boolean isOn(String placementId, String key) {
        return "true".equals(getValue(placementId, key));
    }

    public boolean isDefaultAdmob(String placementId) {
        return isOn(placementId, "defaultAdmob");
    }

    public boolean isABTestThirdMediationBranch(String placementId) {
        return isOn(placementId, "abTestThirdMediationBranch");
    }

    public boolean isABTestTelnonoBranch(String placementId) {
        return isOn(placementId, "abTestTelnonoBranch");
    }

    /**
     * The id the server assigned to the placement, or the placement's own id.
     */
    public String getRealSSPPlacementId(String placementId) {
        String realPlacementId = getValue(placementId, "realSSPPlacementId");
        return TextUtils.isEmpty(realPlacementId) ? placementId : realPlacementId;
    }

    public boolean isNativeShowOnBannerPlacement(String placementId) {
        return isOn(placementId, "nativeShowOnBanner");
    }

    public boolean isFetchAll(String placementId) {
        return isOn(placementId, "fetchAll");
    }

    public boolean isSPConfgiCachePolicy(String placementId) {
        return isOn(placementId, "spConfigCachePolicy");
    }

    public boolean isAdExpireEnable(String placementId) {
        return isOn(placementId, "adExpireEnable");
    }

    /**
     * Not a per-placement flag: off, so a closed ad's bidding source reloads at once.
     */
    public boolean isBiddingLoadBeforeShow() {
        return false;
    }

    public boolean isUerLayerEnable(String placementId) {
        return isOn(placementId, "userLayerEnable");
    }

    public boolean isRequestOfflineAlways(String placementId) {
        return isOn(placementId, "requestOfflineAlways");
    }

    public boolean isLocalOfflineAdEnable(String placementId) {
        return isOn(placementId, "localOfflineAdEnable");
    }

    public String getLocalOfflinePid(String placementId) {
        return getValue(placementId, "localOfflinePid");
    }
}
