package com.telnono.utils.lifecycle;

public class Utils {
	/** Appended to the package name to make the action of the lifecycle broadcast. */
	public static final String ACTION_APP_LIFECYCLE_CHANGE_SUFFIX = ".action.APP_LIFECYCLE_CHANGE";
	/** Extra of the lifecycle broadcast that carries one of {@link STATUS}. */
	public static final String EXTRA_APP_LIFECYCLE_STATUS = "app_lifecycle_status";

	public interface STATUS {
		String ON_START = "on_start";
		String ON_STOP = "on_stop";
	}
}
