package com.talvirio.sdk.export.listener;

/**
 * Called once an ad for the placement is cached.
 */
public interface OnWaitListener {
    void waitBack(String placementId);
}
