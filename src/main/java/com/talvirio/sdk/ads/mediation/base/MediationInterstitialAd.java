/*
 * Contract for interstitials: load takes no AdSize and reports an InterstitialAd or a failure
 * through its listener, and show takes that ad; isInterstitialAvailable checks by ad id.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;

public interface MediationInterstitialAd {
    void loadInterstitialAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, OnInterstitialLoadListener onInterstitialLoadListener);

    void showInterstitialAd(Context context, InterstitialAd interstitialAd, OnInterstitialShowListener onInterstitialShowListener);

    boolean isInterstitialAvailable(String adId);
}
