/*
 * A BaseContext that reloads a rewarded video through AdLoadDispatcher and logs reward callbacks
 * by placement.
 */
package com.talvirio.sdk.ads.rewarded;

import android.content.Context;

import com.talvirio.sdk.common.context.AppInfo;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.fetch.AdLoadDispatcher;
import com.talvirio.sdk.utils.log.LogUtil;

/**
 * The rewarded video's context, registered under "aiad_rewarded_context": it reloads a placement's
 * rewarded video and reports a granted reward.
 */
public class RewardedContext extends BaseContext {
    private static final String TAG = "RewardedContext";

    public RewardedContext(Context context, AppInfo appInfo) {
        super(context, appInfo);
    }

    /**
     * isForce and isRetry are written to the log only. The load always goes through
     * loadRewardedVideo with null as its second argument.
     */
    public void loadAdDetail(String placementId, boolean isForce, boolean isRetry) {
        LogUtil.log(TAG, "loadAdDetail pid:" + placementId + ",force:" + isForce + ",retry:" + isRetry);
        AdLoadDispatcher.getInstance().loadRewardedVideo(placementId, null);
    }

    /**
     * Writes the placement id to the log and does nothing more.
     */
    public void invokeServerCallback(String placementId) {
        LogUtil.log(TAG, "invokeServerCallback pid:" + placementId);
    }
}
