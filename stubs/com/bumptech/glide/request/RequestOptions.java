// Stand-in for Glide's request options (the served artifact is an AAR needing a tree of androidx
// AARs): nothing in the project builds one, so it has no options.
package com.bumptech.glide.request;

public class RequestOptions {
}
