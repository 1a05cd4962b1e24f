package androidx.lifecycle;

import android.util.Log;

/**
 * Logging of the lifecycle utilities, off unless debug is set.
 */
public class MultiUtils {
	private static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void e(String tag, String msg) {
		if (debug) {
			Log.e(tag, msg);
		}
	}
}
