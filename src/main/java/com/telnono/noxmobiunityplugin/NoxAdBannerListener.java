package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadBanner;

/**
 * Implemented by Unity: the banner's id, place and size, and its callbacks.
 */
public interface NoxAdBannerListener {
    String getBannerID();

    int getPoX();

    int getPoY();

    int getFixedPos();

    int getOffsetX();

    int getOffsetY();

    int getSizeWidth();

    int getSizeHeight();

    void onAdLoaded(AiadBanner banner);

    void onAdError(int code, String msg);

    void onAdClick();

    void onAdImpression();
}
