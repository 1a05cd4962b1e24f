/*
 * Relays the SDK's plain video show callbacks (click, close, error, finish, playing, start) to a
 * NoxVideoAdListener, so the listener used for loading also receives playback events. Each method
 * passes TAG and its own event name to PluginUtils.e before forwarding, and the null check lets a
 * proxy built with a null listener accept callbacks without throwing.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnVideoShowListener;

public class OnVideoShowListenerProxy implements OnVideoShowListener {
    private static final String TAG = "OnVideoShowListenerProxy";
    private NoxVideoAdListener mListener;

    public OnVideoShowListenerProxy(NoxVideoAdListener listener) {
        mListener = listener;
    }

    @Override
    public void onVideoClick() {
        PluginUtils.e(TAG, "onVideoClick");
        if (mListener != null)
            mListener.onVideoClick();
    }

    @Override
    public void onVideoClose() {
        PluginUtils.e(TAG, "onVideoClose");
        if (mListener != null)
            mListener.onVideoClose();
    }

    @Override
    public void onVideoError(int code, String message) {
        // The code and message appear in the text passed to PluginUtils.e and are also forwarded
        // unchanged, so the listener sees the SDK's own values.
        PluginUtils.e(TAG, "onVideoError errorCode:" + code + "---errorMsg:" + message);
        if (mListener != null)
            mListener.onVideoError(code, message);
    }

    @Override
    public void onVideoFinish() {
        PluginUtils.e(TAG, "onVideoFinish");
        if (mListener != null)
            mListener.onVideoFinish();
    }

    @Override
    public void onVideoPlaying() {
        PluginUtils.e(TAG, "onVideoPlaying");
        if (mListener != null)
            mListener.onVideoPlaying();
    }

    @Override
    public void onVideoStart() {
        PluginUtils.e(TAG, "onVideoStart");
        if (mListener != null)
            mListener.onVideoStart();
    }

}
