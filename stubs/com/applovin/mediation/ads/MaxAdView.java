// Stand-in for AppLovin MAX's banner view (the ad network is not rebuilt): a FrameLayout that
// loads on the main looper by the unit rules in MaxAd, then shows the ad's network name. It
// reports displayed (with revenue) once it is loaded and attached to a window, and a click
// (performClick) as clicked. It loads once: there is no refresh timer.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private MaxAd loadedAd;
    private boolean displayed;

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.format = format;
        setOnClickListener(view -> {
            if (loadedAd != null && listener != null) {
                listener.onAdClicked(loadedAd);
            }
        });
    }

    public MaxAdView(String adUnitId, Activity activity) {
        this(adUnitId, MaxAdFormat.BANNER, activity);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxError error = MaxAd.loadError(adUnitId);
            if (error != null) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
                return;
            }
            loadedAd = new MaxAd(adUnitId, format, placement);
            displayed = false;
            removeAllViews();
            TextView adText = new TextView(getContext());
            adText.setText(loadedAd.getNetworkName() + " ad");
            adText.setTextColor(Color.BLACK);
            adText.setBackgroundColor(Color.YELLOW);
            addView(adText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
            if (isAttachedToWindow()) {
                reportDisplayed();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportDisplayed();
    }

    private void reportDisplayed() {
        if (loadedAd == null || displayed) {
            return;
        }
        displayed = true;
        if (listener != null) {
            listener.onAdDisplayed(loadedAd);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(loadedAd);
        }
    }

    public void stopAutoRefresh() {
        // Loaded once, never refreshed: nothing to stop.
    }

    public void startAutoRefresh() {
        // Loaded once, never refreshed: nothing to start.
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        loadedAd = null;
        removeAllViews();
    }
}
