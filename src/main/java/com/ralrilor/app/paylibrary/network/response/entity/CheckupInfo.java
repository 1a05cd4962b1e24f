/*
 * Mutable holder for the data used in a Google order check: a VIP type, the server-side order
 * number, the store transaction id, the raw purchase data and the order bean. Each field has a
 * plain getter and setter, and nothing is validated.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * 谷歌订单校验时携带的信息
 */
public class CheckupInfo {
    private int vipType;
    private String serviceOrderNum;
    private String transactionId;
    private String purchaseData;
    /**
     * setOrderBean stores the given object by reference, so later changes to that bean are visible
     * through getOrderBean.
     */
    private OrderBean orderBean;

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public String getServiceOrderNum() {
        return serviceOrderNum;
    }

    public void setServiceOrderNum(String serviceOrderNum) {
        this.serviceOrderNum = serviceOrderNum;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public OrderBean getOrderBean() {
        return orderBean;
    }

    public void setOrderBean(OrderBean orderBean) {
        this.orderBean = orderBean;
    }
}
