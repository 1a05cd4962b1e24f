package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.entity.NoxEvent;

/**
 * Implemented by Unity: the native ad's id, place, width and template, and its callbacks.
 */
public interface NoxAdNativeListener {
    String getNativeID();

    int getSizeWidth();

    int getPoX();

    int getPoY();

    int getTelnoNoTemplate();

    void onRequestFinish(NoxEvent event, AiadNative aiadNative);

    void onTemplateClick();

    void onTemplateImpression();

    void onTemplateError(int code, String msg);
}
