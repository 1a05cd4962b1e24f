/*
 * The result of loading an interstitial: the loaded AiadInterstitial on success, or else an error
 * code and message.
 */
package com.talvirio.sdk.export.listener;

import com.talvirio.sdk.export.entity.AiadInterstitial;

public interface OnInterstitialLoadListener {
    void onInterstitialLoadFailed(int code, String message);

    void onInterstitialLoadSuccess(AiadInterstitial interstitial);
}
