/*
 * Uses the display metrics' density. With density 2.0, 16 dp gives 32.0 px.
 */
package com.talvirio.sdk.common.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to the screen's pixels.
 */
public class DimensionUtil {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
