// Stand-in for AppLovin MAX's revenue listener (the ad network is not rebuilt): called with the ad
// when it is displayed.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
