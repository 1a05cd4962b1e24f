/*
 * Reports a material download: a start and progress values with total and current counts, then
 * either success or an SDKError.
 */
package com.ralrilor.app.paylibrary.listener;

import com.ralrilor.app.paylibrary.SDKError;

public interface OnMaterialDownloadListener {
    void onDownloadFailed(SDKError error);

    void onDownloadStart(int totalCount, int currentCount);

    void onDownloadSuccess();

    void onProgress(int totalCount, int currentCount, int progress);
}
