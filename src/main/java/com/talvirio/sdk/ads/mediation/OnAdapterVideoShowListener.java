/*
 * Playback events an adapter reports for a video, from start to close; onVideoRewarded carries the
 * reward and placement strings.
 */
package com.talvirio.sdk.ads.mediation;

public interface OnAdapterVideoShowListener {
    void onVideoStart();

    void onVideoPlaying();

    void onVideoClick();

    void onVideoFinish();

    void onVideoRewarded(String reward, String rewardedPlacementId);

    void onVideoClose();

    void onVideoError(int code, String message);
}
