/*
 * Events of a shown rewarded interstitial, from start through playing and finish to close. It also
 * hears a click, an error with code and message, and the reward, which arrives as a string.
 */
package com.talvirio.sdk.export.listener;

public interface OnRewardedInterstititalShowListener {
    void onRewardedInterstitialClick();

    void onRewardedInterstitialClose();

    void onRewardedInterstitialError(int code, String message);

    void onRewardedInterstitialFinish();

    void onRewardedInterstitialPlaying();

    void onRewardedInterstitialRewarded(String reward);

    void onRewardedInterstitialStart();
}
