/*
 * Relays the SDK's generic video load results to a NoxRewardVideoAdListener, so the
 * OnVideoLoadListener interface also feeds the reward flow. Each callback passes TAG and a message
 * to PluginUtils.e, then forwards its arguments only when a listener is present.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadVideo;
import com.talvirio.sdk.export.listener.OnVideoLoadListener;

public class OnRewardVideoLoadListenerProxy implements OnVideoLoadListener {
    private static final String TAG = "RewardLoadListenerProxy";
    private NoxRewardVideoAdListener mListener;

    public OnRewardVideoLoadListenerProxy(NoxRewardVideoAdListener listener) {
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
        PluginUtils.e(TAG, "onLoadSuccess");
        if (mListener != null) {
            mListener.onLoadSuccess(aiadVideo);
        }

    }

}
