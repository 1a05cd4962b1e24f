// Stand-in for AppLovin MAX's ad formats (the ad network is not rebuilt).
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER,
    MREC,
    INTERSTITIAL,
    REWARDED,
    NATIVE,
    APP_OPEN;

    public String getLabel() {
        return name();
    }
}
