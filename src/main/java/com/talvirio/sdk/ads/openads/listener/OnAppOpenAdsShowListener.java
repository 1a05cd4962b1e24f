/*
 * Told of an app open ad's impression, click, close or show error.
 */
package com.talvirio.sdk.ads.openads.listener;

public interface OnAppOpenAdsShowListener {
    void onAppOpenAdsImpression();

    void onAppOpenAdsClick();

    void onAppOpenAdsClose();

    void onAppOpenAdsError(int code, String message);
}
