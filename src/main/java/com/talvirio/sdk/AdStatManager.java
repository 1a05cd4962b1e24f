/*
 * Keeps an in-memory click count for each placement and network pair and logs the new total on
 * each click. No getter exists, so the log is the only output, and the counts last only as long as
 * the process.
 */
package com.talvirio.sdk;

import com.talvirio.sdk.logging.AdLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the ad clicks of each placement and network.
 */
public class AdStatManager {
    private static AdStatManager instance;

    private final Map<String, Integer> clicks = new HashMap<>();

    /**
     * Synchronized, so concurrent first calls build a single instance.
     */
    public static synchronized AdStatManager getInstance() {
        if (instance == null) {
            instance = new AdStatManager();
        }
        return instance;
    }

    public synchronized void recordClick(String placementId, String networkName) {
        // The key joins both parts with "_", for example "home" and "netA" give "home_netA". A
        // null part becomes the text "null".
        String key = placementId + "_" + networkName;
        Integer count = clicks.get(key);
        // A missing key starts at 1. The method is synchronized, so concurrent clicks do not lose
        // increments.
        clicks.put(key, count == null ? 1 : count + 1);
        AdLogger.log("click pid:" + placementId + ",network:" + networkName + ",clicks:" + clicks.get(key));
    }
}
