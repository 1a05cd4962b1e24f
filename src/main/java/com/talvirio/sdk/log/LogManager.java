package com.talvirio.sdk.log;

import com.talvirio.sdk.ads.bidding.entity.BidInfo;
import com.talvirio.sdk.logging.AdLogger;

/**
 * Writes the bid a show used, and how far the show got, to the SDK's log.
 */
public class LogManager {
    private static LogManager instance;

    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    public void logBidInfo(BidInfo bidInfo) {
        AdLogger.log("bid info: " + bidInfo);
    }
}
