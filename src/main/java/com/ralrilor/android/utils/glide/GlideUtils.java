/*
 * Wraps Glide so that a load is started only when it is likely to succeed. The calls run in order:
 * with() stores the context weakly, load() and the optional apply() store the URL and options, and
 * into() checks the thread, the context and the Activity state before handing everything to Glide.
 * If a check fails, into() logs the reason and does not throw, and every method returns the same
 * instance so the calls can be chained.
 */
package com.ralrilor.android.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

import java.lang.ref.WeakReference;

public class GlideUtils {
    private static final String TAG = "GlideUtils";
    /**
     * Reassigned by every with() call to the newest instance; the methods shown never read it
     * back.
     */
    private static GlideUtils glideUtils = null;
    /**
     * Context对象
     */
    WeakReference<Context> weakContext = null;
    /**
     * 图片Url
     */
    String url = null;
    /**
     * 申请参数
     */
    RequestOptions requestOptions = null;

    /**
     * 构造函数。
     *
     * @param context 要使用Glide的Context对象
     */
    public GlideUtils(Context context) {
        // Held weakly so that a pending builder does not keep an Activity alive; if the context
        // has been collected by the time into() runs, the load is skipped with a log.
        weakContext = new WeakReference<>(context);
    }

    /**
     * 获取GlideUtils实例，不能在异步线程内调用
     *
     * @param context 要使用Glide的Context对象
     */
    public static GlideUtils with(Context context) {
        glideUtils = new GlideUtils(context);
        // This check throws, unlike into(), which only logs when it is called off the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("You can only call this method on main thread!");
        }
        return glideUtils;
    }


    /**
     * 传入申请参数
     *
     * @param options 申请参数
     */
    public GlideUtils apply(RequestOptions options) {
        // A null value is allowed; into() then loads without calling apply().
        requestOptions = options;
        return this;
    }

    /**
     * @param targetImageView 要加载到的ImageView
     */
    public GlideUtils into(ImageView targetImageView) {
        // Any Exception thrown while the load is starting, such as Glide rejecting a destroyed
        // Activity, is caught and logged, so into() does not throw to its caller.
        try {
            if (Util.isOnMainThread()) {
                if (weakContext == null || weakContext.get() == null) {
                    Log.e(TAG, "For Glide, Context must not be null!");
                    return this;
                }
                // Only an Activity context gets a lifecycle check; an Application or other Context
                // goes straight to Glide.
                if (weakContext.get() instanceof Activity) {
                    // isDestroyed() exists only from API 17 (JELLY_BEAN_MR1), so older devices
                    // fall back to isFinishing(), which also rejects an Activity that is closing
                    // but not yet destroyed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (((Activity) weakContext.get()).isDestroyed()) {
                            Log.e(TAG, "You cannot start a load for a destroyed activity.");
                            return this;
                        }
                    } else {
                        if (((Activity) weakContext.get()).isFinishing()) {
                            Log.e(TAG, "You cannot start a load for a destroyed activity.");
                            return this;
                        }
                    }
                }
                // url is still null if load() was never called, and it is passed to Glide as it
                // is.
                if (requestOptions == null) {
                    Glide.with(weakContext.get()).load(url).into(targetImageView);
                } else {
                    Glide.with(weakContext.get()).load(url).apply(requestOptions).into(targetImageView);
                }
            } else {
                Log.e(TAG, "You can not call Glide.with(Context) on background thread");
            }
        } catch (Exception e) {
            Log.e(TAG, "Glide Error maybe is \"You cannot start a load for a destroyed activity.\"");
        }
        // Returns this on every path, whether or not a load started, so the caller cannot tell the
        // two apart.
        return this;
    }

    /**
     * @param target 要加载到的Target
     * @deprecated 不建议使用此方法
     */
    @Deprecated
    public GlideUtils into(Target target) {
        // Runs the same checks in the same order as into(ImageView); only the load destination
        // differs.
        try {
            if (Util.isOnMainThread()) {
                if (weakContext == null || weakContext.get() == null) {
                    Log.e(TAG, "For Glide, Context must not be null!");
                    return this;
                }
                if (weakContext.get() instanceof Activity) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (((Activity) weakContext.get()).isDestroyed()) {
                            Log.e(TAG, "You cannot start a load for a destroyed activity.");
                            return this;
                        }
                    } else {
                        if (((Activity) weakContext.get()).isFinishing()) {
                            Log.e(TAG, "You cannot start a load for a destroyed activity.");
                            return this;
                        }
                    }
                }
                if (requestOptions == null) {
                    Glide.with(weakContext.get()).load(url).into(target);
                } else {
                    Glide.with(weakContext.get()).load(url).apply(requestOptions).into(target);
                }
            } else {
                Log.e(TAG, "You can not call Glide.with(Context) on background thread");
            }
        } catch (Exception e) {
            Log.e(TAG, "Glide Error maybe is \"You cannot start a load for a destroyed activity.\"");
        }
        return this;
    }

    /**
     * 在此传入要加载的图片Url
     *
     * @param url 图片Url
     */
    public GlideUtils load(String url) {
        // Kept until into() runs; calling load() again first replaces the URL.
        this.url = url;
        return this;
    }


}
