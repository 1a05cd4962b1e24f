/*
 * Result callback for ConfigManager.requestServerConfig. onFailed gets -1 for network failures,
 * otherwise the HTTP or server error code.
 */
package com.ralrilor.app.paylibrary.config;

public interface OnConfigUpdateListener {
    void onSuccess();

    void onFailed(int errorCode, String errorMessage);
}
