/*
 * Reports a payment outcome. Success delivers a PayResultInfo. Failure gives the placement, the
 * developer extra string, an error code and a message.
 */
package com.ralrilor.app.paylibrary.listener;

import com.ralrilor.app.paylibrary.paysdk.PayResultInfo;

public interface OnPayResultListener {
    void onPaySuccess(PayResultInfo payResultInfo);

    void onPayFailed(String placementId, String developerExtra, int errorCode, String message);
}
