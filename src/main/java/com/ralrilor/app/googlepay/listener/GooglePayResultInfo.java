/*
 * Holds one Google Play purchase result. It ties the placement, SKU type and server order number
 * to the store's purchase data, transaction ids, token, signature and the matching OrderBean. Only
 * the constructors set values, and the getters read them back, so an instance does not change
 * after it is built.
 */
package com.ralrilor.app.googlepay.listener;

import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;

/**
 * 谷歌支付返回的购买信息
 */
public class GooglePayResultInfo {
    private String placementId;
    /**
     * Takes the GoogleSkuType values, the same code used as vipType for ordering and verification:
     * 0 for in-app, 1 for subscription.
     */
    private int skuType;
    private String orderNum;
    private String purchaseData;
    private String originTransactionId;
    private String transactionId;
    private String purchaseToken;
    private String developerPayload;
    private String signature;
    private OrderBean orderBean;

    /**
     * Passes every other argument to the nine-argument constructor, then sets developerPayload,
     * the one field that constructor does not assign.
     */
    public GooglePayResultInfo(String placementId, int skuType, String orderNum, String purchaseData, String originTransactionId,
                               String transactionId, String purchaseToken, String developerPayload, String signature, OrderBean orderBean) {
        this(placementId, skuType, orderNum, purchaseData, originTransactionId, transactionId, purchaseToken, signature, orderBean);
        this.developerPayload = developerPayload;
    }

    /**
     * Leaves developerPayload null, so getDeveloperPayload returns null for objects built with
     * this constructor.
     */
    public GooglePayResultInfo(String placementId, int skuType, String orderNum, String purchaseData, String originTransactionId,
                               String transactionId, String purchaseToken, String signature, OrderBean orderBean) {
        this.placementId = placementId;
        this.skuType = skuType;
        this.orderNum = orderNum;
        this.purchaseData = purchaseData;
        this.originTransactionId = originTransactionId;
        this.transactionId = transactionId;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
        this.orderBean = orderBean;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getSkuType() {
        return skuType;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public OrderBean getOrderBean() {
        return orderBean;
    }
}
