package com.talvirio.sdk.ads.dsp;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirio.sdk.ads.web.WebAdCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Shows a DSP bid's markup from a cache file and reports the page's first load as the impression,
 * a link the page opens as the click, and a main-frame error as the error.
 */
public class DspWebViewClient extends WebViewClient {
    private final String content;
    private final File cacheFile;
    private final WebAdCallback callback;
    private boolean impressed = false;

    public DspWebViewClient(Activity activity, String content, String placementId, String adId,
                            boolean hasDeepLink, String fileName, String sizeStoreName, WebAdCallback callback) {
        this.content = content;
        this.cacheFile = new File(activity.getFilesDir(), fileName);
        this.callback = callback;
    }

    /**
     * Writes the markup to its cache file and loads that file.
     */
    public void load(WebView webView) {
        try {
            cacheFile.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
            webView.loadUrl(Uri.fromFile(cacheFile).toString());
        } catch (IOException | RuntimeException e) {
            callback.onAdError(-1, "markup cache failed: " + e.getMessage());
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!impressed) {
            impressed = true;
            callback.onAdImpression();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        callback.onAdClick(request.getUrl().toString());
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            callback.onAdError(error.getErrorCode(), String.valueOf(error.getDescription()));
        }
    }
}
