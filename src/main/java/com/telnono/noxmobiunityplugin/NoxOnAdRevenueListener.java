package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnAdRevenueListener;

/**
 * Implemented on the Unity side; hears the revenue of each shown ad.
 */
public interface NoxOnAdRevenueListener extends OnAdRevenueListener {
}
