/*
 * Callback contract that carries an interstitial's load outcome, with the loaded ad on success,
 * and its later show events to the Unity side.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadInterstitial;

/**
 * Implemented by Unity: interstitial load and show callbacks.
 */
public interface NoxInterstitialListener {
    void onInterstitialLoadFailed(int code, String msg);

    void onInterstitialLoadSuccess(AiadInterstitial interstitial);

    void onInterstitialClick();

    void onInterstitialClose();

    void onInterstitialError(int code, String msg);

    void onInterstitialImpression();
}
