/*
 * Bridges rewarded video requests to the Telnono SDK and runs every SDK call on the current
 * activity's UI thread. setListener wraps the Nox listener in load and show proxies, and
 * loadRewardVideo and showRewardVideo hand their results to those proxies. Loading reports success
 * at once when an ad source is available. Otherwise it waits for the cache and starts a fetch for
 * the placement, tracked in rewardStartMap.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.export.entity.AiadVideo;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class RewardVideoHandler {
	private static final String TAG = "RewardVideoHandler";
	private NoxRewardVideoAdListener rewardVideoAdListener;

	/**
	 * Created only by setListener with a non-null listener, and load and show pass these on, so
	 * setListener must be called before either of them.
	 */
	private OnRewardVideoLoadListenerProxy loadListenerProxy;
	private OnRewardVideoShowListenerProxy showListenerProxy;

	/**
	 * A key's presence is the flag and its value is always true. An entry marks a placement whose
	 * fetch was started and has not reported a start failure.
	 */
	public Map<String, Boolean> rewardStartMap = new HashMap<>();
	private void recordRewardStart(String pid) {
		rewardStartMap.put(pid, true);
	}
	public boolean getRewardStartStatus(String pid) {
		if (rewardStartMap.containsKey(pid)) {
			return true;
		}
		return false;
	}

	public boolean isRewardVideoAvailable(final String mRewardVideoPlacement) {
		// Wraps the availability check so it runs on the UI thread while get() below blocks the
		// calling thread until the result arrives.
		FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Telnono.getInstance().hasAvailableAdSource(mRewardVideoPlacement);
			}});
		TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(task);
		try {
			return task.get();
		}
		catch (ExecutionException e) {
			PluginUtils.e("Error", "isRewardVideoAvailable Call has thrown an exception" + e.getCause());
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reached only when the check threw or the wait was interrupted, and both cases count as
		// no ad available.
		return false;
	}

	public void loadRewardVideo(final String mRewardVideoPlacement) {

		TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PluginUtils.e(TAG, "loadRewardVideo---pid:" + mRewardVideoPlacement);
				// A ready source reports success at once, with a video that carries only the
				// placement id.
				if (Telnono.getInstance().hasAvailableAdSource(mRewardVideoPlacement)) {
					AiadVideo video = new AiadVideo();
					video.setPlacementId(mRewardVideoPlacement);
					loadListenerProxy.onLoadSuccess(video);
				}
				else {
					// This callback reports success later, once the cache for this placement is
					// ready.
					Telnono.getInstance().waitAdCacheForSuccess(mRewardVideoPlacement,new OnWaitListener() {
						@Override
						public void waitBack(String placementId) {
							AiadVideo video = new AiadVideo();
							video.setPlacementId(mRewardVideoPlacement);
							loadListenerProxy.onLoadSuccess(video);
						}
					});
					// Start fetching only once per placement, again after a failed start
					if (!getRewardStartStatus(mRewardVideoPlacement)) {
						recordRewardStart(mRewardVideoPlacement);
						TelnonoAdFetcher.build().startRewardedVideoAdFetch(mRewardVideoPlacement, new OnAdCacheStartListener() {
							@Override
							public void startSuccess() {

							}

							@Override
							public void startFailed(int errorCode, String msg) {
								// Removing the entry lets the next loadRewardVideo for this
								// placement start a fetch again.
								rewardStartMap.remove(mRewardVideoPlacement);
								loadListenerProxy.onLoadFailed(errorCode, msg);
							}
						});
					}

				}
			}
		});


	}

	public void setListener(NoxRewardVideoAdListener listener) {
		PluginUtils.e(TAG, "setListener");
		rewardVideoAdListener = listener;
		if (rewardVideoAdListener != null) {
			loadListenerProxy = new OnRewardVideoLoadListenerProxy(rewardVideoAdListener);
			showListenerProxy = new OnRewardVideoShowListenerProxy(rewardVideoAdListener);
		}
	}
	public void showRewardVideo(final String mRewardVideoPlacement) {
		Runnable doShowVideoTask = new Runnable() {
			@Override
			public void run() {
				// showListenerProxy stays null until setListener receives a non-null listener.
				Telnono.getInstance().showRewardedVideoAd(mRewardVideoPlacement, showListenerProxy);
			}
		};
		TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(doShowVideoTask);
	}

}
