/*
 * Contract a network adapter implements for app-open ads: initialise with the Application and a
 * unit id, load by placement, source and ad id, then show a loaded AppOpenAd. Each step reports
 * through its listener rather than through a return value, and isAppOpenAdAvailable checks by ad
 * id alone.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.app.Application;
import android.content.Context;

import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsInitListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;

public interface MediationAppOpenAd {
    void initAppOpenAds(Application application, String unitId, OnAppOpenAdsInitListener onAppOpenAdsInitListener);

    void loadAppOpenAds(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, AdSize adSize, OnAppOpenAdsLoadListener onAppOpenAdsLoadListener);

    void showAppOpenAds(Context context, AppOpenAd appOpenAd, OnAppOpenAdsShowListener onAppOpenAdsShowListener);

    boolean isAppOpenAdAvailable(String adId);
}
