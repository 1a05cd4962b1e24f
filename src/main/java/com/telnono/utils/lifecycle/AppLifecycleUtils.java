/*
 * Coordinates the processes of one app through empty marker files in the cache directory, each
 * named after a process. The lifecycle directory holds the mark of the process that claims the
 * lifecycle callback role. The process directory holds one mark for each process that has started
 * and not yet stopped. The checks count only marks from other processes, so a process never treats
 * its own mark as a conflict.
 */
package com.telnono.utils.lifecycle;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.lifecycle.MultiUtils;

import com.telnono.utils.process.ProcessUtils;

import java.io.File;

public class AppLifecycleUtils {

	/**
	 * Runs only when ProcessUtils reports the main process. It deletes every started-process mark
	 * except the one named after the package, and errors are only printed.
	 */
	public static void clearExtraMark(Context context) {
		try {
			if (!ProcessUtils.isMainProcess(context)) {
				return;
			}
			String packageName = ProcessUtils.getPackageName(context);
			String filePath = getProcessFilePath(context);
			if (!TextUtils.isEmpty(filePath)) {
				File processDir = new File(filePath);
				File[] files = processDir.listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						if (!file.getName().equals(packageName)) {
							try {
								file.delete();
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers the external cache when storage is mounted or not removable and falls back to the
	 * internal cache. It returns null only when both are null.
	 */
	private static String getCacheDir(Context context) {
		// 获得外部存储可写状态
		File file = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			file = context.getExternalCacheDir();
		}
		if (file == null) {
			file = context.getCacheDir();
		}
		if (file != null) {
			return file.getAbsolutePath();
		}
		return null;
	}

	/**
	 * Creates the directory on demand so that mark files can be created inside it. The result of
	 * mkdirs is not checked.
	 */
	private static String getLifecycleFilePath(Context context) {
		String basePath = getCacheDir(context);
		String dirPath = basePath + File.separator + "lifecycle";
		MultiUtils.e("telnono", "lifecycle dir:" + dirPath);
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dirPath;
	}

	private static String getProcessFilePath(Context context) {
		String basePath = getCacheDir(context);
		String dirPath = basePath + File.separator + "process";
		MultiUtils.e("telnono", "process dir:" + dirPath);
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dirPath;
	}

	/**
	 * 是否已有其他进程被标记为生命周期回调进程
	 */
	public static boolean hasCallbackProcess(Context context) {
		return isIncludeFile(context, getLifecycleFilePath(context));
	}

	/**
	 * 是否存在已经在前台过的其他进程
	 */
	public static boolean isInAppProcessSwitch(Context context) {
		return isIncludeFile(context, getProcessFilePath(context));
	}

	/**
	 * Counts the mark files that are not named after the current process. Example: with marks
	 * com.app and com.app:push and current process com.app, the count is 1 and the result is true.
	 * A process's own mark alone gives false, and any exception gives true, as if another process
	 * held a mark.
	 */
	private static boolean isIncludeFile(Context context, String filePath) {
		try {
			String processName = ProcessUtils.getCurrentProcessName(context);
			boolean hasOtherMark = false;
			int otherMarkCount = 0;
			if (!TextUtils.isEmpty(filePath)) {
				File file = new File(filePath);
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					for (File markFile : files) {
						if (!markFile.getName().equals(processName)) {
							otherMarkCount += 1;
						}
					}
				}
			}
			if (otherMarkCount > 0) {
				hasOtherMark = true;
			}
			return hasOtherMark;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * 标记当前进程为生命周期回调进程
	 */
	public static void markAppLifecycleCallback(Context context) {
		// The file's existence is the mark, and the exists check makes a second call harmless.
		try {
			String processName = ProcessUtils.getCurrentProcessName(context);
			String filePath = getLifecycleFilePath(context) + File.separator + processName;
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放标记
	 */
	public static void markAppLifecycleUnCallback(Context context) {
		// Deletes only this process's mark and leaves the marks of other processes.
		try {
			String processName = ProcessUtils.getCurrentProcessName(context);
			String filePath = getLifecycleFilePath(context) + File.separator + processName;
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records that this process has started. Other processes calling isInAppProcessSwitch see this
	 * mark until markAppOnStop removes it.
	 */
	public static void markAppOnStart(Context context) {
		try {
			String processName = ProcessUtils.getCurrentProcessName(context);
			String filePath = getProcessFilePath(context) + File.separator + processName;
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void markAppOnStop(Context context) {
		try {
			String processName = ProcessUtils.getCurrentProcessName(context);
			String filePath = getProcessFilePath(context) + File.separator + processName;
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
