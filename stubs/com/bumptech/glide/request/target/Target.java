// Stand-in for Glide's load target (the served artifact is an AAR needing a tree of androidx
// AARs): it receives the loaded bitmap on the main looper.
package com.bumptech.glide.request.target;

import android.graphics.Bitmap;

public interface Target {
    void onResourceReady(Bitmap resource);
}
