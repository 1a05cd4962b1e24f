/*
 * Records the SDK's analytics events as log lines. Each public track method names an event and
 * passes its values to logEvent as alternating key and value arguments. logEvent packs them into a
 * Bundle and logs the event name followed by the bundle. Nothing here keeps state apart from the
 * singleton itself, so the methods may be called in any order.
 */
package com.talvirio.sdk.other;

import android.os.Bundle;
import android.util.Log;

import com.talvirio.sdk.ads.bidding.entity.BidInfo;

/**
 * The SDK's analytics events. Firebase Analytics is not part of this build: each event is
 * written to the log with its parameters, under the event name the tracker gives it.
 */
public class FirebaseLog {
    private static final String TAG = "FirebaseLog";
    private static FirebaseLog instance;

    public static synchronized FirebaseLog getInstance() {
        if (instance == null) {
            instance = new FirebaseLog();
        }
        return instance;
    }

    /**
     * Logs the event with its parameters, given as name, value, name, value...
     */
    private void logEvent(String event, Object... parameters) {
        // Each value is stored as text through String.valueOf, so ints, longs and booleans become
        // strings and a null value becomes the text null.
        Bundle bundle = new Bundle();
        // Walks the arguments in pairs; an odd trailing argument is ignored, and no arguments give
        // an empty bundle. Example: ("placement_id", "p1", "status", 2) puts placement_id=p1 at
        // i=0 and status=2 at i=2, then stops at i=4.
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            // Each key must be a String, or the cast throws ClassCastException.
            bundle.putString((String) parameters[i], String.valueOf(parameters[i + 1]));
        }
        // Uses Log.d directly, not AdLogger, so these lines are written whether or not debug mode
        // is on.
        Log.d(TAG, event + " " + bundle);
    }

    /**
     * Keys go in the order placement, ad source, app, source id; sdk_click_new and sdk_show_new
     * start with the same order.
     */
    public void trackSDKRequestNew(String placementId, String adSource, String appId, String sourceId, int status, String message) {
        logEvent("sdk_request", "placement_id", placementId, "ad_source", adSource, "app_id", appId,
                "source_id", sourceId, "status", status, "message", message);
    }

    /**
     * Ten pairs: the loop counters, cache pool flag and concurrency count are ints and duration is
     * a long, all logged as text.
     */
    public void trackSDKWaterfallRequest(String placementId, String sourceId, String appId, int status, String message,
                                         int totalLoopTime, int loopTime, int cachePoolFlag, int concurrentNum, long duration) {
        logEvent("sdk_waterfall_request", "placement_id", placementId, "source_id", sourceId, "app_id", appId,
                "status", status, "message", message, "total_loop_time", totalLoopTime, "loop_time", loopTime,
                "cache_pool_flag", cachePoolFlag, "concurrent_num", concurrentNum, "duration", duration);
    }

    /**
     * Logs under rc_third_mediation_retry, not under a name built from the method's name.
     */
    public void trackIsTrying(String placementId, String branch) {
        logEvent("rc_third_mediation_retry", "placement_id", placementId, "branch", branch);
    }

    /**
     * The retry start time and interval are logged as raw numbers, with no unit conversion.
     */
    public void trackRCThirdMediationRequest(String placementId, String sourceId, int status, boolean isRetry,
                                             long retryStartTime, long retryInterval, long duration, String message) {
        logEvent("rc_third_mediation_request", "placement_id", placementId, "source_id", sourceId,
                "status", status, "is_retry", isRetry, "retry_start_time", retryStartTime,
                "retry_interval", retryInterval, "duration", duration, "message", message);
    }

    public void trackRCThirdMediationShow(String placementId, String sourceId, String adId) {
        logEvent("rc_third_mediation_show", "placement_id", placementId, "source_id", sourceId,
                "ad_id", adId);
    }

    /**
     * Uses the same rc_third_mediation_show event name as the shorter overload, so the two can be
     * told apart only by this one's extra network and real_ keys.
     */
    public void trackRCThirdMediationShow(String placementId, String networkSourceName, String sourceId,
                                          String realSourceName, String realSourceId, String adId) {
        logEvent("rc_third_mediation_show", "placement_id", placementId, "network", networkSourceName,
                "source_id", sourceId, "real_network", realSourceName, "real_source_id", realSourceId,
                "ad_id", adId);
    }

    /**
     * Click and close carry the same three keys as the shorter show event.
     */
    public void trackRCThirdMediationClick(String placementId, String sourceId, String adId) {
        logEvent("rc_third_mediation_click", "placement_id", placementId, "source_id", sourceId,
                "ad_id", adId);
    }

    public void trackRCThirdMediationClose(String placementId, String sourceId, String adId) {
        logEvent("rc_third_mediation_close", "placement_id", placementId, "source_id", sourceId,
                "ad_id", adId);
    }

    public void trackRCThirdMediationShowError(String placementId, String sourceId, String reason, String adId) {
        logEvent("rc_third_mediation_show_error", "placement_id", placementId, "source_id", sourceId,
                "reason", reason, "ad_id", adId);
    }

    /**
     * Booleans are logged as true or false; connectionType is a free-text label, such as the ones
     * DeviceUtils returns.
     */
    public void trackDspShowNetState(String placementId, String adId, boolean probeReachable, boolean networkAvailable,
                                     String connectionType, boolean isClick) {
        logEvent("dsp_show_net_state", "placement_id", placementId, "ad_id", adId,
                "probe_reachable", probeReachable, "network_available", networkAvailable,
                "connection_type", connectionType, "is_click", isClick);
    }

    /**
     * Passes no parameters, so the logged bundle is empty.
     */
    public void adjustTrackClick() {
        logEvent("adjust_click");
    }

    public void trackBannerShowStart(String placementId) {
        logEvent("banner_show_start", "placement_id", placementId);
    }

    /**
     * Reads four getters of bidInfo, so it needs a non-null bidInfo.
     */
    public void trackBidEvent(BidInfo bidInfo) {
        logEvent("bid_event", "placement_id", bidInfo.getPlacementId(), "bid_type", bidInfo.getBidType(),
                "network", bidInfo.getNetworkName(), "status", bidInfo.getStatus());
    }

    public void trackBiddingShowStart(String placementId) {
        logEvent("bidding_show_start", "placement_id", placementId);
    }

    public void trackBiddingShow(String placementId, String sourceId) {
        logEvent("bidding_show", "placement_id", placementId, "source_id", sourceId);
    }

    public void trackBiddingClick(String placementId, String sourceId) {
        logEvent("bidding_click", "placement_id", placementId, "source_id", sourceId);
    }

    /**
     * The bidding, offline and third-mediation events take only the placement plus a source, a
     * network flag or a reason.
     */
    public void trackBiddingShowError(String placementId, String sourceId, String reason) {
        logEvent("bidding_show_error", "placement_id", placementId, "source_id", sourceId, "reason", reason);
    }

    public void trackOfflineShowStart(String placementId) {
        logEvent("offline_show_start", "placement_id", placementId);
    }

    /**
     * isWifi is an int flag and is logged as its number.
     */
    public void trackOfflineShow(String placementId, int isWifi) {
        logEvent("offline_show", "placement_id", placementId, "is_wifi", isWifi);
    }

    public void trackOfflineClick(String placementId, int isWifi) {
        logEvent("offline_click", "placement_id", placementId, "is_wifi", isWifi);
    }

    public void trackOfflineShowError(String placementId, String reason) {
        logEvent("offline_show_error", "placement_id", placementId, "reason", reason);
    }

    public void trackThirdMediationShow(String placementId, String sourceId) {
        logEvent("third_mediation_show", "placement_id", placementId, "source_id", sourceId);
    }

    public void trackThirdMediationClick(String placementId, String sourceId) {
        logEvent("third_mediation_click", "placement_id", placementId, "source_id", sourceId);
    }

    /**
     * Uses the same six keys as trackSDKShowEvent; only the event name separates the start of a
     * show from the show itself.
     */
    public void trackSDKShowStartEvent(String placementId, String sourceId, String appId, String adSource,
                                       int cacheCount, String adId) {
        logEvent("sdk_show_start", "placement_id", placementId, "source_id", sourceId, "app_id", appId,
                "ad_source", adSource, "cache_count", cacheCount, "ad_id", adId);
    }

    public void trackSDKShowEvent(String placementId, String sourceId, String appId, String adSource,
                                  int cacheCount, String adId) {
        logEvent("sdk_show", "placement_id", placementId, "source_id", sourceId, "app_id", appId,
                "ad_source", adSource, "cache_count", cacheCount, "ad_id", adId);
    }

    /**
     * reason takes the place that cache_count has in the show events.
     */
    public void trackSDKShowErrorEvent(String placementId, String sourceId, String appId, String adSource,
                                       String reason, String adId) {
        logEvent("sdk_show_error", "placement_id", placementId, "source_id", sourceId, "app_id", appId,
                "ad_source", adSource, "reason", reason, "ad_id", adId);
    }

    public void trackSDKClickEvent(String placementId, String sourceId, String appId, String adSource, String adId) {
        logEvent("sdk_click", "placement_id", placementId, "source_id", sourceId, "app_id", appId,
                "ad_source", adSource, "ad_id", adId);
    }

    public void trackSDKClickNew(String placementId, String adSource, String appId, String sourceId) {
        logEvent("sdk_click_new", "placement_id", placementId, "ad_source", adSource, "app_id", appId,
                "source_id", sourceId);
    }

    /**
     * The only event that carries show_id.
     */
    public void trackSDKShowNew(String placementId, String adSource, String appId, String sourceId, String showId) {
        logEvent("sdk_show_new", "placement_id", placementId, "ad_source", adSource, "app_id", appId,
                "source_id", sourceId, "show_id", showId);
    }
}
