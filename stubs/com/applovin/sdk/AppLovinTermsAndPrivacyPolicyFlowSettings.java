// Stand-in for AppLovin MAX's consent flow settings (the ad network is not rebuilt): no debug
// geography is forced, so it stays UNKNOWN.
package com.applovin.sdk;

public class AppLovinTermsAndPrivacyPolicyFlowSettings {
    public AppLovinSdkConfiguration.ConsentFlowUserGeography getDebugUserGeography() {
        return AppLovinSdkConfiguration.ConsentFlowUserGeography.UNKNOWN;
    }
}
