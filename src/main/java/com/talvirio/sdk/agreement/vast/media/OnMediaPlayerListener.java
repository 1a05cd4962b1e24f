/*
 * Callbacks of the media player's playback: start, pause, progress, finish, error and video size
 * changes.
 */
package com.talvirio.sdk.agreement.vast.media;

import android.media.MediaPlayer;

/**
 * Playback events of {@link MediaPlayerController}.
 */
public interface OnMediaPlayerListener {
    void onMediaStart();

    void onMediaError(int code, String message);

    void onMediaPaused(String url, float position);

    void onMediaPlaying();

    void onMediaFinished(String url, float duration);

    void onMediaProgressChanged(float position, float duration);

    void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);
}
