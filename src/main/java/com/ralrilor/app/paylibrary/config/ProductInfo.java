/*
 * Mutable holder for a placement id and type plus the product's id, name, currency and price, with
 * one getter and setter per field. Unlike the text price in ProductBean, the price here is a
 * double. Every field stays null or 0 until it is set, and the class does no conversion or
 * validation.
 */
package com.ralrilor.app.paylibrary.config;

/**
 * 订单中记录的广告位与商品信息
 */
public class ProductInfo {
    private String placementId;
    private int placementType;
    private String productId;
    private String productName;
    private String currency;
    private double price;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getPlacementType() {
        return placementType;
    }

    public void setPlacementType(int placementType) {
        this.placementType = placementType;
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

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
