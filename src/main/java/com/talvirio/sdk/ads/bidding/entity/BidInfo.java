package com.talvirio.sdk.ads.bidding.entity;

/**
 * The bid a placement's next show uses: its type ("" when no bid won, "Telnono", "TelnonoDsp" or a
 * network's name), the bid object, and the show's progress (2 shown, 3 clicked).
 */
public class BidInfo {
    private final String placementId;
    private final String bidType;
    private final Object bidObject;
    private int status;
    private String networkName;

    public BidInfo(String placementId, String bidType, Object bidObject) {
        this.placementId = placementId;
        this.bidType = bidType;
        this.bidObject = bidObject;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getBidType() {
        return bidType;
    }

    public Object getBidObject() {
        return bidObject;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    @Override
    public String toString() {
        return "BidInfo{placementId=" + placementId + ", bidType=" + bidType + ", status=" + status
                + ", networkName=" + networkName + "}";
    }
}
