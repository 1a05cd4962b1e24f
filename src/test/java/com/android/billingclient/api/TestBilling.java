package com.android.billingclient.api;

import java.util.List;

/**
 * Test-side switch of the billing stand-in: only tests set it to paid.
 */
public class TestBilling {

    public static void reset(String storeProductsJson) throws Exception {
        BillingClient.paid = false;
        BillingClient.ownedPurchases.clear();
        BillingClient.setStoreProducts(storeProductsJson);
    }

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    public static List<Purchase> ownedPurchases() {
        return BillingClient.ownedPurchases;
    }
}
