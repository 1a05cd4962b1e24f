/*
 * Hosts a DSP rewarded video in the DspBaseActivity web view and forwards its events to the
 * OnRewardedVideoShowListener registered for the placement. Web-view callbacks handle clicks and
 * errors. The page drives start and reward through the @JavascriptInterface methods, which Android
 * invokes on a WebView background thread; listener calls are therefore posted to mainHandler. Two
 * flags keep the lifecycle single-shot: closed (inherited) limits handleClose to one notification,
 * and rewarded limits the reward to one. openDeepLink is overridden to try the deep link first and
 * fall back to the click URL.
 */
package com.talvirio.sdk.ads.dsp;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.talvirio.sdk.ads.bidding.AdListenerRegistry;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.web.WebAdCallback;
import com.talvirio.sdk.core.net.NetworkProbe;
import com.talvirio.sdk.core.util.AdClickOpener;
import com.talvirio.sdk.core.util.BackgroundExecutor;
import com.talvirio.sdk.core.util.NetworkStateChecker;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.logging.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.DeviceUtils;

/**
 * dsp 视频广告展示的actvity
 */
public class DspRewardShowActivity extends DspBaseActivity {
    /**
     * Set on the first videoFinishCallBack. After that, further finish calls send no reward.
     */
    private boolean rewarded = false;

    // open the click url directly
    private void openUrl(String url){
        AdClickOpener.open(this, adId, placementId, new OnAdClickOpenListener() {
            @Override
            public void openSuccess() {
                Log.e("telnono","open url success");
            }

            @Override
            public void openFailed(int errorCode, String errorMsg) {
                Log.e("telnono","open url failed code:"+errorCode+",message:"+errorMsg);
            }
        }, 10, url);
    }

    @Override
    public WebViewClient createWebViewClient() {
        final boolean hasDeepLink = (!TextUtils.isEmpty(deepLink));
        String fileName = "/Telnono/cache/"+"dsp_"+placementId;
        WebAdCallback callback = new WebAdCallback() {
            @Override
            public void onAdClick(String clickUrl) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only HTTP 200 counts as reachable. Any other code records false,
                        // alongside the device's own network-available check.
                        int code = NetworkProbe.getInstance().getResponseCode("https://tracking.example/dsp/ws/test");
                        String connectionTypeString = DeviceUtils.getConnectionTypeString(DspRewardShowActivity.this);
                        if (code == 200) {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId,adId,true, NetworkStateChecker.isNetworkAvailable(DspRewardShowActivity.this),connectionTypeString, true);
                        } else {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId,adId,false, NetworkStateChecker.isNetworkAvailable(DspRewardShowActivity.this),connectionTypeString, true);
                        }
                    }
                });

                // The click is reported before any opening is tried, whatever the network state.
                notifyClick(placementId);

                boolean isNetworkAvailable= NetworkStateChecker.isNetworkAvailable(DspRewardShowActivity.this);
                // Opening needs both a connection and a deep link captured at creation. Otherwise
                // only the click is reported.
                if(isNetworkAvailable&&hasDeepLink){
                    openDeepLink(clickUrl);
                }
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdError(final int errCode, final String msg) {
                // Errors go to the rewarded listener, posted to the main handler. Neither closed
                // nor rewarded is changed, so a later close or reward still goes through.
                final OnRewardedVideoShowListener showListener = AdListenerRegistry.getInstance().getRewardedVideoShowListener(placementId);
                AdLogger.log("DspRewardShowActivity"+"onAdError pid:"+placementId+",listener:"+showListener);
                if (showListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showListener.onRewardedVideoError(errCode,msg);
                        }
                    });
                }
            }
        };
        return new DspWebViewClient(this,content,placementId,adId,hasDeepLink,fileName, "mmkv_dsp_file_size",callback);
    }

    @Override
    public void handleClose(String placementId) {
        // Makes close idempotent: onRewardedVideoClose fires at most once per activity.
        if (closed) {
            return;
        }
        closed = true;
        // closed is already true here, so without a registered listener the close notification is
        // lost, not deferred.
        final OnRewardedVideoShowListener showListener = AdListenerRegistry.getInstance().getRewardedVideoShowListener(placementId);
        if (showListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showListener.onRewardedVideoClose();
                }
            });
        }
    }

    // try the deep link first; if it fails, open the click url
    @Override
    public void openDeepLink(final String url) {
        // Reads the current deepLink field, not the hasDeepLink flag captured at creation. With an
        // empty link, the click URL is opened directly.
        if (TextUtils.isEmpty(deepLink)) {
            openUrl(url);
        } else {
            AdClickOpener.open(this, adId, placementId, new OnAdClickOpenListener() {
                @Override
                public void openSuccess() {
                    Log.e("telnono","open deepLink success");
                }

                @Override
                public void openFailed(int errorCode, String errorMsg) {
                    Log.e("telnono","open deepLink failed code:"+errorCode+",message:"+errorMsg);
                    // Fallback: the deep link failed, so the click URL is opened instead. Trace:
                    // the deep link fails, then openUrl(url) runs, and if that also fails, it is
                    // only logged.
                    openUrl(url);
                }
            }, 5, deepLink);
        }
    }

    public void notifyClick(final String placementId){
        // Looks up the listener for each click. With no listener registered, the click is dropped
        // silently.
        final OnRewardedVideoShowListener showListener = AdListenerRegistry.getInstance().getRewardedVideoShowListener(placementId);
        if (showListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showListener.onRewardedVideoClick();
                }
            });
        }
    }

    public void notifyStart(final String placementId){
        final OnRewardedVideoShowListener showListener = AdListenerRegistry.getInstance().getRewardedVideoShowListener(placementId);
        AdLogger.log("DspRewardShowActivity"+"impCallback pid:"+placementId+",listener:"+showListener);
        if (showListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs inside the same posted runnable, so the registry's start handling
                    // always comes just before onRewardedVideoStart. It is skipped entirely when
                    // no listener is registered.
                    AdListenerRegistry.getInstance().handleRewardedVideoStart(DspRewardShowActivity.this, placementId);
                    showListener.onRewardedVideoStart();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @JavascriptInterface
    public void videoStartCallback() {
        // Unlike the finish callback, nothing guards repeat calls. Each page call increases the
        // frequency count and sends another start notification.
        AdPlacementManager.getInstance().increaseFrequency(this, placementId);
        notifyStart(placementId);
    }

    @JavascriptInterface
    public void videoFinishCallBack() {
        // rewarded is set before the listener check, so with no listener registered the reward is
        // not delivered later either.
        if(!rewarded){
            rewarded = true;
            final OnRewardedVideoShowListener showListener = AdListenerRegistry.getInstance().getRewardedVideoShowListener(placementId);
            AdLogger.log("DspRewardShowActivity"+"finish pid:"+placementId+",listener:"+showListener);
            if (showListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showListener.onRewardedVideoRewarded("");
                    }
                });
            }
        }
    }
}
