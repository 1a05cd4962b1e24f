/*
 * Finds the name of the process the code runs in, so callers can tell the app's main process,
 * which is named after the package, from its other processes. On Android P and later the name
 * comes from Application.getProcessName(). If that is unavailable or empty, the running-process
 * list is scanned for this pid.
 */
package com.telnono.utils.process;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

public class ProcessUtils {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The name of the process this code runs in; the package name when it can't be found.
	 */
	public static String getCurrentProcessName(Context context) {
		String name = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			name = Application.getProcessName();
		}
		if (TextUtils.isEmpty(name)) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo info : processes) {
					if (info.pid == Process.myPid()) {
						name = info.processName;
						break;
					}
				}
			}
		}
		// When no name is found, the package name is returned, so isMainProcess then answers true.
		return TextUtils.isEmpty(name) ? getPackageName(context) : name;
	}

	public static boolean isMainProcess(Context context) {
		return getPackageName(context).equals(getCurrentProcessName(context));
	}
}
