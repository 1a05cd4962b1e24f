package com.talvirio.sdk.ads.promo.listener;

/**
 * Told how a promo ad load went: loaded, failed, and its source file cached. Called on the main
 * thread.
 */
public interface OnPromoAdsLoadListener {
    void onPromoAdsLoadSuccess();

    void onPromoAdsLoadFailed(int code, String message);

    void onPromoAdsCached();
}
