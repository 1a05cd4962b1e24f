/*
 * Forwards interstitial availability checks, loads and shows from the plugin to the Telnono SDK,
 * posting each SDK call to the current activity's UI thread. loadListener and showListener stay
 * null until setListener receives a non-null listener, so loads report through them and shows hand
 * showListener to the SDK only after that call. A load reports success at once when an ad source
 * is already available. Otherwise it registers a wait callback that reports success when the cache
 * fills, and interstitialStartMap decides whether a new fetch is started. A fetch that fails to
 * start clears its map entry and reports failure.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.export.entity.AiadInterstitial;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Bridges Unity calls to the Telnono interstitial API. Every SDK call is posted to the current
 * activity's UI thread.
 */
public class InterstitialHandler {

    private static final String TAG = "InterstitialHandler";

    /**
     * Last listener passed to setListener; passing null here leaves the earlier proxies in
     * loadListener and showListener in place.
     */
    private NoxInterstitialListener interstitialAdListener;

    /**
     * Placement IDs whose fetch has been started. An entry is removed when its fetch fails to
     * start, so a placement's fetch starts once for the life of this handler unless it fails.
     */
    public Map<String, Boolean> interstitialStartMap = new HashMap<>();

    /**
     * Receives success for a placement that is ready or becomes cached, and failure when its fetch
     * cannot start; only setListener assigns it.
     */
    private OnInterstitialLoadListener loadListener;

    private OnInterstitialShowListener showListener;

    private void recordInterstitialStart(String pid) {
        interstitialStartMap.put(pid, true);
    }

    /**
     * True once a fetch has been started for pid, until that fetch fails to start.
     */
    public boolean getInterstitialStartStatus(String pid) {

        if (interstitialStartMap.containsKey(pid)) {

            return true;
        } else {

            return false;
        }
    }


    /**
     * Runs the availability check on the UI thread and blocks the caller on get() until it
     * finishes. When called from the UI thread itself, runOnUiThread runs the task at once, so
     * get() does not wait. Returns false if the check throws or the wait is interrupted.
     */
    public boolean isInterstitialAvailable(final String mInterstitial) {
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(
                new Callable<Boolean>() {
                    public Boolean call() {
                        return Telnono.getInstance().hasAvailableAdSource(mInterstitial);
                    }
                });
        TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(futureResult);

        try {
            return futureResult.get();
        } catch (ExecutionException e) {
            PluginUtils.e("Error", "isInterstitialAvailable Call has thrown an exception" + e.getCause());
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void loadInterstitial(final String mInterstitial) {

        PluginUtils.e(TAG, "loadInterstitial---pid:" + mInterstitial);

        TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String pid = mInterstitial;
                if (Telnono.getInstance().hasAvailableAdSource(pid)) {

                    // The reported ad carries just the placement ID, which is all showInterstitial
                    // needs to show by ID.
                    AiadInterstitial interstitial = new AiadInterstitial();
                    interstitial.setPlacementId(pid);

                    loadListener.onInterstitialLoadSuccess(interstitial);
                } else {

                    // The SDK hands the placement ID back, and the callback builds the reported ad
                    // from it.
                    Telnono.getInstance().waitAdCacheForSuccess(pid, new OnWaitListener() {
                        @Override
                        public void waitBack(String placementId) {
                            AiadInterstitial interstitial = new AiadInterstitial();
                            interstitial.setPlacementId(placementId);

                            loadListener.onInterstitialLoadSuccess(interstitial);
                        }
                    });

                    // Only the first load for a placement starts a fetch. Later loads only
                    // register another wait callback, unless that fetch failed to start.
                    if (!getInterstitialStartStatus(pid)) {
                        // Recorded before the fetch call, so if startFailed runs during
                        // startInterstitialAdFetch, its remove is not undone by a later put that
                        // would block every retry.
                        recordInterstitialStart(pid);

                        TelnonoAdFetcher.build().startInterstitialAdFetch(pid, new OnAdCacheStartListener() {
                            @Override
                            public void startSuccess() {
                            }

                            @Override
                            public void startFailed(int code, String message) {
                                // Clearing the entry lets the next loadInterstitial for this
                                // placement start a new fetch.
                                interstitialStartMap.remove(pid);
                                loadListener.onInterstitialLoadFailed(code, message);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * A non-null listener is wrapped in fresh load and show proxies, replacing earlier ones; null
     * only clears interstitialAdListener.
     */
    public void setListener(NoxInterstitialListener listener) {

        PluginUtils.e(TAG, "setListener");

        this.interstitialAdListener = listener;

        if (listener != null) {
            loadListener = new OnInterstitialLoadListenerProxy(interstitialAdListener);
            showListener = new OnInterstitialShowListenerProxy(interstitialAdListener);
        }
    }

    public void showInterstitial(final String mInterstitial) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                PluginUtils.e(TAG, "showInterstitial---pid:" + mInterstitial);

                // showListener is whatever the last non-null setListener call built, or null if
                // there has been none.
                Telnono.getInstance().showInterstitialAd(mInterstitial, showListener);
            }
        };
        TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(task);
    }
}
