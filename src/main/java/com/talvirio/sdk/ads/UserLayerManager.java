package com.talvirio.sdk.ads;

import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.entity.AdUnitEntity;

/**
 * The AppLovin ad unit a placement loads for the user's layer: the placement's AppLovin unit.
 */
public class UserLayerManager {
    private static UserLayerManager instance;

    public static synchronized UserLayerManager getInstance() {
        if (instance == null) {
            instance = new UserLayerManager();
        }
        return instance;
    }

    public String getUserLayerAdUnitId(String placementId) {
        AdUnitEntity adUnitEntity = CrazyCacheConfigManager.getInstance().getAdUnitEntity(placementId, "AppLovin");
        return adUnitEntity == null ? null : adUnitEntity.getAdUnitId();
    }
}
