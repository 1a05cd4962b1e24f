/*
 * Events of a banner while it is shown; AdLoader forwards an adapter's click to onBannerClick.
 */
package com.talvirio.sdk.export.listener;

public interface OnBannerShowListener {
    void onBannerClick();

    void onBannerError(int code, String message);

    void onBannerImpression();
}
