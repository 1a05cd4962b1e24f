/*
 * OrderService.checkUpGoogle returns this as its response data, wrapped in CommonResponse. Fields
 * are read back one by one through the getters. orderNum, originTransactionId and productId
 * identify the order. placementKey and productKey name the server-side placement and product.
 * status and endTime are plain numbers whose meaning is left to the caller.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * Plain holder for one order's check-up fields, with no validation. Unset strings stay null, and
 * endTime and status default to 0.
 */
public class GoogleCheckUpInfo {
    private String orderNum;
    private String originTransactionId;
    private String productId;
    private long endTime;
    private int status;
    private String placementKey;
    private String productKey;
    /**
     * payload is stored as an opaque string with no parsing. toString prints it in full, so
     * logging this object also logs the payload.
     */
    private String payload;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getPlacementKey() {
        return placementKey;
    }

    public void setPlacementKey(String placementKey) {
        this.placementKey = placementKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getOriginTransactionId() {
        return originTransactionId;
    }

    public void setOriginTransactionId(String originTransactionId) {
        this.originTransactionId = originTransactionId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Prints every field, including payload. Unset strings appear as the text "null".
     */
    @Override
    public String toString() {
        // The text label is OrderCheckUpInfo rather than the class name, so log searches must use
        // that label. status and endTime come first, followed by the string fields in quotes.
        return "OrderCheckUpInfo{" +
                "status=" + status +
                ", endTime=" + endTime +
                ", orderNum='" + orderNum + '\'' +
                ", originTransactionId='" + originTransactionId + '\'' +
                ", productId='" + productId + '\'' +
                ", placementKey='" + placementKey + '\'' +
                ", productKey='" + productKey + '\'' +
                ", payload='" + payload + '\'' +
                '}';
    }
}
