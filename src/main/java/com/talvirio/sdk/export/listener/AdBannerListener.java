/*
 * Callbacks for one banner: loaded with the ad, or an error with code and message, and then
 * impression and click.
 */
package com.talvirio.sdk.export.listener;

import com.talvirio.sdk.export.entity.AiadBanner;

public interface AdBannerListener {
    void onAdClick();

    void onAdError(int code, String message);

    void onAdImpression();

    void onAdLoaded(AiadBanner banner);
}
