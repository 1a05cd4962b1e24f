package com.talvirio.sdk.ads.web;

/**
 * What a web ad page reports: shown, clicked (with the link clicked), or failed.
 */
public interface WebAdCallback {
    void onAdClick(String clickUrl);

    void onAdError(int errCode, String msg);

    void onAdImpression();
}
