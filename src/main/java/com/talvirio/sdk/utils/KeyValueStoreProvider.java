/*
 * Process-wide singleton over Android SharedPreferences in which each space name opens its own
 * private preferences file. The first getInstance call fixes the context for good, and later calls
 * return the same instance whatever context they pass. Reads return the stored value or the
 * caller's default. Writes use apply, so a read right after sees the value while the disk write
 * happens in the background.
 */
package com.talvirio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key-value store of the SDK, one space (file) per name.
 */
public class KeyValueStoreProvider {
    private static KeyValueStoreProvider instance;

    private final Context context;

    private KeyValueStoreProvider(Context context) {
        // Holding the application context keeps the singleton from pinning an activity that passed
        // itself in.
        this.context = context.getApplicationContext();
    }

    public static synchronized KeyValueStoreProvider getInstance(Context context) {
        if (instance == null) {
            instance = new KeyValueStoreProvider(context);
        }
        return instance;
    }

    private SharedPreferences space(String space) {
        return context.getSharedPreferences(space, Context.MODE_PRIVATE);
    }

    public String getString(String space, String key, String defaultValue) {
        return space(space).getString(key, defaultValue);
    }

    public void putString(String space, String key, String value) {
        space(space).edit().putString(key, value).apply();
    }

    public boolean getBoolean(String space, String key, boolean defaultValue) {
        return space(space).getBoolean(key, defaultValue);
    }

    public void putBoolean(String space, String key, boolean value) {
        space(space).edit().putBoolean(key, value).apply();
    }
}
