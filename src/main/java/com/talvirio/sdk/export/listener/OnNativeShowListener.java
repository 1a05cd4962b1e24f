/*
 * Events of a shown native template: impression and click, or an error with code and message.
 */
package com.talvirio.sdk.export.listener;

public interface OnNativeShowListener {
    void onTemplateClick();

    void onTemplateImpression();

    void onTemplateError(int code, String message);
}
