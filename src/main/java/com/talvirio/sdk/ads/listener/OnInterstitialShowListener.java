/*
 * Callbacks for an interstitial's click, close, error and impression.
 */
package com.talvirio.sdk.ads.listener;

public interface OnInterstitialShowListener {
    void onInterstitialClick();

    void onInterstitialClose();

    void onInterstitialError(int code, String message);

    void onInterstitialImpression();
}
