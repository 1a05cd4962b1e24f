package com.talvirio.sdk.ads.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps ad videos in the app's cache directory. A video already downloaded is answered by its
 * local path; otherwise its download starts in the background and the remote URL is answered.
 */
public class VideoCacheManager {
    private static final String TAG = "VideoCacheManager";
    private static final String CACHE_DIR = "nox_video_cache";

    private static final VideoCacheManager instance = new VideoCacheManager();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * URLs whose download is running, so a URL is fetched only once at a time.
     */
    private final Set<String> downloading = new HashSet<>();

    public static VideoCacheManager getInstance() {
        return instance;
    }

    public String getCachedUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        File videoFile = new File(dir, md5(url) + ".mp4");
        if (videoFile.exists()) {
            return videoFile.getAbsolutePath();
        }
        startDownload(url, dir, videoFile);
        return url;
    }

    private void startDownload(final String url, final File dir, final File videoFile) {
        synchronized (downloading) {
            if (!downloading.add(url)) {
                return;
            }
        }
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download failed: " + url + " " + e.getMessage());
                finishDownload(url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The video is written to a temporary file first, so a half-written file is never
                // answered as cached.
                File tempFile = new File(dir, videoFile.getName() + ".tmp");
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        Log.e(TAG, "download failed: " + url + " code " + response.code());
                        return;
                    }
                    dir.mkdirs();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(tempFile);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                    if (!tempFile.renameTo(videoFile)) {
                        tempFile.delete();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "download failed: " + url + " " + e.getMessage());
                    tempFile.delete();
                } finally {
                    response.close();
                    finishDownload(url);
                }
            }
        });
    }

    private void finishDownload(String url) {
        synchronized (downloading) {
            downloading.remove(url);
        }
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, digest.digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
