/*
 * Gets the bid response entity on success, and also gets it, with a code and message, on failure.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.entity.SDKBidResponseEntity;

public interface OnBidResponseListener {
    void onSuccess(SDKBidResponseEntity bidResponseEntity);

    void onFailed(SDKBidResponseEntity bidResponseEntity, int code, String message);
}
