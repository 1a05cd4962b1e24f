/*
 * Relays the SDK's native template show events (click, error, impression) to a
 * NoxAdNativeListener, passing each call and its arguments through unchanged. This proxy calls
 * PluginUtils.e nowhere, so with a null listener every callback does nothing at all.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnNativeShowListener;

public class OnNativeTemplateListenerProxy implements OnNativeShowListener {
    private NoxAdNativeListener mListener;

    public OnNativeTemplateListenerProxy(NoxAdNativeListener listener) {
        mListener = listener;
    }

    @Override
    public void onTemplateClick() {
        if (mListener != null)
            mListener.onTemplateClick();
    }

    @Override
    public void onTemplateError(int code, String message) {
        if (mListener != null)
            mListener.onTemplateError(code, message);
    }

    @Override
    public void onTemplateImpression() {
        if (mListener != null)
            mListener.onTemplateImpression();
    }
}
