package com.talvirio.sdk.entity;

import java.util.List;

/**
 * One placement's config as the ad server sends it. adType: 1 video, 2 native, 3 rewarded video,
 * 4 banner, 5 interstitial, 6 app open, 7 audio, 9 rewarded interstitial. frequency is the capping
 * "shows/minutes", e.g. "3/10". branch names the third-party mediation network the placement is
 * served through and adVersion the placement's config version.
 */
public class PlacementEntity {
    private String placementId;
    private Integer adType;
    private String frequency;
    private Integer state;
    private String bidRequestId;
    private String configSessionId;
    private int bannerRefreshFrequency;
    private String branch;
    private String adVersion;
    private List<AdUnitEntity> adNetWorkUnits;
    private MediationConfig telnonoMediationConfig;

    /**
     * The SDK's own mediation settings: the request pools whose ad units are asked first.
     */
    public static class MediationConfig {
        private RequestPool highRequestPool;

        public RequestPool getHighRequestPool() {
            return highRequestPool;
        }
    }

    public static class RequestPool {
        private List<AdUnitEntity> adRequestSettings;

        public List<AdUnitEntity> getAdRequestSettings() {
            return adRequestSettings;
        }
    }

    public String getPlacementId() {
        return placementId;
    }

    public Integer getAdType() {
        return adType;
    }

    public String getFrequency() {
        return frequency;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getBidRequestId() {
        return bidRequestId;
    }

    public void setBidRequestId(String bidRequestId) {
        this.bidRequestId = bidRequestId;
    }

    public String getConfigSessionId() {
        return configSessionId;
    }

    public void setConfigSessionId(String configSessionId) {
        this.configSessionId = configSessionId;
    }

    public int getBannerRefreshFrequency() {
        return bannerRefreshFrequency;
    }

    public String getBranch() {
        return branch;
    }

    public String getAdVersion() {
        return adVersion;
    }

    public List<AdUnitEntity> getAdNetWorkUnits() {
        return adNetWorkUnits;
    }

    public MediationConfig getTelnonoMediationConfig() {
        return telnonoMediationConfig;
    }
}
