/*
 * Holds the server's placement configuration in memory, keyed by placement key in the order the
 * server sent it. requestServerConfig fetches the list for an app id, replaces the whole map on
 * success, then notifies the listener. The query methods return null or empty results until a
 * fetch has succeeded. updatePlacementInfo writes store prices into the ProductBean objects held
 * by the placements, so it changes nothing before the config is loaded.
 */
package com.ralrilor.app.paylibrary.config;

import android.text.TextUtils;

import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.network.BaseCallBack;
import com.ralrilor.app.paylibrary.network.NetworkBase;
import com.ralrilor.app.paylibrary.network.response.CommonResponse;
import com.ralrilor.app.paylibrary.network.response.entity.PlacementEntity;
import com.ralrilor.app.paylibrary.network.response.entity.ProductBean;
import com.ralrilor.app.paylibrary.network.service.ConfigService;
import com.ralrilor.app.paylibrary.utils.MathUtils;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import retrofit2.Call;

/**
 * 服务端的广告位与商品配置，key 为广告位 id
 */
public class ConfigManager {
    private static final String TAG = "[ConfigManager]";
    private static ConfigManager instance;

    /**
     * LinkedHashMap keeps the server's order, and the group and product queries return results in
     * that order. A later entry with the same placement key replaces the earlier value but keeps
     * its original position.
     */
    private Map<String, PlacementEntity> placements = new LinkedHashMap<>();

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void requestServerConfig(String appId, final OnConfigUpdateListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("appId", appId);
        // When encryption is on, the appId entry is replaced by a single encrypted "data" field
        // before the request is sent.
        if (PaySdk.isNeedEncrypt()) {
            NetworkBase.paramEncrypt(map);
        }
        // NetworkBase posts callbacks to the main looper, so placements is changed only on the
        // main thread.
        NetworkBase.createService(ConfigService.class).getConfig(map).enqueue(new BaseCallBack<ArrayList<PlacementEntity>>() {
            @Override
            public void onSuccess(ArrayList<PlacementEntity> placementEntities) {
                SDKLog.log(TAG, "requestServerConfig success placements:" + placementEntities.size());
                // Clearing first drops any placement missing from the new response. On failure the
                // previous map stays as it was.
                placements.clear();
                for (PlacementEntity placementEntity : placementEntities) {
                    placements.put(placementEntity.getPlacementKey(), placementEntity);
                }
                listener.onSuccess();
            }

            @Override
            public void onFail(int code, String message) {
                super.onFail(code, message);
                listener.onFailed(code, message);
            }

            @Override
            public void onFailure(Call<CommonResponse<ArrayList<PlacementEntity>>> call, Throwable t) {
                super.onFailure(call, t);
                // Network-level failures reach the listener with code -1 and the throwable's text.
                listener.onFailed(-1, "request config failure:" + t);
            }
        });
    }

    /**
     * Returns null before the config loads or for an unknown id.
     */
    public PlacementEntity getPlacementInfo(String placementId) {
        return placements.get(placementId);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null catalogId matches placements that have
     * no catalog key.
     */
    public LinkedList<PlacementEntity> getGroupPlacementInfos(String catalogId) {
        LinkedList<PlacementEntity> list = new LinkedList<>();
        for (PlacementEntity placementEntity : placements.values()) {
            if (TextUtils.equals(catalogId, placementEntity.getCatalogKey())) {
                list.add(placementEntity);
            }
        }
        return list;
    }

    public ProductBean getProduct(String placementId) {
        PlacementEntity placementEntity = placements.get(placementId);
        return placementEntity == null ? null : placementEntity.getCommodity();
    }

    /**
     * A placement without a commodity still gets an entry, with a null value.
     */
    public Map<String, ProductBean> getAllPlacementIncludedProducts() {
        Map<String, ProductBean> map = new LinkedHashMap<>();
        for (PlacementEntity placementEntity : placements.values()) {
            map.put(placementEntity.getPlacementKey(), placementEntity.getCommodity());
        }
        return map;
    }

    /**
     * Collects distinct commodity keys in first-seen order and skips null products. Every id goes
     * into the in-app list. Example: placements A→p1, B→p1, C→null give [p1].
     */
    public ProductIdsBucket getAllIncludedProductsIds() {
        ProductIdsBucket bucket = new ProductIdsBucket();
        for (ProductBean productBean : getAllPlacementIncludedProducts().values()) {
            if (productBean != null && !bucket.getInappProductIds().contains(productBean.getCommodityKey())) {
                bucket.getInappProductIds().add(productBean.getCommodityKey());
            }
        }
        return bucket;
    }

    /**
     * 用谷歌商店返回的商品信息更新包含该商品的广告位，价格由 micros 换算为主单位
     */
    public void updatePlacementInfo(String productName, String productId, long priceMicros, String currency, String formattedPrice) {
        // Updates every ProductBean whose key matches, so several placements that share one
        // product all receive the store data.
        for (ProductBean productBean : getAllPlacementIncludedProducts().values()) {
            if (productBean != null && TextUtils.equals(productId, productBean.getCommodityKey())) {
                productBean.setProductName(productName);
                // Example: priceMicros 4990000 divided by 1000000 to two decimals gives 4.99,
                // stored as text. The raw micros are kept on the next line.
                productBean.setProductPrice(String.valueOf(MathUtils.div("" + priceMicros, "1000000", 2)));
                productBean.setProductPriceMicros(priceMicros);
                productBean.setProductCurrency(currency);
                productBean.setFormattedPrice(formattedPrice);
            }
        }
    }
}
