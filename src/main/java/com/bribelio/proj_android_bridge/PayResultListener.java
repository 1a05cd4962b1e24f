/*
 * Receives a purchase outcome: result JSON, or placement, extra, code and message.
 */
package com.bribelio.proj_android_bridge;

// 支付结果回调（Unity 实现）
public interface PayResultListener {
    void onPaySuccess(String payResultJson);

    void onPayFailed(String placementId, String developerExtra, int errorCode, String message);
}
