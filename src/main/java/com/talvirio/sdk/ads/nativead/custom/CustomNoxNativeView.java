package com.talvirio.sdk.ads.nativead.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;

/**
 * A native view the app builds itself and hands to a banner (NoxBannerView.setCustomNativeView);
 * the banner shows ads without a template in it.
 */
public class CustomNoxNativeView extends NoxNativeView {

    public CustomNoxNativeView(Context context) {
        super(context);
    }

    public CustomNoxNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
