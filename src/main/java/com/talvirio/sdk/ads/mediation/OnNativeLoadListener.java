/*
 * Receives every loaded NativeAd at once as a list, or a failure code and message.
 */
package com.talvirio.sdk.ads.mediation;

import com.talvirio.sdk.ads.entity.NativeAd;

import java.util.List;

public interface OnNativeLoadListener {
    void onNativeLoadSuccess(List<NativeAd> list);

    void onNativeLoadFailed(int code, String message);
}
