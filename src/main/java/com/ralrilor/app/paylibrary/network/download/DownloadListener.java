/*
 * Download callbacks: a start, integer progress percentages, then either the saved file path or a
 * code and message.
 */
package com.ralrilor.app.paylibrary.network.download;

public interface DownloadListener {
    void onDownloadStart();

    /**
     * @param progress 0 - 100
     */
    void onProgress(int progress);

    void onDownloadSuccess(String filePath);

    void onDownloadFailed(int code, String message);
}
