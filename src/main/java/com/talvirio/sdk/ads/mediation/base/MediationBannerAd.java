/*
 * Contract for banner ads: load hands a BannerAd to OnBannerAdListener, and show puts that ad into
 * a NoxBannerView with its own show listener. Destroy takes the BannerAd object rather than an ad
 * id, and the contract has no availability check.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;

public interface MediationBannerAd {
    void loadBannerAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, AdSize adSize, OnBannerAdListener onBannerAdListener);

    void showBannerAd(NoxBannerView noxBannerView, BannerAd bannerAd, OnBannerShowListener onBannerShowListener);

    void destroyBannerAd(BannerAd bannerAd);
}
