package com.talvirio.sdk.other;

import android.os.Bundle;
import android.util.Log;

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
}
