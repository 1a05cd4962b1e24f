/*
 * Relays the SDK's video load results to a NoxVideoAdListener, the listener type
 * OnVideoShowListenerProxy serves for playback. Each callback passes TAG and a message to
 * PluginUtils.e, on success including the AiadVideo's string form, then forwards the arguments
 * when a listener is present.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadVideo;
import com.talvirio.sdk.export.listener.OnVideoLoadListener;

public class OnVideoLoadListenerProxy implements OnVideoLoadListener {
    private static final String TAG = "OnVideoLoadListenerProxy";
    private NoxVideoAdListener mListener;

    public OnVideoLoadListenerProxy(NoxVideoAdListener listener) {
        mListener = listener;
    }

    @Override
    public void onLoadFailed(int errorCode, String errorMsg) {
        PluginUtils.e(TAG, "onLoadFailed errorCode:" + errorCode + "---errorMsg:" + errorMsg);
        if (mListener != null) {
            mListener.onLoadFailed(errorCode, errorMsg);
        }
    }

    @Override
    public void onLoadSuccess(AiadVideo aiadVideo) {
        PluginUtils.e(TAG, "onLoadSuccess AiadVideo:" + aiadVideo);
        if (mListener != null) {
            mListener.onLoadSuccess(aiadVideo);
        }

    }

}
