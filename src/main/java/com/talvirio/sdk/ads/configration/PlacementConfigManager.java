/*
 * Caches placement entities by key in one lazily created shared instance. Each cached entity is
 * also forwarded to AdPlacementManager so that manager is initialized with the same key and
 * entity.
 */
package com.talvirio.sdk.ads.configration;

import android.os.Handler;

import com.talvirio.sdk.entity.PlacementEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告位配置管理类
 */
public class PlacementConfigManager {
    private static PlacementConfigManager instance;

    //一个广告位ID对应一个广告位配置
    private Map<String, PlacementEntity> placements = new HashMap<String, PlacementEntity>();
    //临时缓存
    List<PlacementEntity> placementList = new ArrayList<>();

    private Handler handler = null;

    //空任务
    Runnable noopTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    public static PlacementConfigManager getInstance() {
        if (instance == null) {
            instance = new PlacementConfigManager();
        }
        return instance;
    }

    /**
     * Always returns null, so callers must handle a null key.
     */
    public String getAdKey() {
        return null;
    }

    /**
     * Stores the entity before forwarding it. A repeated key replaces the earlier entity here and
     * is forwarded again.
     */
    public void cachePlacement(String key, PlacementEntity entity) {
        placements.put(key, entity);
        AdPlacementManager.getInstance().initAdPlacementManager(key,entity);
    }

    public String getDefaultAdKey() {
        return "";
    }
}
