/*
 * greenDAO entity for one unfinished order, keyed by the server order number. It records the
 * placement, user id and token, store purchase data, SKU type, transaction id, order data and a
 * status code. LoseOrderMgr saves it with insertOrReplace, so saving again with the same
 * serviceOrderNum overwrites the earlier row. LoseOrderMgr.queryData returns a row with status 1
 * ahead of any other row for that placement.
 */
package com.ralrilor.app.googlepay.sql.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 未完成的订单（掉单）记录，主键为服务端订单号。
 * orderStatus：3 - 已下单未支付，4 - 已支付待校验，1 - 支付 pending（该广告位不能再下单）
 */
@Entity
public class LoseOrder {
    private String placementId;
    private String userId;
    private String userToken;
    private String purchaseData;
    /**
     * Follows GoogleSkuType: 0 in-app, 1 subscription.
     */
    private int vipType;
    private String transactionId;
    /**
     * As the primary key, serviceOrderNum decides which row insertOrReplace replaces. Two records
     * with the same order number cannot both be stored.
     */
    @Id
    private String serviceOrderNum;
    private String orderData;
    /**
     * Of the status values, only 1 gets special handling in the shown queries.
     */
    private int orderStatus;

    public LoseOrder(String placementId, String userId, String userToken, String purchaseData, int vipType, String transactionId, String serviceOrderNum, String orderData, int orderStatus) {
        this.placementId = placementId;
        this.userId = userId;
        this.userToken = userToken;
        this.purchaseData = purchaseData;
        this.vipType = vipType;
        this.transactionId = transactionId;
        this.serviceOrderNum = serviceOrderNum;
        this.orderData = orderData;
        this.orderStatus = orderStatus;
    }

    /**
     * Leaves every String field null and both ints 0.
     */
    public LoseOrder() {
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getServiceOrderNum() {
        return serviceOrderNum;
    }

    public void setServiceOrderNum(String serviceOrderNum) {
        this.serviceOrderNum = serviceOrderNum;
    }

    public String getOrderData() {
        return orderData;
    }

    public void setOrderData(String orderData) {
        this.orderData = orderData;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
