/*
 * Reports whether a consent form showed, or failed with a code and message.
 */
package com.talvirio.sdk.ads.listener;

public interface OnConsentShowListener {
    void onShowSuccess();

    void onShowFailed(int code, String message);
}
