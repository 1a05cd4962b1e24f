/*
 * Order record that adds order and user fields to the product fields inherited from ProductInfo
 * and round-trips them as JSON with Gson. toJsonString writes out the whole object, and
 * parseOrderBean rebuilds one from such text.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

import com.google.gson.Gson;
import com.ralrilor.app.paylibrary.config.ProductInfo;

public class OrderBean extends ProductInfo {
    private String orderNum;//订单号
    private String thirdOrderNum = "";//第三方订单号
    private long endTime = 0L;//类型时间的过期时间
    private String userId;//用户ID
    private String developerExtra;//开发者透传字段
    private int orderStatus;
    /**
     * Has no accessor, but Gson still reads and writes it through reflection, so it survives a
     * JSON round trip.
     */
    private String misAppKey;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getDeveloperExtra() {
        return developerExtra;
    }

    public void setDeveloperExtra(String developerExtra) {
        this.developerExtra = developerExtra;
    }

    public String getThirdOrderNum() {
        return thirdOrderNum;
    }

    public void setThirdOrderNum(String thirdOrderNum) {
        this.thirdOrderNum = thirdOrderNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String toJsonString() {
        try {
            // Gson includes every non-transient field, inherited ProductInfo fields too; any
            // serialization exception yields an empty string instead of propagating.
            return new Gson().toJson(this);
        } catch (Exception e) {
            return "";
        }
    }

    public static OrderBean parseOrderBean(String orderBeanJsonString) {
        // Unlike toJsonString, malformed JSON is not caught here and Gson throws; null or empty
        // input gives null.
        return new Gson().fromJson(orderBeanJsonString, OrderBean.class);
    }

    @Override
    public String toString() {
        // Leaves out userId, thirdOrderNum, developerExtra and misAppKey, so it is not a full dump
        // of the JSON form.
        return "OrderBean{" +
                "placementId='" + getPlacementId() + '\'' +
                ", placementType=" + getPlacementType() +
                ", productId='" + getProductId() + '\'' +
                ", productName='" + getProductName() + '\'' +
                ", currency='" + getCurrency() + '\'' +
                ", price=" + getPrice() + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", orderStatus=" + orderStatus + '\'' +
                ", endTime=" + endTime +
                '}';
    }
}
