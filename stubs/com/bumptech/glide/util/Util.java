// Stand-in for Glide's utilities (the served artifact is an AAR needing a tree of androidx AARs).
package com.bumptech.glide.util;

import android.os.Looper;

public class Util {
    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
