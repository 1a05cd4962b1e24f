package com.bribelio.proj_android_bridge;

// 素材下载回调（Unity 实现）
public interface MaterialDownloadListener {
    void onDownloadFailed(int code, String message);

    void onDownloadStart(int count, int totalSize);

    void onDownloadSuccess();

    void onProgress(int index, int current, int total);
}
