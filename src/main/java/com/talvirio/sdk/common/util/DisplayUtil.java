/*
 * Reads the current display metrics. Index 0 is the width and index 1 the height, both in pixels.
 */
package com.talvirio.sdk.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels: {width, height}.
 */
public class DisplayUtil {

    public static int[] getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }
}
