/*
 * Reads the bid's markup, placement, ad id and deep link from the starting Intent. It then builds
 * a full-screen WebView with a close button in a FrameLayout and hands loading to the subclass's
 * DspWebViewClient. Subclasses supply that client and the close handling. handleClose runs from
 * onDestroy, so it fires for the close button, back navigation and any other finish.
 */
package com.talvirio.sdk.ads.dsp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.talvirio.sdk.core.util.AdClickOpener;

/**
 * Full-screen DSP ad: the bid's markup in a WebView, with the activity itself as the page's
 * JavaScript bridge, and a close button.
 */
public abstract class DspBaseActivity extends Activity {
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_PLACEMENT_ID = "placementId";
    public static final String EXTRA_AD_ID = "adId";
    public static final String EXTRA_DEEP_LINK = "deepLink";
    /** The name under which the page reaches the activity's @JavascriptInterface methods. */
    public static final String JS_BRIDGE_NAME = "telnonoDsp";

    protected String content;
    protected String placementId;
    protected String adId;
    protected String deepLink;
    protected boolean closed = false;
    /**
     * This handler is bound to the main looper so code can post UI work from the JavaScript
     * bridge, whose calls WebView delivers on a background thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected WebView webView;

    public abstract WebViewClient createWebViewClient();

    public abstract void handleClose(String placementId);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = getIntent().getStringExtra(EXTRA_CONTENT);
        placementId = getIntent().getStringExtra(EXTRA_PLACEMENT_ID);
        adId = getIntent().getStringExtra(EXTRA_AD_ID);
        deepLink = getIntent().getStringExtra(EXTRA_DEEP_LINK);

        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.addJavascriptInterface(this, JS_BRIDGE_NAME);
        // The cast requires createWebViewClient to return a DspWebViewClient; any other client
        // makes onCreate throw ClassCastException here.
        DspWebViewClient client = (DspWebViewClient) createWebViewClient();
        webView.setWebViewClient(client);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button closeButton = new Button(this);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The button is added after the WebView, so it draws on top of it, and is pinned to the
        // top end corner.
        root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        // Loading starts only once the content view is set, so the page renders into the attached
        // WebView.
        client.load(webView);
    }

    /**
     * Opens the clicked link, its redirects followed.
     */
    public void openDeepLink(String url) {
        // This uses the ad id and placement id read in onCreate, so it gives nulls if called
        // before onCreate has run.
        AdClickOpener.open(this, adId, placementId, null, 10, url);
    }

    @Override
    protected void onDestroy() {
        // handleClose runs before the WebView is destroyed and before super.onDestroy, so the
        // subclass still sees the activity's fields and view.
        handleClose(placementId);
        webView.destroy();
        super.onDestroy();
    }
}
