package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnInterstitialShowListener;

/**
 * Forwards interstitial click, close, error and impression callbacks to the Unity listener. Each
 * one is logged first; with a null listener that log line is all that happens.
 */
public class OnInterstitialShowListenerProxy implements OnInterstitialShowListener {
    private static final String TAG = "OnInterstitialShowListenerProxy";
    private NoxInterstitialListener mListener;

    public OnInterstitialShowListenerProxy(NoxInterstitialListener tmpListerner) {
        mListener = tmpListerner;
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

    /**
     * The error code and message pass through unchanged.
     */
    @Override
    public void onInterstitialError(int i, String s) {
        PluginUtils.e(TAG, "onInterstitialError ! " + i + "ErrorMessage" + s);
        if (mListener != null)
            mListener.onInterstitialError(i, s);
    }

    @Override
    public void onInterstitialImpression() {
        PluginUtils.e(TAG, "onInterstitialImpression !");
        if (mListener != null)
            mListener.onInterstitialImpression();
    }

}
