/*
 * Receives the loaded NoxRewardedInterstitialAd on success, or a failure code and message
 * otherwise.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;

public interface OnRewardedInterstitialLoadListener {
    void onLoadSuccess(NoxRewardedInterstitialAd rewardedInterstitialAd);

    void onLoadFailed(int code, String message);
}
