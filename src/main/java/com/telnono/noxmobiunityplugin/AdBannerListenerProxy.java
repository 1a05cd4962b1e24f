/*
 * Forwards each banner ad callback from the SDK listener interface to a NoxAdBannerListener,
 * logging it first through PluginUtils.e. When the wrapped listener is null, the event is only
 * logged and then dropped.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadBanner;
import com.talvirio.sdk.export.listener.AdBannerListener;

public class AdBannerListenerProxy implements AdBannerListener {
    private static final String TAG = "BannerListenerProxy";

    @Override
    public void onAdClick() {
        PluginUtils.e(TAG, "onAdClick");
        if(mListener != null) {
            mListener.onAdClick();
        }
    }

    @Override
    public void onAdError(int code, String msg) {
        // The error code and message reach the wrapped listener unchanged.
        PluginUtils.e(TAG, "onAdError errorCode:" + code + "---errorMsg:" + msg);
        if(mListener != null) {
            mListener.onAdError(code, msg);
        }
    }

    @Override
    public void onAdImpression() {
        PluginUtils.e(TAG, "onAdImpression");
        if(mListener != null) {
            mListener.onAdImpression();
        }
    }

    @Override
    public void onAdLoaded(AiadBanner banner) {
        PluginUtils.e(TAG, "onAdLoaded");
        if(mListener != null) {
            mListener.onAdLoaded(banner);
        }
    }

    /**
     * Set only by the constructor and may be null, which every callback checks before forwarding.
     */
    private NoxAdBannerListener mListener;

    public AdBannerListenerProxy(NoxAdBannerListener listener) {
        mListener = listener;
    }
}
