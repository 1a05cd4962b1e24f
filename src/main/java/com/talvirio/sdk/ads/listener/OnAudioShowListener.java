/*
 * Callbacks for an audio ad's impression, reward, error, click and close.
 */
package com.talvirio.sdk.ads.listener;

public interface OnAudioShowListener {
    void onAudioImpression();

    void onAudioReward();

    void onAudioError(int code, String message);

    void onAudioClick();

    void onAudioClose();
}
