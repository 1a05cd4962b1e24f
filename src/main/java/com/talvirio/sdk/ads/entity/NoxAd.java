/*
 * Holds one ad's identifiers, format, revenue data and paid listener as plain fields, and each
 * getter returns exactly what its setter last stored, with no checks or conversion. Every field
 * starts as null or zero except revenue. Subclasses that use Object.clone get shallow copies:
 * strings are immutable, but an ad and its clone share the same listener object.
 */
package com.talvirio.sdk.ads.entity;

import com.talvirio.sdk.ads.listener.OnAdPaidListener;

/**
 * Base of the SDK's ad objects: where the ad came from and what it earned. clone() is left to
 * Object, so subclasses that implement Cloneable copy every field.
 */
public class NoxAd {
    private String adId;
    private String placementId;
    private String networkSourceName;
    private String sourceId;
    private String realSourceName;
    private String realSourceId;
    /**
     * Free-form string; this class accepts any value, including null, without checking it against
     * a list of formats.
     */
    private String adFormat;
    private String bidRequestId;
    private String sessionId;
    private String sourceType;
    private String appId;
    private String currency;
    private String precisionType;
    /**
     * Boxed, so it can be null; unboxing a null adType into an int throws NullPointerException.
     */
    private Integer adType;
    /**
     * Negative until the ad reports a revenue; callers then fall back to the cpm.
     */
    private Double revenue = -1.0d;
    /**
     * Primitive, so it is 0.0f until set and, unlike revenue, can never be null.
     */
    private float cpm;
    /**
     * Only stored here; this class never calls onPaid itself.
     */
    private OnAdPaidListener adPaidListener;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getNetworkSourceName() {
        return networkSourceName;
    }

    public void setNetworkSourceName(String networkSourceName) {
        this.networkSourceName = networkSourceName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getRealSourceName() {
        return realSourceName;
    }

    public void setRealSourceName(String realSourceName) {
        this.realSourceName = realSourceName;
    }

    public String getRealSourceId() {
        return realSourceId;
    }

    public void setRealSourceId(String realSourceId) {
        this.realSourceId = realSourceId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }

    public String getBidRequestId() {
        return bidRequestId;
    }

    public void setBidRequestId(String bidRequestId) {
        this.bidRequestId = bidRequestId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrecisionType() {
        return precisionType;
    }

    public void setPrecisionType(String precisionType) {
        this.precisionType = precisionType;
    }

    public Integer getAdType() {
        return adType;
    }

    public void setAdType(Integer adType) {
        this.adType = adType;
    }

    public Double getRevenue() {
        return revenue;
    }

    /**
     * Accepts null, which replaces the -1.0 default; a caller that unboxes getRevenue() to a
     * double would then throw.
     */
    public void setRevenue(Double revenue) {
        this.revenue = revenue;
    }

    public float getCpm() {
        return cpm;
    }

    public void setCpm(float cpm) {
        this.cpm = cpm;
    }

    public OnAdPaidListener getAdPaidListener() {
        return adPaidListener;
    }

    public void setAdPaidListener(OnAdPaidListener adPaidListener) {
        this.adPaidListener = adPaidListener;
    }
}
