/*
 * Creates mediation adapters on demand by name and caches them. It also filters a placement's
 * configured ad units down to those whose source has a non-null adapter. getSupportAdUnit calls
 * getAvailableAdapter for each unit, so the first filtering of a placement also builds every
 * adapter it needs.
 */
package com.talvirio.sdk.ads.configration;

import android.text.TextUtils;

import com.talvirio.sdk.ads.adapters.applovinmediation.AppLovinMediationAdapter;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the mediation adapters, keyed by adapter name ("AppLovinMediation"). An adapter is
 * created on first use through its own setupAdapter(name); a network whose SDK is missing stays
 * registered as null.
 */
public class AdUnitManager {
    private static AdUnitManager instance;

    private final Map<String, AbstractAdapter> adapters = new HashMap<>();

    public static synchronized AdUnitManager getInstance() {
        if (instance == null) {
            instance = new AdUnitManager();
        }
        return instance;
    }

    public synchronized AbstractAdapter getAvailableAdapter(String adapterName) {
        if (TextUtils.isEmpty(adapterName)) {
            return null;
        }
        // containsKey is used rather than a null check, so a name whose setup returned null stays
        // cached as null and setup is never retried for it.
        if (!adapters.containsKey(adapterName)) {
            adapters.put(adapterName, setupAdapter(adapterName));
        }
        return adapters.get(adapterName);
    }

    private AbstractAdapter setupAdapter(String adapterName) {
        if ("AppLovinMediation".equals(adapterName)) {
            return AppLovinMediationAdapter.setupAdapter(adapterName);
        }
        // Any name other than "AppLovinMediation" gets no adapter.
        return null;
    }

    /**
     * The placement's ad units whose network has an adapter.
     */
    public List<AdUnitEntity> getSupportAdUnit(String placementId) {
        PlacementEntity placementEntity = CrazyCacheConfigManager.getInstance().getPlacementEntity(placementId);
        if (placementEntity == null || placementEntity.getAdNetWorkUnits() == null) {
            // Null means the placement or its unit list is missing. An empty list, returned below,
            // means units exist but none has an adapter.
            return null;
        }
        List<AdUnitEntity> supportAdUnits = new ArrayList<>();
        for (AdUnitEntity adUnitEntity : placementEntity.getAdNetWorkUnits()) {
            // A unit with an empty or null source is dropped, because getAvailableAdapter returns
            // null for it.
            if (getAvailableAdapter(adUnitEntity.getAdSource()) != null) {
                supportAdUnits.add(adUnitEntity);
            }
        }
        return supportAdUnits;
    }
}
