package com.talvirio.sdk.ads.offline;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirio.sdk.export.listener.OnBannerShowListener;

/**
 * The web view a banner's web ad (an offline page, a DSP bid's markup) shows in.
 */
public class NoxWebView extends WebView {

    public NoxWebView(Context context) {
        super(context);
        getSettings().setAllowFileAccess(true);
    }

    public void loadOffline(Context context, String placementId) {
        loadUrl(Uri.fromFile(OfflineAdManager.getInstance().getOfflineFile(context, placementId)).toString());
    }

    /**
     * Puts this view in the banner view in place of its ad: the page's first load is the
     * impression, a link it opens is the click (opened in the browser).
     */
    public void showInBanner(ViewGroup bannerView, final OnBannerShowListener listener) {
        final Context context = bannerView.getContext();
        setWebViewClient(new WebViewClient() {
            private boolean impressed = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!impressed && listener != null) {
                    impressed = true;
                    listener.onBannerImpression();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (listener != null) {
                    listener.onBannerClick();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        });
        bannerView.removeAllViews();
        bannerView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
