/*
 * Result of checkConfigUpdate, posted on the main thread: stored or not.
 */
package com.talvirio.sdk.crazycache.config;

public interface ConfigUpdateCallback {
    void onUpdateSuccess();

    void onUpdateFailed();
}
