// Stand-in for Google Play Billing (v4 API, only the members GooglePay calls); billing itself is not rebuilt.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
