/*
 * Adapts the SDK's interstitial show callbacks (click, close, error, impression) to a
 * NoxInterstitialListener, the same listener type the load proxy feeds, so one object can receive
 * both load and show events. Each callback passes TAG and its event name to PluginUtils.e, then
 * forwards only when a listener was supplied.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnInterstitialShowListener;

public class OnInterstitialShowListenerProxy implements OnInterstitialShowListener {
    private static final String TAG = "OnInterstitialShowListenerProxy";
    private NoxInterstitialListener mListener;

    public OnInterstitialShowListenerProxy(NoxInterstitialListener listener) {
        mListener = listener;
    }

    @Override
    public void onInterstitialClick() {
        PluginUtils.e(TAG, "onInterstitialClick !");
        if (mListener != null)
            mListener.onInterstitialClick();
    }

    @Override
    public void onInterstitialClose() {
        PluginUtils.e(TAG, "onInterstitialClose ! ");
        if (mListener != null)
            mListener.onInterstitialClose();
    }

    @Override
    public void onInterstitialError(int code, String message) {
        // The code is joined to the text with no separator, so code 3 and message x give
        // "onInterstitialError ! 3ErrorMessagex".
        PluginUtils.e(TAG, "onInterstitialError ! " + code + "ErrorMessage" + message);
        if (mListener != null)
            mListener.onInterstitialError(code, message);
    }

    @Override
    public void onInterstitialImpression() {
        PluginUtils.e(TAG, "onInterstitialImpression !");
        if (mListener != null)
            mListener.onInterstitialImpression();
    }

}
