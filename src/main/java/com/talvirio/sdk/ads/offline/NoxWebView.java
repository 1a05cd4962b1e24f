package com.talvirio.sdk.ads.offline;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

/**
 * The web view an offline ad shows in: it loads the placement's offline page from the app's cache.
 */
public class NoxWebView extends WebView {

    public NoxWebView(Context context) {
        super(context);
        getSettings().setAllowFileAccess(true);
    }

    public void loadOffline(Context context, String placementId) {
        loadUrl(Uri.fromFile(OfflineAdManager.getInstance().getOfflineFile(context, placementId)).toString());
    }
}
