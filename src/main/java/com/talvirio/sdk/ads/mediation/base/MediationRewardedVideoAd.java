/*
 * Contract for rewarded videos: load reports a RewardedVideoAd or a failure, and show reports
 * playback, the reward included, through OnAdapterVideoShowListener. Availability is checked by ad
 * id.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;

public interface MediationRewardedVideoAd {
    void loadRewardedVideo(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, OnRewardedVideoLoadListener onRewardedVideoLoadListener);

    void showRewardedVideo(Context context, RewardedVideoAd rewardedVideoAd, OnAdapterVideoShowListener onAdapterVideoShowListener);

    boolean isRewardedVideoAvailable(String adId);
}
