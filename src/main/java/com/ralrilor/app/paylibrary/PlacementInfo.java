/*
 * Mutable holder for one placement's product details as shown to SDK users, with a getter and
 * setter per field and a toString that prints all twelve fields. Every field starts null, 0, 0.0
 * or false until it is set.
 */
package com.ralrilor.app.paylibrary;

/**
 * 公开给开发者的广告位商品信息
 */
public class PlacementInfo {
    private String placementId;
    private String productId;
    private String productName;
    private String productCurrency;
    /**
     * Stored as text, whereas originProductPrice below is a double.
     */
    private String productPrice;
    /**
     * Kept apart from productPrice, so a caller that sets only one of them leaves the other null.
     */
    private String productFormattedPrice;
    private int productType;
    private boolean countDownEnable;
    private int placementShowType;
    /**
     * Set on its own through setOriginProductPrice. Nothing in this class derives it from
     * productPrice or the reverse.
     */
    private double originProductPrice;
    private String originProductCurrency;
    private String originProductName;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCurrency() {
        return productCurrency;
    }

    public void setProductCurrency(String productCurrency) {
        this.productCurrency = productCurrency;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductFormattedPrice() {
        return productFormattedPrice;
    }

    public void setProductFormattedPrice(String productFormattedPrice) {
        this.productFormattedPrice = productFormattedPrice;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public boolean isCountDownEnable() {
        return countDownEnable;
    }

    public void setCountDownEnable(boolean countDownEnable) {
        this.countDownEnable = countDownEnable;
    }

    public int getPlacementShowType() {
        return placementShowType;
    }

    public void setPlacementShowType(int placementShowType) {
        this.placementShowType = placementShowType;
    }

    public double getOriginProductPrice() {
        return originProductPrice;
    }

    public void setOriginProductPrice(double originProductPrice) {
        this.originProductPrice = originProductPrice;
    }

    public String getOriginProductCurrency() {
        return originProductCurrency;
    }

    public void setOriginProductCurrency(String originProductCurrency) {
        this.originProductCurrency = originProductCurrency;
    }

    public String getOriginProductName() {
        return originProductName;
    }

    public void setOriginProductName(String originProductName) {
        this.originProductName = originProductName;
    }

    @Override
    public String toString() {
        // Wraps String fields in single quotes and prints numbers and booleans bare. An unset name
        // therefore shows as 'null', and an unset price as 0.0.
        return "PlacementInfo{" +
                "placementId='" + placementId + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productCurrency='" + productCurrency + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", productFormattedPrice='" + productFormattedPrice + '\'' +
                ", productType=" + productType +
                ", countDownEnable=" + countDownEnable +
                ", placementShowType=" + placementShowType +
                ", originProductPrice=" + originProductPrice +
                ", originProductCurrency='" + originProductCurrency + '\'' +
                ", originProductName='" + originProductName + '\'' +
                '}';
    }
}
