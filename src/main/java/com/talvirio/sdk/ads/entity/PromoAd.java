/*
 * Data for one promo ad. The server-supplied fields have only getters, so within this class only
 * the cache path and the load and cache flags can change after construction. Those three are
 * volatile, so a value written on one thread is visible to reads on another.
 */
package com.talvirio.sdk.ads.entity;

import java.util.List;

/**
 * A promo ad as the ad server sends it (name, package, source and tracking links), with where its
 * source file lies in the app's cache once downloaded.
 */
public class PromoAd {
    private String clickTrackLink;
    private String impressionTrackLink;
    /**
     * getImpressionTracks returns this list object itself, so changes a caller makes to it show up
     * in this ad.
     */
    private List<String> impressionTracks;
    private String adSourceUrl;
    private String adSourceType;
    private String adName;
    private String adPackageName;
    /**
     * Stays null until setAdSourceCachePath is called.
     */
    private volatile String adSourceCachePath;
    /**
     * Each flag starts false, and setting one does not touch the other.
     */
    private volatile boolean loadSuccess;
    private volatile boolean cacheSuccess;

    public String getClickTrackLink() {
        return clickTrackLink;
    }

    public String getImpressionTrackLink() {
        return impressionTrackLink;
    }

    public List<String> getImpressionTracks() {
        return impressionTracks;
    }

    public String getAdSourceUrl() {
        return adSourceUrl;
    }

    public String getAdSourceType() {
        return adSourceType;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdPackageName() {
        return adPackageName;
    }

    public String getAdSourceCachePath() {
        return adSourceCachePath;
    }

    public void setAdSourceCachePath(String adSourceCachePath) {
        this.adSourceCachePath = adSourceCachePath;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    public boolean isCacheSuccess() {
        return cacheSuccess;
    }

    public void setCacheSuccess(boolean cacheSuccess) {
        this.cacheSuccess = cacheSuccess;
    }
}
