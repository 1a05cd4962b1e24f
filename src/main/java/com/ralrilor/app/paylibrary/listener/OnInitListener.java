/*
 * Reports the SDK initialization outcome: success, or failure with an error code and message.
 */
package com.ralrilor.app.paylibrary.listener;

public interface OnInitListener {
    void onInitSuccess();

    void onInitFailed(int errorCode, String errorMessage);
}
