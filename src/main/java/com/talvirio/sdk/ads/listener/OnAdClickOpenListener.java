package com.talvirio.sdk.ads.listener;

/**
 * Whether an ad's click link could be opened.
 */
public interface OnAdClickOpenListener {
    void openSuccess();

    void openFailed(int errorCode, String errorMsg);
}
