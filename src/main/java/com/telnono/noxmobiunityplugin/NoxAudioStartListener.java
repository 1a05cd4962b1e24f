package com.telnono.noxmobiunityplugin;

/**
 * Implemented by Unity: whether an audio ad fetch started.
 */
public interface NoxAudioStartListener {
    void startSuccess();

    void startFailed(int code, String msg);
}
