/*
 * Manages template native ads for the plugin, keyed by each listener's native ID, across three
 * maps: registered listeners, NoxNativeView instances and the PopupWindows that hold those views.
 * The expected sequence is registNewNative, then createNativeView, which also wraps the view in a
 * popup. loadNative then starts the SDK fetch, and the two-argument showNative places the popup at
 * the listener's X/Y and renders the ad once a source is available. hideNative dismisses and drops
 * everything for an ID. Views and popups are built on the Activity given to setContext, or the
 * plugin's current activity when none was set.
 */
package com.telnono.noxmobiunityplugin;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.entity.NoxEvent;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

import java.util.HashMap;

public class NativeAdHandler {

    private static final String TAG = "NativeAdHandler";

    /**
     * Listeners by native ID; only registNewNative adds entries and only hideNative removes them,
     * while the other methods take the listener as an argument.
     */
    protected HashMap<String, NoxAdNativeListener> nativeList = new HashMap<>();
    /**
     * One popup per native ID, whose content is the view stored under the same ID in
     * nativeViewList.
     */
    protected HashMap<String, PopupWindow> nativePopupList = new HashMap<>();
    protected HashMap<String, NoxNativeView> nativeViewList = new HashMap<>();

    /**
     * Set through setContext; while null, getContext falls back to the plugin's current activity.
     */
    Activity activity = null;

    /**
     * An existing popup for the ID is returned unchanged, so the width and content set the first
     * time are kept. A new popup gets the listener's width, wrap-content height and the view
     * stored for the ID, which createNativeView stores just before calling here.
     */
    private PopupWindow createNativePopup(NoxAdNativeListener tmpNative) {
        String nativeID = tmpNative.getNativeID();

        PopupWindow popup = nativePopupList.get(nativeID);

        NoxNativeView noxNativeView = nativeViewList.get(nativeID);

        if (popup == null) {

            popup = new PopupWindow(getContext());
            popup.setWidth(tmpNative.getSizeWidth());
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popup.setContentView(noxNativeView);
            nativePopupList.put(nativeID, popup);
        }

        PluginUtils.e(TAG, "createNativePopup() :" + tmpNative);
        return popup;
    }

    private Activity getContext() {
        if (activity == null) {
            return TelnonoSDKUnityPlugin.getCurrentActivity();
        }
        return activity;
    }

    /**
     * Creates a view only when none exists for the ID, then makes sure a popup wraps it, so
     * repeated calls reuse both. After hideNative, this must run again before the two-argument
     * showNative can show anything.
     */
    public void createNativeView(NoxAdNativeListener tmpNative) {
        String nativeID = tmpNative.getNativeID();

        NoxNativeView noxNativeView = nativeViewList.get(nativeID);

        if (noxNativeView == null) {
            noxNativeView = new NoxNativeView(getContext());
            nativeViewList.put(tmpNative.getNativeID(), noxNativeView);
        }

        PluginUtils.e(TAG, "createNativeView() :" + tmpNative);
        createNativePopup(tmpNative);

    }

    /**
     * All removal runs on the UI thread: the popup is dismissed if showing and dropped, then the
     * view's ad is destroyed, the view is dropped and the listener is removed. Dropping the view
     * is what makes a pending wait callback in showNative skip its show.
     */
    public void hideNative(final String apId) {
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopupWindow tmpPopup = nativePopupList.get(apId);
                if (tmpPopup != null) {
                    if (tmpPopup.isShowing()) {
                        tmpPopup.dismiss();

                    }
                }
                if (nativePopupList.containsKey(apId)) {
                    nativePopupList.remove(apId);
                }

                if (nativeViewList.containsKey(apId)) {
                    NoxNativeView tmpNoxNativeView = nativeViewList.get(apId);

                    tmpNoxNativeView.destroyAd();
                    nativeViewList.remove(apId);
                }

                if (nativeList.containsKey(apId)) {
                    nativeList.remove(apId);
                }
            }
        });

    }

    public void loadNative(final NoxAdNativeListener tmpNative) {

        PluginUtils.e(TAG, "loadNative() :" + tmpNative);

        startNativeLoader(tmpNative);

    }

    /**
     * Replaces any listener already stored under the same native ID.
     */
    public void registNewNative(NoxAdNativeListener tmpNative) {
        String nativeID = tmpNative.getNativeID();

        if (nativeList.containsKey(nativeID)) {
            nativeList.remove(nativeID);
        }

        nativeList.put(nativeID, tmpNative);

        PluginUtils.e(TAG, "RegistNewNative() :" + tmpNative);

    }

    public void setContext(Activity act) {
        activity = act;
    }

    /**
     * Renders into the stored view and relays the view's click, impression and error callbacks to
     * the listener with logging. It expects a view for the ID; the two-argument overload checks
     * this before calling it.
     */
    public void showNative(final NoxAdNativeListener tmpNative) {
        String nativeID = tmpNative.getNativeID();

        NoxNativeView noxNativeView = nativeViewList.get(nativeID);
        noxNativeView.show(nativeID, new OnNativeShowListener() {
            @Override
            public void onTemplateClick() {
                PluginUtils.e(TAG, "onTemplateClick");
                tmpNative.onTemplateClick();
            }

            @Override
            public void onTemplateImpression() {
                PluginUtils.e(TAG, "onTemplateImpression");

                tmpNative.onTemplateImpression();
            }

            @Override
            public void onTemplateError(int code, String message) {
                PluginUtils.e(TAG, "onTemplateError errorCode:" + code + "---errorMessage:" + message);
                tmpNative.onTemplateError(code, message);
            }
        });

    }

    /**
     * Does nothing unless createNativeView has produced both a view and a popup for the listener's
     * ID.
     */
    public void showNative(final NoxAdNativeListener tmpNative, final AiadNative aiadNative) {
        PluginUtils.e(TAG, "showNative() :" + tmpNative);

        String nativeID = tmpNative.getNativeID();

        // Captured so the wait callback can tell whether this same view is still registered when
        // the cache fills.
        final NoxNativeView noxNativeView = nativeViewList.get(nativeID);
        final PopupWindow nativePopup = nativePopupList.get(nativeID);
        PluginUtils.e(TAG, "noxNativeView :" + noxNativeView + "---------" + nativePopup);
        if (noxNativeView == null || nativePopup == null) {
            return;
        }
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Anchoring to the window's root view with TOP|LEFT puts the popup's top-left
                // corner at (poX, poY). For example, poX 0 and poY 100 place it at the left edge,
                // 100 pixels down.
                final View rootView = getContext().getWindow().getDecorView().getRootView();
                // A popup that is already showing keeps its first position, so new coordinates on
                // a later call do not move it.
                if (!nativePopup.isShowing()) {
                    PluginUtils.e(TAG, "position X:" + tmpNative.getPoX() + "----- y:" + tmpNative.getPoY());
                    nativePopup.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, tmpNative.getPoX(), tmpNative.getPoY());

                }

                // Renders now if a source is cached; otherwise rendering waits for the SDK's
                // cache-success callback.
                if (Telnono.getInstance().hasAvailableAdSource(nativeID)) {
                    showNative(tmpNative);
                } else {

                    Telnono.getInstance().waitAdCacheForSuccess(nativeID, new OnWaitListener() {
                        @Override
                        public void waitBack(String placementId) {
                            // Skips the show if the native was hidden while waiting for the cache.
                            if (nativeViewList.get(nativeID) == noxNativeView) {
                                showNative(tmpNative);
                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * A null listener is ignored. Both outcomes reach onRequestFinish with a null second argument:
     * code 0 and message startSuccess on success, or the SDK's code and message on failure.
     */
    public void startNativeLoader(final NoxAdNativeListener tmpNative) {

        if (tmpNative == null) {
            return;
        }

        TelnonoAdFetcher.build().startNativeAdFetch(tmpNative.getNativeID(), tmpNative.getTelnoNoTemplate(), new OnAdCacheStartListener() {
            @Override
            public void startSuccess() {
                PluginUtils.e(TAG, "startSuccess");

                NoxEvent tmpEvent = new NoxEvent();
                tmpEvent.setCode(0);
                tmpEvent.setMessage("startSuccess");

                tmpNative.onRequestFinish(tmpEvent, null);
            }

            @Override
            public void startFailed(int errorCode, String errorMessage) {


                PluginUtils.e(TAG, "onTemplateError errorCode:" + errorCode + "---errorMessage:" + errorMessage);
                NoxEvent tmpEvent = new NoxEvent();
                tmpEvent.setCode(errorCode);
                tmpEvent.setMessage(errorMessage);

                tmpNative.onRequestFinish(tmpEvent, null);
            }
        });
    }
}
