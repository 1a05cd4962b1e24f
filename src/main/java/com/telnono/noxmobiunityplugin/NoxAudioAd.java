/*
 * Wraps the Telnono audio ad calls in a singleton: starting a fetch, checking availability,
 * pausing, resuming and showing by placement ID. Each SDK callback is relayed to the matching
 * plugin listener method. Nothing here posts to the UI thread, so each call runs on the caller's
 * thread.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;

public class NoxAudioAd {
    private static NoxAudioAd instance;
    /**
     * The instance is created lazily on the first call and reused after that.
     */
    public static NoxAudioAd getInstance() {
        if (instance == null) {
            instance = new NoxAudioAd();
        }
        return instance;
    }
    /**
     * The listener gets startSuccess, or startFailed with the SDK's code and message unchanged.
     */
    public void StartFetch(String _placementId, final NoxAudioStartListener _listener) {
        TelnonoAdFetcher.build().startAudioAdFetch( _placementId , new OnAdCacheStartListener() {
            @Override
            public void startSuccess() {
                _listener.startSuccess();
            }

            @Override
            public void startFailed(int errorCode, String errorMessage) {
                _listener.startFailed( errorCode , errorMessage );
            }
        });
    }
    public boolean isAvailable( String _placementId  ) {
        return Telnono.getInstance().hasAvailableAdSource( _placementId );
    }
    public void pause( String  _placementId  ) {
        Telnono.getInstance().pauseAudioAd( _placementId );
    }
    public void resume( String  _placementId  ) {
        Telnono.getInstance().resumeAudioAd( _placementId );
    }
    /**
     * Each of the five SDK show callbacks maps to one listener method; for example, onAudioReward
     * becomes onReward and onAudioError passes code and message through.
     */
    public void show( String _placementId, final NoxAudioShowListener _listener ) {
        Telnono.getInstance().showAudioAd( _placementId, new OnAudioShowListener() {
            @Override
            public void onAudioImpression() {
                _listener.onImpression();
            }
            @Override
            public void onAudioReward() {
                _listener.onReward();
            }
            @Override
            public void onAudioError(int code, String message) {
                _listener.onError( code, message );
            }
            @Override
            public void onAudioClick() {
                _listener.onClick();
            }
            @Override
            public void onAudioClose() {
                _listener.onClose();
            }
        });
    }
}
