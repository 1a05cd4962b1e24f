/*
 * Hosts a DSP interstitial in the web view that DspBaseActivity sets up, and forwards web events
 * to the OnInterstitialShowListener registered for the placement. createWebViewClient builds a
 * DspWebViewClient whose callback reports clicks (with a background network-state probe) and
 * impressions. handleClose notifies the listener once per activity, guarded by the inherited
 * closed flag. Every listener call is posted to mainHandler, so it runs on that handler's thread
 * whatever thread raised the web event. The placement, ad id, deep link and content fields all
 * come from DspBaseActivity.
 */
package com.talvirio.sdk.ads.dsp;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebViewClient;

import com.talvirio.sdk.ads.bidding.AdListenerRegistry;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.web.WebAdCallback;
import com.talvirio.sdk.core.net.NetworkProbe;
import com.talvirio.sdk.core.util.BackgroundExecutor;
import com.talvirio.sdk.core.util.NetworkStateChecker;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.logging.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.DeviceUtils;

/**
 * dsp 插屏广告展示的actvity
 */
public class DspInterstitialShowActivity extends DspBaseActivity {

    /**
     * Each placement gets its own cache path under "/Telnono/cache/dsp_", so two placements never
     * share a cached file.
     */
    @Override
    public WebViewClient createWebViewClient() {
        // TextUtils.isEmpty treats both null and "" as empty, so either one disables deep-link
        // opening. The value is captured once as final, so the anonymous callback can read it.
        final boolean hasDeepLink = (!TextUtils.isEmpty(deepLink));
        // String concatenation turns a null placementId into the path "/Telnono/cache/dsp_null".
        String fileName = "/Telnono/cache/"+"dsp_"+placementId;
        WebAdCallback callback = new WebAdCallback() {
            @Override
            public void onAdClick(String clickUrl) {
                // The reachability request runs on BackgroundExecutor so the click path does not
                // wait on network I/O. The notify and deep-link steps below proceed without
                // waiting for the probe to finish.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        int code = NetworkProbe.getInstance().getResponseCode("https://tracking.example/dsp/ws/test");
                        String connectionTypeString = DeviceUtils.getConnectionTypeString(DspInterstitialShowActivity.this);
                        // Only HTTP 200 counts as reachable. Any other code returned by
                        // getResponseCode records false, while the device's own network-available
                        // check is still reported separately.
                        if (code == 200) {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId,adId,true, NetworkStateChecker.isNetworkAvailable(DspInterstitialShowActivity.this),connectionTypeString, true);
                        } else {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId,adId,false, NetworkStateChecker.isNetworkAvailable(DspInterstitialShowActivity.this),connectionTypeString, true);
                        }
                    }
                });

                // The click is reported to the listener before any deep link is tried, and whether
                // or not the network is up.
                notifyClick(placementId);

                boolean isNetworkAvailable= NetworkStateChecker.isNetworkAvailable(DspInterstitialShowActivity.this);
                // Both conditions must hold. Offline, or with no deep link, the click is only
                // reported and nothing is opened.
                if(isNetworkAvailable && hasDeepLink){
                    openDeepLink(clickUrl);
                }
            }

            @Override
            public void onAdError(int errCode, String msg) {
            }

            @Override
            public void onAdImpression() {
                // The placement's frequency count is increased before the listener hears about the
                // impression, once per onAdImpression call.
                AdPlacementManager.getInstance().increaseFrequency(DspInterstitialShowActivity.this, placementId);
                notifyImpression(placementId);
            }
        };
        return new DspWebViewClient(this,content,placementId,adId,hasDeepLink,fileName, "mmkv_dsp_file_size",callback);
    }

    @Override
    public void handleClose(String placementId) {
        // Makes close idempotent: later calls return at once, so onInterstitialClose fires at most
        // once per activity.
        if (closed) {
            return;
        }
        closed = true;
        // The closed flag is set even when no listener is registered, so a listener registered
        // later is never told about this close.
        final OnInterstitialShowListener showListener = AdListenerRegistry.getInstance().getInterstitialShowListener(placementId);
        if (showListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showListener.onInterstitialClose();
                }
            });
        }
    }

    /**
     * Looks up the listener at each call. If none is registered for the placementId, the click is
     * dropped without error.
     */
    public void notifyClick(final String placementId){
        final OnInterstitialShowListener showListener = AdListenerRegistry.getInstance().getInterstitialShowListener(placementId);
        if (showListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showListener.onInterstitialClick();
                }
            });
        }
    }

    public void notifyImpression(final String placementId){
        // The lookup result is logged before the null check, so the log shows "listener:null" when
        // none is registered.
        final OnInterstitialShowListener showListener = AdListenerRegistry.getInstance().getInterstitialShowListener(placementId);
        AdLogger.log("DspBaseActivity"+"impCallback pid:"+placementId+",listener:"+showListener);
        if (showListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showListener.onInterstitialImpression();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
