/*
 * Callback contract for a rewarded video on the Unity side: one load outcome, with the loaded
 * video on success, then playback events, with the granted reward passed as a string.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadVideo;

/**
 * Implemented by Unity: rewarded video load and show callbacks.
 */
public interface NoxRewardVideoAdListener {
    void onLoadFailed(int code, String msg);

    void onLoadSuccess(AiadVideo video);

    void onRewardedVideoStart();

    void onRewardedVideoPlaying();

    void onRewardedVideoClick();

    void onRewardedVideoFinish();

    void onRewardedVideoRewarded(String reward);

    void onRewardedVideoClose();

    void onRewardedVideoError(int code, String msg);
}
