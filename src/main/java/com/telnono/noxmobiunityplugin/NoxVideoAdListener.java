package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadVideo;

/**
 * Implemented by Unity: full-screen video load and show callbacks.
 */
public interface NoxVideoAdListener {
    void onLoadFailed(int code, String msg);

    void onLoadSuccess(AiadVideo video);

    void onVideoStart();

    void onVideoPlaying();

    void onVideoClick();

    void onVideoFinish();

    void onVideoClose();

    void onVideoError(int code, String msg);
}
