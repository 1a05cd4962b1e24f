/*
 * The result of one AdLoader load: the ad, which a native load may deliver as null, or an error
 * code and message.
 */
package com.talvirio.sdk.loader;

public interface AdLoadCallback<T> {
    void onExecutorSuccess(T ad);

    void onExecutorFailed(int errorCode, String message);
}
