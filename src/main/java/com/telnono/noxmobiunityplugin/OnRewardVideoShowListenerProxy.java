/*
 * Relays the SDK's rewarded video show callbacks to a NoxRewardVideoAdListener, the same listener
 * type OnRewardVideoLoadListenerProxy serves, so one object can receive load and playback events.
 * Every callback passes TAG and a message to PluginUtils.e, then forwards its arguments unchanged
 * when a listener was given.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;

public class OnRewardVideoShowListenerProxy implements OnRewardedVideoShowListener {
    private static final String TAG = "RewardShowListenerProxy";

    /**
     * May be null; a null value only stops forwarding.
     */
    private NoxRewardVideoAdListener mListener;

    public OnRewardVideoShowListenerProxy(NoxRewardVideoAdListener listener) {
        mListener = listener;
    }


    @Override
    public void onRewardedVideoClick() {
        PluginUtils.e(TAG, "onRewardedVideoClick");
        if (mListener != null)
            mListener.onRewardedVideoClick();
    }

    @Override
    public void onRewardedVideoClose() {
        PluginUtils.e(TAG, "onRewardedVideoClose");
        if (mListener != null)
            mListener.onRewardedVideoClose();
    }

    @Override
    public void onRewardedVideoError(int code, String message) {
        PluginUtils.e(TAG, "onRewardedVideoError errorCode:" + code + "---errorMsg:" + message);
        if (mListener != null)
            mListener.onRewardedVideoError(code, message);
    }

    @Override
    public void onRewardedVideoFinish() {
        PluginUtils.e(TAG, "onRewardedVideoFinish");
        if (mListener != null)
            mListener.onRewardedVideoFinish();
    }

    @Override
    public void onRewardedVideoPlaying() {
        PluginUtils.e(TAG, "onRewardedVideoStart");
        if (mListener != null)
            mListener.onRewardedVideoPlaying();
    }

    @Override
    public void onRewardedVideoRewarded(String reward) {
        // The message passed to PluginUtils.e holds only the event name; the reward string reaches
        // the listener and nothing else.
        PluginUtils.e(TAG, "onRewardedVideoRewarded");
        if (mListener != null)
            mListener.onRewardedVideoRewarded(reward);
    }

    @Override
    public void onRewardedVideoStart() {
        PluginUtils.e(TAG, "onRewardedVideoStart");
        if (mListener != null)
            mListener.onRewardedVideoStart();
    }

}
