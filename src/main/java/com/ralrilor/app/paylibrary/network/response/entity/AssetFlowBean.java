package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * 用户订单流水中的一条
 */
public class AssetFlowBean {
    private String orderNum;
    private String telnonoPlacementId;
    private String telnonoProductId;
    private long amount;
    private String currencyType;

    public String getOrderNum() {
        return orderNum;
    }

    public String getTelnonoPlacementId() {
        return telnonoPlacementId;
    }

    public String getTelnonoProductId() {
        return telnonoProductId;
    }

    public long getAmount() {
        return amount;
    }

    public String getCurrencyType() {
        return currencyType;
    }
}
