/*
 * Gson fills these private fields from the ad server's config. Only networkAppId and adUnitId have
 * setters, so every other field keeps the parsed value, or its zero default when the JSON lacks
 * it.
 */
package com.talvirio.sdk.entity;

/**
 * One ad source of a placement, as the ad server sends it: the network (adSource), the
 * network's ids and the unit's cpm.
 */
public class AdUnitEntity {
    /**
     * AdLoader.loadNative chooses an adapter by this value, and AdSource.getAdSourceFlag maps such
     * a name to a number, giving 0 for a name it does not list.
     */
    private String adSource;
    private String sourceId;
    private String networkAppId;
    private String adUnitId;
    /**
     * A float that reads 0 when the config gives no cpm.
     */
    private float cpm;
    private String apiKey;
    /**
     * These four numbers are read as sent; nothing in this class gives them units or checks their
     * range.
     */
    private int loopTime;
    private int totalLoopTime;
    private int concurrentNum;
    private int cachePoolFlag;
    /**
     * Reads false when the config omits it.
     */
    private boolean thirdBannerAutoRefreshSupport;

    public String getAdSource() {
        return adSource;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getNetworkAppId() {
        return networkAppId;
    }

    public void setNetworkAppId(String networkAppId) {
        this.networkAppId = networkAppId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public float getCpm() {
        return cpm;
    }

    public String getApiKey() {
        return apiKey;
    }

    public int getLoopTime() {
        return loopTime;
    }

    public int getTotalLoopTime() {
        return totalLoopTime;
    }

    public int getConcurrentNum() {
        return concurrentNum;
    }

    public int getCachePoolFlag() {
        return cachePoolFlag;
    }

    public boolean isThirdBannerAutoRefreshSupport() {
        return thirdBannerAutoRefreshSupport;
    }
}
