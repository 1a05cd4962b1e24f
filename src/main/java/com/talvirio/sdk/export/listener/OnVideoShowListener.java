/*
 * Events of a shown video: start, playing, finish and close, plus a click or an error with code
 * and message.
 */
package com.talvirio.sdk.export.listener;

public interface OnVideoShowListener {
    void onVideoClick();

    void onVideoClose();

    void onVideoError(int code, String message);

    void onVideoFinish();

    void onVideoPlaying();

    void onVideoStart();
}
