/*
 * Writes one mediation action record per call as a single comma-separated line under the
 * MediationActionLog tag, through LogUtil.
 */
package com.talvirio.sdk.log.mediationlog;

import com.talvirio.sdk.utils.log.LogUtil;

/**
 * The mediation's action records (3000 request, 3001 loaded), written to the SDK's log.
 */
public class MediationActionLog {
    private static final String TAG = "MediationActionLog";
    private static MediationActionLog instance;

    public static synchronized MediationActionLog getInstance() {
        if (instance == null) {
            instance = new MediationActionLog();
        }
        return instance;
    }

    public void mediationActionLog(int action, int adSourceFlag, String placementId, String sourceId,
                                   String appId, String bidRequestId, String sessionId) {
        // Fields are joined in a fixed order, and a null id prints as the text null, e.g.
        // action:3000,source:1,pid:p1,...,sessionId:null.
        LogUtil.log(TAG, "action:" + action + ",source:" + adSourceFlag + ",pid:" + placementId
                + ",sourceId:" + sourceId + ",appId:" + appId + ",bidRequestId:" + bidRequestId
                + ",sessionId:" + sessionId);
    }
}
