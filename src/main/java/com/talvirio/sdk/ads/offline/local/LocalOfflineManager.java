/*
 * Shows the stored offline page of a placement in a banner view and reloads it on demand.
 * showLocalOffline remembers the view per placement, and onLocalVisible uses that memory to reload
 * the page in the web view it finds there.
 */
package com.talvirio.sdk.ads.offline.local;

import android.content.Context;
import android.view.ViewGroup;

import com.talvirio.sdk.ads.offline.NoxWebView;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.export.listener.OnBannerShowListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Local offline ads: the offline page of the placement the remote config names for a large
 * banner, shown in the banner view and reloaded each time the view becomes visible again.
 */
public class LocalOfflineManager {
    private static LocalOfflineManager instance;

    /**
     * Keeps only weak references, so a remembered banner view can still be garbage-collected, and
     * then onLocalVisible does nothing.
     */
    private final Map<String, WeakReference<ViewGroup>> shownViews = new HashMap<>();

    public static synchronized LocalOfflineManager getInstance() {
        if (instance == null) {
            instance = new LocalOfflineManager();
        }
        return instance;
    }

    public void showLocalOffline(String placementId, int size, ViewGroup bannerView, OnBannerShowListener listener) {
        if (!OfflineAdManager.getInstance().hasOfflineAd(placementId)) {
            if (listener != null) {
                // The listener may be null. Without a stored page nothing is shown and the error
                // code is -1.
                listener.onBannerError(-1, "no local offline ad");
            }
            return;
        }
        // A later show for the same placement replaces the earlier view in the map.
        shownViews.put(placementId, new WeakReference<>(bannerView));
        OfflineAdManager.getInstance().showOfflineAd(placementId, bannerView, listener);
    }

    public void onLocalVisible(Context context, String placementId) {
        WeakReference<ViewGroup> viewReference = shownViews.get(placementId);
        ViewGroup bannerView = viewReference == null ? null : viewReference.get();
        // Reloads only when the view's first child is a NoxWebView. Otherwise, or when the view is
        // gone, the call has no effect.
        if (bannerView != null && bannerView.getChildAt(0) instanceof NoxWebView) {
            ((NoxWebView) bannerView.getChildAt(0)).loadOffline(context, placementId);
        }
    }
}
