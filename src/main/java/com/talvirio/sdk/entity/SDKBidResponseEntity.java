package com.talvirio.sdk.entity;

/**
 * A bid server's answer for one placement: who won, the ad's markup and links, and the price.
 */
public class SDKBidResponseEntity {
    private String placementId;
    private String bidType;
    private String adId;
    private String markup;
    private String deepLink;
    private String clickUrl;
    private double price;

    public String getPlacementId() {
        return placementId;
    }

    public String getBidType() {
        return bidType;
    }

    public String getAdId() {
        return adId;
    }

    public String getMarkup() {
        return markup;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public double getPrice() {
        return price;
    }
}
