package com.talvirio.sdk.ads.videoplay.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.util.HashMap;

/**
 * Reads still frames of a video, from a local file path or an http(s) URL. A frame that cannot be
 * read gives null.
 */
public class VideoThumbnailUtils {
    private static final String TAG = "VideoThumbnailUtils";

    public static Bitmap getFirstFrame(String url) {
        return getFrameAt(url, 0);
    }

    /**
     * @param url          local file path or http(s) URL of the video
     * @param playPosition position in milliseconds, as the player reports it
     */
    public static Bitmap getFrameAt(String url, long playPosition) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // The retriever takes microseconds.
            return retriever.getFrameAtTime(playPosition * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            Log.e(TAG, "frame error: " + e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
