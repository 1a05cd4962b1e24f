/*
 * Holds the full-screen video hooks. setListener wraps the Nox listener in load and show proxies,
 * availability is false for every placement, loading only logs the placement id, and showing posts
 * a task to the UI thread.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnVideoLoadListener;
import com.talvirio.sdk.export.listener.OnVideoShowListener;

public class VideoHandler {
	private static final String TAG = "VideoHandler";
	private NoxVideoAdListener videoAdListener;

	private OnVideoLoadListener loadListener;
	private OnVideoShowListener showListener;

	public boolean isFullScreenVideoAvailable(final String mFullScreenPlacement) {
		return false;
	}

	public void loadFullScreenVideo(String mFullScreenPlacement) {
		PluginUtils.e(TAG, "loadFullScreenVideo---pid:" + mFullScreenPlacement);
	}

	/**
	 * The proxies are rebuilt only for a non-null listener. A null listener leaves the earlier
	 * proxies in place.
	 */
	public void setListener(NoxVideoAdListener listener) {
		PluginUtils.e(TAG, "setListener");
		videoAdListener = listener;
		if (videoAdListener != null) {
			loadListener = new OnVideoLoadListenerProxy(videoAdListener);
			showListener = new OnVideoShowListenerProxy(videoAdListener);
		}
	}

	public void showFullScreenVideo(final String mFullScreenPlacement) {
		Runnable doShowVideoTask = new Runnable() {
			@Override
			public void run() {
			}
		};
		TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(doShowVideoTask);
	}

}
