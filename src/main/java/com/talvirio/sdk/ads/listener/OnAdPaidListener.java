/*
 * Receives one AdRevenueEntity per onPaid call; NoxAd holds an instance of it.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.entity.AdRevenueEntity;

public interface OnAdPaidListener {
    void onPaid(AdRevenueEntity adRevenueEntity);
}
