// Stand-in for Google Play Billing (v4 API, only the members GooglePay calls); billing itself is not rebuilt.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
