// Stand-in for Google Play Billing (v4 API, only the members GooglePay calls); billing itself is not rebuilt.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
