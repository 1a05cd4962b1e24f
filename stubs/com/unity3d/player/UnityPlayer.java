// Stand-in for Unity's player (the host engine is not rebuilt): the static current activity the
// plugins read, and quit().
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public void quit() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }
}
