package com.talvirio.sdk.util.time;

/**
 * Time spans, given in seconds, measured from a moment in milliseconds.
 */
public class TimeUtil {

    public static boolean isInPeriod(long startTimeMillis, long spanSeconds) {
        return System.currentTimeMillis() - startTimeMillis < spanSeconds * 1000L;
    }

    public static boolean isExpired(long startTimeMillis, long spanSeconds) {
        return !isInPeriod(startTimeMillis, spanSeconds);
    }
}
