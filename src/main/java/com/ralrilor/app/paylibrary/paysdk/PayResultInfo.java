/*
 * Read-only carrier of a payment's placement id, product id, product name, order number and
 * developer extra. All five are set once in the constructor and exposed through getters only.
 */
package com.ralrilor.app.paylibrary.paysdk;

public class PayResultInfo {
    private String placementId;
    private String productId;
    private String productName;
    private String orderNum;
    private String developerExtra;

    /**
     * Arguments are stored as given, nulls included. All five parameters are Strings, so a swapped
     * pair still compiles; keep the order placementId, productId, productName, orderNum,
     * developerExtra.
     */
    public PayResultInfo(String placementId, String productId, String productName, String orderNum, String developerExtra) {
        this.placementId = placementId;
        this.productId = productId;
        this.productName = productName;
        this.orderNum = orderNum;
        this.developerExtra = developerExtra;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getDeveloperExtra() {
        return developerExtra;
    }
}
