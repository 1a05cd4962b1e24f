package com.talvirio.sdk.crazycache.entity;

import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;

/**
 * The request a fetch was started with (placement, size, ad type, native type and the caller's
 * listener), kept per placement so reloads can repeat it.
 */
public class ConfigRequestTempEntity {
    private String placementId;
    private AdSize adSize;
    private int adType;
    private Integer nativeType;
    private OnAdCacheStartListener startListener;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public Integer getNativeType() {
        return nativeType;
    }

    public void setNativeType(int nativeType) {
        this.nativeType = nativeType;
    }

    public void setStartListener(OnAdCacheStartListener startListener) {
        this.startListener = startListener;
    }
}
