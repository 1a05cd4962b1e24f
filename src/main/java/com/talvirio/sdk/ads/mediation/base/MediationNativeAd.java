/*
 * Contract for native ads: one load may yield several NativeAds, passed as a list, and show fills
 * a NoxNativeView with one of them. Destroy and validity checks go by ad id, while show takes the
 * ad object itself.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnNativeShowListener;

public interface MediationNativeAd {
    void loadNativeAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, AdSize adSize, OnNativeLoadListener onNativeLoadListener);

    void showNativeAd(NoxNativeView noxNativeView, NativeAd nativeAd, OnNativeShowListener onNativeShowListener);

    void destroyNativeAd(String adId);

    boolean isNativeAdValid(String adId);
}
