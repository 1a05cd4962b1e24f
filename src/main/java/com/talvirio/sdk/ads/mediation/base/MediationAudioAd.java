/*
 * Contract for audio ads: load reports an AudioAd or a failure through OnAudioLoadListener, and
 * show plays that AudioAd. Availability, pause and resume are addressed by ad id only. Unlike the
 * other ad contracts here, it can also pause and resume an ad.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;

public interface MediationAudioAd {
    void loadAudioAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, AdSize adSize, OnAudioLoadListener onAudioLoadListener);

    void showAudioAd(Context context, AudioAd audioAd, OnAudioShowListener onAudioShowListener);

    boolean isAudioAdAvailable(String adId);

    void pauseAd(String adId);

    void resumeAd(String adId);
}
