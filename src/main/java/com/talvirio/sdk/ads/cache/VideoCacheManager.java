/*
 * Maps an ad video URL to a file under the app cache directory, named by a hash of the URL. When
 * that file is absent, getCachedUrl starts an asynchronous OkHttp download and returns the remote
 * URL, so the first play streams and later plays use the file. A shared set prevents two downloads
 * of one URL at once. Every download, whether it succeeds or fails, ends by removing its URL from
 * that set.
 */
package com.talvirio.sdk.ads.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.common.utils.HashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
    /**
     * This is a subdirectory of the app's cache dir, which Android may clear. Cleared videos are
     * downloaded again on their next request.
     */
    private static final String CACHE_DIR = "nox_video_cache";

    private static final VideoCacheManager instance = new VideoCacheManager();

    /**
     * A single client serves all downloads, so they share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * URLs whose download is running, so a URL is fetched only once at a time.
     */
    private final Set<String> downloading = new HashSet<>();

    public static VideoCacheManager getInstance() {
        return instance;
    }

    public String getCachedUrl(Context context, String url) {
        // Empty or null values, and values not starting with "http" such as local paths, are
        // returned unchanged and never cached. "https" URLs also pass this prefix test.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        // The name depends only on the URL's hash, so the same URL always maps to the same file.
        File videoFile = new File(dir, HashUtil.hash(url) + ".mp4");
        if (videoFile.exists()) {
            return videoFile.getAbsolutePath();
        }
        // The remote URL is returned at once. The local file is used only by a call made after the
        // download has finished.
        startDownload(url, videoFile);
        return url;
    }

    private void startDownload(final String url, final File videoFile) {
        synchronized (downloading) {
            // add returns false when the URL is already downloading, so a repeated call while one
            // is in flight starts nothing.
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
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        Log.e(TAG, "download failed: " + url + " code " + response.code());
                        // A non-2xx or bodyless response stores nothing. The finally block still
                        // closes the response and clears the URL.
                        return;
                    }
                    saveBody(response, videoFile);
                } catch (IOException e) {
                    Log.e(TAG, "download failed: " + url + " " + e.getMessage());
                } finally {
                    response.close();
                    // Clearing the URL here lets a later getCachedUrl retry a failed download.
                    finishDownload(url);
                }
            }
        });
    }

    /**
     * Writes a response's body to the file through a temporary file, so a half-written file is
     * never taken as cached.
     */
    public static void saveBody(Response response, File file) throws IOException {
        File tempFile = new File(file.getParentFile(), file.getName() + ".tmp");
        // The result of mkdirs is not checked. If the directory cannot be created, opening the
        // stream below throws an IOException.
        file.getParentFile().mkdirs();
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // Only a completed copy is renamed into place. If the rename fails, the temp file is
        // deleted and the IOException reaches the download callback, which logs it.
        if (!tempFile.renameTo(file)) {
            tempFile.delete();
            throw new IOException("not stored: " + file);
        }
    }

    private void finishDownload(String url) {
        synchronized (downloading) {
            downloading.remove(url);
        }
    }
}
