/*
 * Holds the product ids that ConfigManager.getAllIncludedProductsIds fills. The getter returns the
 * live list, so changes a caller makes alter the bucket.
 */
package com.ralrilor.app.paylibrary.config;

import java.util.ArrayList;

/**
 * 配置中所有广告位包含的商品 id
 */
public class ProductIdsBucket {
    private ArrayList<String> inappProductIds = new ArrayList<>();

    public ArrayList<String> getInappProductIds() {
        return inappProductIds;
    }

    @Override
    public String toString() {
        return "ProductIdsBucket{inappProductIds=" + inappProductIds + '}';
    }
}
