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

    private void logEvent(String event, Bundle bundle) {
        Log.d(TAG, event + " " + bundle);
    }

    public void trackSDKRequestNew(String placementId, String adSource, String appId, String sourceId, int status, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("ad_source", adSource);
        bundle.putString("app_id", appId);
        bundle.putString("source_id", sourceId);
        bundle.putInt("status", status);
        bundle.putString("message", message);
        logEvent("sdk_request", bundle);
    }

    public void trackSDKWaterfallRequest(String placementId, String sourceId, String appId, int status, String message,
                                         int totalLoopTime, int loopTime, int cachePoolFlag, int concurrentNum, long duration) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        bundle.putString("app_id", appId);
        bundle.putInt("status", status);
        bundle.putString("message", message);
        bundle.putInt("total_loop_time", totalLoopTime);
        bundle.putInt("loop_time", loopTime);
        bundle.putInt("cache_pool_flag", cachePoolFlag);
        bundle.putInt("concurrent_num", concurrentNum);
        bundle.putLong("duration", duration);
        logEvent("sdk_waterfall_request", bundle);
    }

    public void trackIsTrying(String placementId, String branch) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("branch", branch);
        logEvent("rc_third_mediation_retry", bundle);
    }

    public void trackRCThirdMediationRequest(String placementId, String sourceId, int status, boolean isRetry,
                                             long retryStartTime, long retryInterval, long duration, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        bundle.putInt("status", status);
        bundle.putBoolean("is_retry", isRetry);
        bundle.putLong("retry_start_time", retryStartTime);
        bundle.putLong("retry_interval", retryInterval);
        bundle.putLong("duration", duration);
        bundle.putString("message", message);
        logEvent("rc_third_mediation_request", bundle);
    }

    public void trackRCThirdMediationShow(String placementId, String sourceId, String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        bundle.putString("ad_id", adId);
        logEvent("rc_third_mediation_show", bundle);
    }

    public void trackRCThirdMediationShow(String placementId, String networkSourceName, String sourceId,
                                          String realSourceName, String realSourceId, String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("network", networkSourceName);
        bundle.putString("source_id", sourceId);
        bundle.putString("real_network", realSourceName);
        bundle.putString("real_source_id", realSourceId);
        bundle.putString("ad_id", adId);
        logEvent("rc_third_mediation_show", bundle);
    }

    public void trackRCThirdMediationClick(String placementId, String sourceId, String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        bundle.putString("ad_id", adId);
        logEvent("rc_third_mediation_click", bundle);
    }

    public void trackRCThirdMediationClose(String placementId, String sourceId, String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        bundle.putString("ad_id", adId);
        logEvent("rc_third_mediation_close", bundle);
    }

    public void trackRCThirdMediationShowError(String placementId, String sourceId, String reason, String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        bundle.putString("reason", reason);
        bundle.putString("ad_id", adId);
        logEvent("rc_third_mediation_show_error", bundle);
    }

    public void trackDspShowNetState(String placementId, String adId, boolean probeReachable, boolean networkAvailable,
                                     String connectionType, boolean isClick) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("ad_id", adId);
        bundle.putBoolean("probe_reachable", probeReachable);
        bundle.putBoolean("network_available", networkAvailable);
        bundle.putString("connection_type", connectionType);
        bundle.putBoolean("is_click", isClick);
        logEvent("dsp_show_net_state", bundle);
    }

    public void adjustTrackClick() {
        logEvent("adjust_click", new Bundle());
    }

    public void trackBannerShowStart(String placementId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        logEvent("banner_show_start", bundle);
    }

    public void trackBidEvent(BidInfo bidInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", bidInfo.getPlacementId());
        bundle.putString("bid_type", bidInfo.getBidType());
        bundle.putString("network", bidInfo.getNetworkName());
        bundle.putInt("status", bidInfo.getStatus());
        logEvent("bid_event", bundle);
    }

    public void trackBiddingShowStart(String placementId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        logEvent("bidding_show_start", bundle);
    }

    public void trackBiddingShow(String placementId, String sourceId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        logEvent("bidding_show", bundle);
    }

    public void trackBiddingClick(String placementId, String sourceId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        logEvent("bidding_click", bundle);
    }

    public void trackBiddingShowError(String placementId, String sourceId, String reason) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        bundle.putString("reason", reason);
        logEvent("bidding_show_error", bundle);
    }

    public void trackOfflineShowStart(String placementId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        logEvent("offline_show_start", bundle);
    }

    public void trackOfflineShow(String placementId, int isWifi) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putInt("is_wifi", isWifi);
        logEvent("offline_show", bundle);
    }

    public void trackOfflineClick(String placementId, int isWifi) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putInt("is_wifi", isWifi);
        logEvent("offline_click", bundle);
    }

    public void trackOfflineShowError(String placementId, String reason) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("reason", reason);
        logEvent("offline_show_error", bundle);
    }

    public void trackThirdMediationShow(String placementId, String sourceId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        logEvent("third_mediation_show", bundle);
    }

    public void trackThirdMediationClick(String placementId, String sourceId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        logEvent("third_mediation_click", bundle);
    }

    public void trackSDKShowStartEvent(String placementId, String sourceId, String appId, String adSource,
                                       int cacheCount, String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        bundle.putString("app_id", appId);
        bundle.putString("ad_source", adSource);
        bundle.putInt("cache_count", cacheCount);
        bundle.putString("ad_id", adId);
        logEvent("sdk_show_start", bundle);
    }

    public void trackSDKShowEvent(String placementId, String sourceId, String appId, String adSource,
                                  int cacheCount, String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        bundle.putString("app_id", appId);
        bundle.putString("ad_source", adSource);
        bundle.putInt("cache_count", cacheCount);
        bundle.putString("ad_id", adId);
        logEvent("sdk_show", bundle);
    }

    public void trackSDKShowErrorEvent(String placementId, String sourceId, String appId, String adSource,
                                       String reason, String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        bundle.putString("app_id", appId);
        bundle.putString("ad_source", adSource);
        bundle.putString("reason", reason);
        bundle.putString("ad_id", adId);
        logEvent("sdk_show_error", bundle);
    }

    public void trackSDKClickEvent(String placementId, String sourceId, String appId, String adSource, String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("source_id", sourceId);
        bundle.putString("app_id", appId);
        bundle.putString("ad_source", adSource);
        bundle.putString("ad_id", adId);
        logEvent("sdk_click", bundle);
    }

    public void trackSDKClickNew(String placementId, String adSource, String appId, String sourceId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("ad_source", adSource);
        bundle.putString("app_id", appId);
        bundle.putString("source_id", sourceId);
        logEvent("sdk_click_new", bundle);
    }

    public void trackSDKShowNew(String placementId, String adSource, String appId, String sourceId, String showId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putString("ad_source", adSource);
        bundle.putString("app_id", appId);
        bundle.putString("source_id", sourceId);
        bundle.putString("show_id", showId);
        logEvent("sdk_show_new", bundle);
    }
}
