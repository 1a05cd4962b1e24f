/*
 * Pairs the server's commodity fields and its icon and load materials, which have getters only,
 * with store-side fields that have setters. The store-side fields are productName, productPrice,
 * productCurrency, formattedPrice and productPriceMicros, and they stay null or 0 until set.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * 服务端配置的商品（commodity*），以及谷歌商店返回后填入的本地价格（product*）
 */
public class ProductBean {
    private String commodityKey;
    private int commodityType;
    private String commodityName;
    /**
     * commodityPrice is a double paired with currencyType. It is kept apart from the store price
     * fields below, and nothing here converts between them.
     */
    private double commodityPrice;
    private String currencyType;
    /**
     * icon and load are both MaterialBean, so each carries its own url, hash and cachedPath.
     */
    private MaterialBean icon;
    private MaterialBean load;
    private String productName;
    /**
     * productPrice is kept as text, separate from formattedPrice and productPriceMicros. Each has
     * its own setter, and nothing here keeps the three in step, so a caller that updates one must
     * update the others.
     */
    private String productPrice;
    private String productCurrency;
    private String formattedPrice;
    /**
     * A long rather than a double, so this amount avoids floating-point rounding.
     */
    private long productPriceMicros;

    public String getCommodityKey() {
        return commodityKey;
    }

    public int getCommodityType() {
        return commodityType;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public double getCommodityPrice() {
        return commodityPrice;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public MaterialBean getIcon() {
        return icon;
    }

    public MaterialBean getLoad() {
        return load;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductCurrency() {
        return productCurrency;
    }

    public void setProductCurrency(String productCurrency) {
        this.productCurrency = productCurrency;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public long getProductPriceMicros() {
        return productPriceMicros;
    }

    public void setProductPriceMicros(long productPriceMicros) {
        this.productPriceMicros = productPriceMicros;
    }
}
