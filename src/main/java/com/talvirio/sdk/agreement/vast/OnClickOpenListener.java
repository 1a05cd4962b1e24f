package com.talvirio.sdk.agreement.vast;

/**
 * Whether a click link could be opened.
 */
public interface OnClickOpenListener {
    void onOpenSuccess();

    void onOpenFailed(int code, String message);
}
