// Stand-in for Glide's load request (the served artifact is an AAR needing a tree of androidx
// AARs): the image at a URL ("scheme://...", http, https or file) or a file path is decoded with
// BitmapFactory on a background thread and the bitmap posted back to the main looper.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class RequestBuilder {
    private static final String TAG = "Glide";

    private String url;

    public RequestBuilder load(String url) {
        this.url = url;
        return this;
    }

    /** RequestOptions holds no options, so there is nothing to apply. */
    public RequestBuilder apply(RequestOptions requestOptions) {
        return this;
    }

    public void into(ImageView imageView) {
        into(new Target() {
            @Override
            public void onResourceReady(Bitmap resource) {
                imageView.setImageBitmap(resource);
            }
        });
    }

    public void into(Target target) {
        String source = url;
        new Thread(() -> {
            Bitmap bitmap = decode(source);
            if (bitmap == null) {
                Log.e(TAG, "load failed: " + source);
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> target.onResourceReady(bitmap));
        }, "glide-load").start();
    }

    private static Bitmap decode(String source) {
        if (source == null) {
            return null;
        }
        try (InputStream inputStream = source.contains("://")
                ? new URL(source).openStream() : new FileInputStream(source)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            Log.e(TAG, "load error: " + source, e);
            return null;
        }
    }
}
