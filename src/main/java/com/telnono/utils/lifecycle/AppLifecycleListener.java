package com.telnono.utils.lifecycle;

/**
 * Told when the app as a whole comes to the foreground or goes to the background.
 */
public interface AppLifecycleListener {
	void onAppForeground();

	void onAppBackground();
}
