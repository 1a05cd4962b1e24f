/*
 * Game-implemented callbacks for material downloads: start, progress with counts, then success or
 * failure.
 */
package com.bribelio.proj_android_bridge;

// 素材下载回调（Unity 实现）
public interface MaterialDownloadListener {
    void onDownloadFailed(int code, String message);

    void onDownloadStart(int totalCount, int currentCount);

    void onDownloadSuccess();

    void onProgress(int totalCount, int currentCount, int progress);
}
