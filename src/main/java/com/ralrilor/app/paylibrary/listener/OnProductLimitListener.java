/*
 * Reports a product's remaining time in milliseconds, or an SDKError in its place.
 */
package com.ralrilor.app.paylibrary.listener;

import com.ralrilor.app.paylibrary.SDKError;

public interface OnProductLimitListener {
    /**
     * @param left 剩余时间，毫秒
     */
    void onTimeLeft(long left);

    void onError(SDKError error);
}
