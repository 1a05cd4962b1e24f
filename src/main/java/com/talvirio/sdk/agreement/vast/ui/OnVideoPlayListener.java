/*
 * Callbacks of the video view's playback. onVideoFinished also hands over a Bitmap of the last
 * frame.
 */
package com.talvirio.sdk.agreement.vast.ui;

import android.graphics.Bitmap;

/**
 * Playback events of {@link VideoPlayView}.
 */
public interface OnVideoPlayListener {
    void onVideoStart();

    void onVideoPaused(String url, float position);

    void onVideoPlaying();

    void onVideoProgressChanged(float position, float duration);

    void onVideoFinished(String url, float duration, Bitmap lastFrame);

    void onVideoError(int code, String message);
}
