/*
 * Process-wide singleton that connects an app lifecycle listener to foreground and background
 * changes, once per process. The single-process register hands the listener straight to a
 * lifecycle observer. The multi-process variants decide by process name whether this process keeps
 * the listener, then register a receiver for the package's lifecycle broadcast and a multi-process
 * observer. registerMultiAppLifecycleListener uses a file mark from AppLifecycleUtils so that the
 * first process to register claims the callback role.
 */
package com.telnono.utils.lifecycle;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MultiProcessLifecycleOwner;
import androidx.lifecycle.MultiUtils;

import com.telnono.utils.process.ProcessUtils;

public class AppLifecycleManager {
	private static final String TAG = "AppLifecycleManager";
	private static AppLifecycleManager instance;

	private AppLifecycleListener appLifecycleListener;
	private AppLifecycleReceiver appLifecycleReceiver;
	private LifecycleObserver lifecycleObserver;

	private String[] needCallbackProcess = null;
	/**
	 * Shared guard for every register method. Once it is set, later calls log and return until
	 * unRegisterAppLifecycleListener clears it.
	 */
	private boolean isRegistered = false;

	public static AppLifecycleManager getInstance() {
		if (instance == null) {
			instance = new AppLifecycleManager();
		}
		return instance;
	}

	/**
	 * These forward only in a process that kept a listener. In any other process they do nothing.
	 */
	public void callbackBackground() {
		if (appLifecycleListener != null) {
			appLifecycleListener.onAppBackground();
		}
	}

	public void callbackForeground() {
		if (appLifecycleListener != null) {
			appLifecycleListener.onAppForeground();
		}
	}

	public void registerAppLifecycleListener(Application application, AppLifecycleListener listener) {
		if (isRegistered) {
			MultiUtils.e(TAG, "registerAppLifecycleListener has registered");
			return;
		}
		isRegistered = true;
		// In the single-process path the observer gets the listener directly, and no broadcast
		// receiver is registered.
		lifecycleObserver = new NoxSingleLifecycleObserver(application, listener);
		MultiProcessLifecycleOwner.get(application).getLifecycle().addObserver(lifecycleObserver);
	}

	/**
	 * 注册多进程都接收生命周期回调，外部需要做好回调的进程判断处理
	 */
	public void registerAppLifecycleListener(Application application, String[] needCallbackProcess, AppLifecycleListener appLifecycleListener) {
		if (isRegistered) {
			MultiUtils.e(TAG, "registerAppLifecycleListener has registered");
			return;
		}
		isRegistered = true;
		String process = ProcessUtils.getCurrentProcessName(application);
		this.needCallbackProcess = needCallbackProcess;
		MultiUtils.e(TAG, "registerAppLifecycleListener -->process:" + process);

		// A null array keeps the listener in every process. An array keeps it only in the process
		// whose name matches an entry, and an empty array keeps it in none.
		if (this.needCallbackProcess != null) {
			for (String pName : this.needCallbackProcess) {
				if (pName.equals(process)) {
					MultiUtils.e(TAG, "registerAppLifecycleListener register callback-->process:" + process + ",allow process:" + pName);
					this.appLifecycleListener = appLifecycleListener;
					break;
				}
			}
		} else {
			MultiUtils.e(TAG, "registerAppLifecycleListener null register callback-->process:" + process);
			this.appLifecycleListener = appLifecycleListener;
		}

		// The receiver and the observer are set up in every process, whether or not that process
		// kept the listener.
		appLifecycleReceiver = new AppLifecycleReceiver(needCallbackProcess);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ProcessUtils.getPackageName(application) + Utils.ACTION_APP_LIFECYCLE_CHANGE_SUFFIX);
		// From Android 13 on, the receiver is registered as not exported, so only broadcasts from
		// within the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			application.registerReceiver(appLifecycleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			application.registerReceiver(appLifecycleReceiver, filter);
		}

		MultiUtils.e(TAG, "registerAppLifecycleListener add observer-->process:" + process);
		lifecycleObserver = new NoxMultiLifecycleObserver(application);
		MultiProcessLifecycleOwner.get(application).getLifecycle().addObserver(lifecycleObserver);
	}

	public void registerMultiAllAppLifecycleListener(Application application, AppLifecycleListener listener) {
		if (isRegistered) {
			MultiUtils.e(TAG, "registerMultiAllAppLifecycleListener has registered");
			return;
		}
		// Passing null as the process list makes every process keep the listener.
		registerAppLifecycleListener(application, null, listener);
	}

	/**
	 * 只注册生命周期回调进程的生命周期，未注册过生命周期广播接收的进程可进行权利竞争，竞争到的进程继承监听广播进程的生命周期
	 */
	public void registerMultiAppLifecycleListener(Application application, AppLifecycleListener appLifecycleListener) {
		if (isRegistered) {
			MultiUtils.e(TAG, "registerMultiAppLifecycleListener has registered");
			return;
		}
		String process = ProcessUtils.getCurrentProcessName(application);
		// Example: the main process registers first, finds no other lifecycle mark, claims the
		// role and passes its own name. A second process then sees that mark, passes the empty
		// array and keeps no listener.
		String[] allowProcess = {};
		if (!AppLifecycleUtils.hasCallbackProcess(application)) {
			allowProcess = new String[1];
			allowProcess[0] = process;
			AppLifecycleUtils.markAppLifecycleCallback(application);
		}
		registerAppLifecycleListener(application, allowProcess, appLifecycleListener);
	}

	public void setLogDebug(boolean isDebug) {
		MultiUtils.setDebug(isDebug);
	}

	public void unRegisterAppLifecycleListener(Application application) {
		// All steps share one try block, so a failure in one step skips the later ones and is only
		// printed.
		try {
			if (isRegistered) {
				MultiUtils.e(TAG, "unRegisterAppLifecycleListener reset register state");
				isRegistered = false;
			}
			MultiProcessLifecycleOwner.get(application).getLifecycle().removeObserver(lifecycleObserver);
			// Releases this process's lifecycle mark so that another process can claim the role
			// through registerMultiAppLifecycleListener.
			AppLifecycleUtils.markAppLifecycleUnCallback(application);
			application.unregisterReceiver(appLifecycleReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
