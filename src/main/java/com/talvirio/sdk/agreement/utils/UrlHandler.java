package com.talvirio.sdk.agreement.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.agreement.vast.OnClickOpenListener;

public class UrlHandler {
    private final static String TAG = "[UrlHandler] ";
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /**
     * A redirectCount of 0 or less means no limit. Every failure ends in onOpenFailed, with code
     * 131 only for a bad final url and 130 for everything else.
     */
    public static void doOpenUrl(Context context,
                                 OnClickOpenListener onClickOpenListener,
                                 int redirectCount,
                                 String url) {
        try {
            Log.d(TAG, "Start Tracker Link : " + url);
            // This blocks the calling thread until the whole redirect chain is resolved, because
            // each hop waits on future.get.
            String willOpenUrl = RedirectUtils.followRedirect(url, redirectCount);
            Log.d(TAG, "Open Click Url: " + willOpenUrl);
            //If is 404 bad url,return caller
            if (isBadUrl(willOpenUrl)) {
                if (null != onClickOpenListener) {
                    onClickOpenListener.onOpenFailed(131, "illegal click link");
                }
                return;
            }

            // isBadUrl has already rejected null and empty urls, so startsWith is safe here.
            if (willOpenUrl.startsWith("market://")) {
                doOpenMarket(context, willOpenUrl, onClickOpenListener);
            } else {
                if (doOpenBrowser(context, willOpenUrl)) {
                    if (null != onClickOpenListener) {
                        onClickOpenListener.onOpenSuccess();
                    }
                } else {
                    if (null != onClickOpenListener) {
                        onClickOpenListener.onOpenFailed(130, "open browser failed");
                    }
                }
            }
        } catch (MaxRedirectException e) {
            e.printStackTrace();
            if (null != onClickOpenListener) {
                onClickOpenListener.onOpenFailed(130, "over max redirect");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != onClickOpenListener) {
                onClickOpenListener.onOpenFailed(130, "exception");
            }
        }
    }

    private static boolean isBadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        int i = url.indexOf("?");
        if (i > 0) {
            url = url.substring(0, i);
        }
        return url.trim().contains("404.html") || url.trim().contains("505.html");
    }

    private static boolean doOpenBrowser(Context context,
                                         String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // An Android Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when startActivity throws, for example when no app can handle the uri.
        return false;
    }

    private static void doOpenMarket(final Context context,
                                     final String url,
                                     final OnClickOpenListener onClickOpenListener) {

        Log.e(TAG, "doOpenMarket");
        try {
            Intent intentMarket = new Intent(Intent.ACTION_VIEW);
            // setPackage limits resolution to that one app, so if it is missing, startActivity
            // throws and the catch below reports code 130.
            intentMarket.setPackage(GOOGLE_PLAY_PACKAGE);
            intentMarket.setData(Uri.parse(url));
            intentMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentMarket);
            if (null != onClickOpenListener) {
                onClickOpenListener.onOpenSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != onClickOpenListener) {
                onClickOpenListener.onOpenFailed(130, "open failed");
            }
        }
    }
}
