// Stand-in for AppLovin MAX's native ad view (the ad network is not rebuilt): built from a binder
// it inflates the binder's layout; built by MaxNativeAdLoader it is a template showing the ad's
// network name and ad unit, reporting clicks and its first display to the loader.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {
    private MaxAd ad;
    private MaxNativeAdLoader loader;
    private boolean displayed;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }

    MaxNativeAdView(Context context, MaxAd ad, MaxNativeAdLoader loader) {
        super(context);
        this.ad = ad;
        this.loader = loader;
        TextView adText = new TextView(context);
        adText.setText(ad.getNetworkName() + " ad\n" + ad.getAdUnitId());
        adText.setTextColor(Color.BLACK);
        adText.setBackgroundColor(Color.CYAN);
        addView(adText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(view -> loader.reportClicked(ad));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loader != null && !displayed) {
            displayed = true;
            loader.reportDisplayed(ad);
        }
    }
}
