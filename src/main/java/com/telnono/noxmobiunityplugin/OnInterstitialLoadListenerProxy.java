/*
 * Adapts the SDK's interstitial load callbacks to a NoxInterstitialListener: each callback first
 * passes TAG and a message built from its arguments to PluginUtils.e, then forwards the same
 * arguments unchanged. A null listener is accepted, and then only the PluginUtils.e call runs.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadInterstitial;
import com.talvirio.sdk.export.listener.OnInterstitialLoadListener;

public class OnInterstitialLoadListenerProxy implements OnInterstitialLoadListener {
    private static final String TAG = "OnInterstitialLoadListenerProxy";
    /**
     * Set once by the constructor and may be null, which turns off forwarding but not the
     * PluginUtils.e call.
     */
    private NoxInterstitialListener mListener;

    public OnInterstitialLoadListenerProxy(NoxInterstitialListener listener) {
        mListener = listener;
    }

    @Override
    public void onInterstitialLoadFailed(int code, String message) {
        PluginUtils.e(TAG, "onInterstitialLoadFailed errorCode:" + code + "---errorMsg:" + message);
        if (mListener != null) {
            mListener.onInterstitialLoadFailed(code, message);
        }

    }

    @Override
    public void onInterstitialLoadSuccess(AiadInterstitial aiadInterstitial) {
        PluginUtils.e(TAG, "onInterstitialLoadSuccess AiadInterstitial:" + aiadInterstitial);
        if (mListener != null) {
            mListener.onInterstitialLoadSuccess(aiadInterstitial);
        }
    }

}
