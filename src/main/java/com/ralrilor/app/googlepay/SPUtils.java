/*
 * Writes string values into the private SharedPreferences file "google_pay", which is looked up
 * through the PaySdk context on every put. getInstance creates one shared instance on first use.
 */
package com.ralrilor.app.googlepay;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrilor.app.paylibrary.PaySdk;

/**
 * SharedPreferences 存储
 */
public class SPUtils {
    private static final String SP_NAME = "google_pay";
    private static SPUtils instance;

    public static SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils();
        }
        return instance;
    }

    public void put(String key, String value) {
        SharedPreferences sp = PaySdk.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply() writes in the background, so put returns before the value reaches disk.
        sp.edit().putString(key, value).apply();
    }
}
