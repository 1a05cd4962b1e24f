/*
 * Keeps booleans, ints and longs in one fixed private preferences file, through static overloads
 * chosen by the value's Java type. Reads return the default when the key is absent. Writes use
 * apply, so they are visible at once and reach disk later.
 */
package com.talvirio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values the SDK keeps across runs, in the app's shared preferences.
 */
public class PrefsUtil {
    private static final String PREFS_NAME = "telnono_sdk_prefs";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * An int argument selects this overload and a long argument the next one. A value written as
     * int must therefore be read with an int default: reading it through the long getter makes
     * SharedPreferences throw ClassCastException.
     */
    public static void put(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static int get(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static long get(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }
}
