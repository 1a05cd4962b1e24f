/*
 * The result of loading a video: the AiadVideo, or an error code and message.
 */
package com.talvirio.sdk.export.listener;

import com.talvirio.sdk.export.entity.AiadVideo;

public interface OnVideoLoadListener {
    void onLoadFailed(int code, String message);

    void onLoadSuccess(AiadVideo video);
}
