/*
 * Opens the Telnono test suite on the current Unity activity, either directly or whenever a
 * broadcast with the test suite action arrives after registerBroadcaster has run.
 */
package com.telnono.noxmobiunityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talvirio.sdk.ads.suite.TelnonoTestSuite;
import com.unity3d.player.UnityPlayer;

public class TestSuiteStarter {
	/**
	 * Each call registers another receiver, so after two calls one broadcast opens the suite
	 * twice.
	 */
	public static void registerBroadcaster() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("nox.sdk.action.startTestSuite");
		UnityPlayer.currentActivity.registerReceiver(
			new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					startTestSuite();
				}
			}, filter
		);
	}

	public static void startTestSuite() {
		TelnonoTestSuite.startTestSuite(UnityPlayer.currentActivity);
	}
}
