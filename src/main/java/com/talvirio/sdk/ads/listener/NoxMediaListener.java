/*
 * Reports whether a media ad showed, failed with a code, or was clicked.
 */
package com.talvirio.sdk.ads.listener;

public interface NoxMediaListener {
    void onMediaShowError(int code, String message);

    void onMediaShowSuccess();

    void onMediaClick();
}
