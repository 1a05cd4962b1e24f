/*
 * Streams a URL to a local file through one shared OkHttp client. onDownloadStart runs on the
 * caller's thread, and every later callback runs on OkHttp's callback thread. Progress is reported
 * only when the integer percentage changes. A failed write deletes the partial file before failure
 * is reported.
 */
package com.ralrilor.app.paylibrary.network.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载，回调在下载线程
 */
public class Downloader {

    private static final OkHttpClient client = new OkHttpClient();

    public static void download(String url, final String filePath, final DownloadListener listener) {
        // Fires before the request is queued, on the calling thread.
        listener.onDownloadStart();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(-1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // Closing before reporting releases the connection. The code and message stay
                    // readable afterwards.
                    response.close();
                    listener.onDownloadFailed(response.code(), response.message());
                    return;
                }
                File file = new File(filePath);
                // Creates any missing parent directories for filePath.
                file.getParentFile().mkdirs();
                // contentLength is -1 when the server sends no length, and progress then stays at
                // 0 until success.
                long total = response.body().contentLength();
                long current = 0;
                int lastProgress = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        // Example: 50,000 of 200,000 bytes gives 25. Multiplying before dividing
                        // keeps integer precision, and long arithmetic avoids overflow on large
                        // files.
                        int progress = total > 0 ? (int) (current * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            listener.onProgress(progress);
                        }
                    }
                } catch (IOException e) {
                    // Removes the partial file so a failed download leaves nothing at filePath.
                    file.delete();
                    listener.onDownloadFailed(-1, e.toString());
                    return;
                }
                // Runs only after try-with-resources has closed both streams, so the written bytes
                // are flushed to the file.
                listener.onDownloadSuccess(filePath);
            }
        });
    }
}
