/*
 * Copies a shown ad's placement, revenue, format, currency, precision, source and network fields
 * into an AdRevenueEntity and passes it to the one stored revenue listener. The singleton holds
 * that listener, and setting it again replaces the previous one. Reports made before any listener
 * is set are only logged.
 */
package com.talvirio.sdk.ads;

import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.entity.AdRevenueEntity;
import com.talvirio.sdk.export.listener.OnAdRevenueListener;
import com.talvirio.sdk.utils.log.LogUtil;

/**
 * Hands the revenue of each shown ad to the listener the app registered with
 * Telnono.registerAdRevenueListener.
 */
public class AdRevenueTracker {
    private static final String TAG = "AdRevenueTracker";
    private static AdRevenueTracker instance;
    /**
     * Only one listener is kept at a time. While it is null, reportRevenue still builds and logs
     * the entity but delivers it nowhere.
     */
    private OnAdRevenueListener adRevenueListener;

    public static synchronized AdRevenueTracker getInstance() {
        if (instance == null) {
            instance = new AdRevenueTracker();
        }
        return instance;
    }

    public void setAdRevenueListener(OnAdRevenueListener adRevenueListener) {
        this.adRevenueListener = adRevenueListener;
    }

    public void reportRevenue(NoxAd noxAd) {
        if (noxAd == null) {
            return;
        }
        AdRevenueEntity adRevenueEntity = new AdRevenueEntity();
        adRevenueEntity.setPlacementId(noxAd.getPlacementId());
        // The revenue is copied only when the ad carries one; otherwise the entity keeps whatever
        // default it has.
        if (noxAd.getRevenue() != null) {
            adRevenueEntity.setRevenue(noxAd.getRevenue());
        }
        adRevenueEntity.setFormat(noxAd.getAdFormat());
        adRevenueEntity.setCurrency(noxAd.getCurrency());
        adRevenueEntity.setPrecisionType(noxAd.getPrecisionType());
        adRevenueEntity.setSourceId(noxAd.getSourceId());
        adRevenueEntity.setNetwork(noxAd.getRealSourceName());
        adRevenueEntity.setNetworkId(noxAd.getRealSourceId());
        LogUtil.log(TAG, "reportRevenue pid:" + noxAd.getPlacementId() + ",revenue:" + noxAd.getRevenue());
        if (adRevenueListener != null) {
            adRevenueListener.onAdRevenuePaid(adRevenueEntity);
        }
    }
}
