package com.talvirio.sdk.export.listener;

/**
 * Result of a cache-mode fetch started through TelnonoAdFetcher.
 */
public interface OnAdCacheStartListener {
    void startSuccess();

    void startFailed(int code, String message);
}
