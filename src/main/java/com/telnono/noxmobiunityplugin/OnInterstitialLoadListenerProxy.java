package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadInterstitial;
import com.talvirio.sdk.export.listener.OnInterstitialLoadListener;

/**
 * Logs interstitial load results from the SDK, then forwards them to the Unity listener. With a
 * null listener a result is only logged.
 */
public class OnInterstitialLoadListenerProxy implements OnInterstitialLoadListener {
    private static final String TAG = "OnInterstitialLoadListenerProxy";
    private NoxInterstitialListener mListener;

    public OnInterstitialLoadListenerProxy(NoxInterstitialListener tmpListerner) {
        mListener = tmpListerner;
    }

    @Override
    public void onInterstitialLoadFailed(int i, String s) {
        PluginUtils.e(TAG, "onInterstitialLoadFailed errorCode:" + i + "---errorMsg:" + s);
        if (mListener != null) {
            mListener.onInterstitialLoadFailed(i, s);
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
