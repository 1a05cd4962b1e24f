/*
 * Opens ad click links and answers two device questions. open hands UrlHandler.doOpenUrl to
 * BackgroundExecutor, and each result is posted back through a main-looper Handler to the
 * listener. isNetworkAvailable delegates to NetworkStateChecker, and isUsingProxy reads the system
 * default proxy.
 */
package com.talvirio.sdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.agreement.utils.UrlHandler;
import com.talvirio.sdk.agreement.vast.OnClickOpenListener;

/**
 * Opens an ad's click link: its redirects are followed off the main thread, then the browser or
 * the store opens it. The listener hears the result on the main thread.
 */
public class AdClickOpener {

    public static void open(final Activity activity, String adId, String placementId,
                            final OnAdClickOpenListener listener, final int maxRedirects, final String url) {
        // Bound to the main looper, not the calling thread, so results reach the main thread
        // whichever thread calls open.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // maxRedirects and url are passed straight through, and the redirect limit is
                // enforced inside UrlHandler.
                UrlHandler.doOpenUrl(activity, new OnClickOpenListener() {
                    @Override
                    public void onOpenSuccess() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is checked when the result is delivered, so passing
                                // null is allowed and the outcome is then dropped.
                                if (listener != null) {
                                    listener.openSuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void onOpenFailed(final int code, final String message) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.openFailed(code, message);
                                }
                            }
                        });
                    }
                }, maxRedirects, url);
            }
        });
    }

    /**
     * Same answer as NetworkStateChecker.isNetworkAvailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkStateChecker.isNetworkAvailable(context);
    }

    /**
     * Whether the device's traffic goes through a proxy.
     */
    public static boolean isUsingProxy(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ProxyInfo proxy = manager == null ? null : manager.getDefaultProxy();
        // False without a ConnectivityManager, without a default proxy, or when the proxy's host
        // is empty.
        return proxy != null && !TextUtils.isEmpty(proxy.getHost());
    }
}
