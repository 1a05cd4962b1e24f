/*
 * Receives a limited product's remaining time, or an error code.
 */
package com.bribelio.proj_android_bridge;

// 商品限时倒计时回调（Unity 实现）
public interface ProductLimitListener {
    void onTimeLeft(long left);

    void onError(int code, String message);
}
