// Stand-in for Glide's entry (the served artifact is an AAR needing a tree of androidx AARs): a
// load request for a context.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestBuilder with(Context context) {
        return new RequestBuilder();
    }
}
