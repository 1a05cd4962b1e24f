/*
 * Callback that receives a pay result as a numeric code plus an untyped payload, which the
 * receiver must cast to the type it expects.
 */
package com.ralrilor.app.googlepay.listener;

public interface GooglePayResultListener {
    void payResult(int code, Object object);
}
