/*
 * Contract for rewarded interstitials: load takes no AdSize and reports a
 * NoxRewardedInterstitialAd through its listener, and show takes that ad together with a show
 * listener from the export package. Availability is checked by ad id.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;
import com.talvirio.sdk.ads.listener.OnRewardedInterstitialLoadListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.listener.OnRewardedInterstititalShowListener;

public interface MediationRewardedInterstitialAd {
    void loadRewardedInterstitialAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, OnRewardedInterstitialLoadListener onRewardedInterstitialLoadListener);

    void showRewardedInterstitialAd(Context context, NoxRewardedInterstitialAd noxRewardedInterstitialAd, OnRewardedInterstititalShowListener onRewardedInterstititalShowListener);

    boolean isRewardedInterstitialAdAvailable(String adId);
}
