/*
 * Receives the loaded BannerAd or an error code, plus click and impression events.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.BannerAd;

public interface OnBannerAdListener {
    void onAdLoaded(BannerAd bannerAd);

    void onAdClick();

    void onAdError(int code, String message);

    void onAdImpression();
}
