package com.talvirio.sdk.export.listener;

import com.talvirio.sdk.entity.AdRevenueEntity;

/**
 * Hears the revenue of each shown ad.
 */
public interface OnAdRevenueListener {
    void onAdRevenuePaid(AdRevenueEntity adRevenueEntity);
}
