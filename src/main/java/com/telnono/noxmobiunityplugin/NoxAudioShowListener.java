package com.telnono.noxmobiunityplugin;

/**
 * Implemented by Unity: audio ad show callbacks.
 */
public interface NoxAudioShowListener {
    void onImpression();

    void onReward();

    void onError(int code, String msg);

    void onClick();

    void onClose();
}
