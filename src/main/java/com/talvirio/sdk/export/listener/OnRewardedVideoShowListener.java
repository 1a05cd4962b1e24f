/*
 * Events of a shown rewarded video, from start through playing and finish to close. It also hears
 * a click, an error with code and message, and the reward as a string.
 */
package com.talvirio.sdk.export.listener;

public interface OnRewardedVideoShowListener {
    void onRewardedVideoClick();

    void onRewardedVideoClose();

    void onRewardedVideoError(int code, String message);

    void onRewardedVideoFinish();

    void onRewardedVideoPlaying();

    void onRewardedVideoRewarded(String reward);

    void onRewardedVideoStart();
}
