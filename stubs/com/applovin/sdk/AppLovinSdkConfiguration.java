// Stand-in for AppLovin MAX's SDK configuration (the ad network is not rebuilt): the stand-in
// detects no user geography, so it is UNKNOWN.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography {
        UNKNOWN,
        GDPR
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return ConsentFlowUserGeography.UNKNOWN;
    }
}
