/*
 * Carries the revenue of one shown ad to OnAdRevenueListener.onAdRevenuePaid: the placement, the
 * amount and its currency, the ad format, how precise the amount is, and the network and source
 * that served it. Every field is a plain mutable value with no checks.
 */
package com.talvirio.sdk.entity;

public class AdRevenueEntity {
    private String placementId;
    /**
     * A primitive double, so it reads 0 until set; it is in the unit named by currency.
     */
    private double revenue;
    private String format;
    private String currency;
    /**
     * Kept as whatever string it is set to; nothing here limits its values.
     */
    private String precisionType;
    /**
     * These three identify what served the ad; any of them stays null until its setter is called.
     */
    private String sourceId;
    private String network;
    private String networkId;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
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

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }
}
