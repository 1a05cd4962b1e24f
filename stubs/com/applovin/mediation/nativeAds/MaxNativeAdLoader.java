// Stand-in for AppLovin MAX's native ad loader (the ad network is not rebuilt): loadAd answers on
// the main looper by the unit rules in MaxAd, with the ad rendered into a template MaxNativeAdView.
// The view reports a click (performClick) as clicked, and revenue once it is attached to a window.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private final Map<MaxAd, MaxNativeAdView> loadedViews = new HashMap<>();
    private MaxNativeAdListener nativeAdListener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxError error = MaxAd.loadError(adUnitId);
            if (error != null) {
                if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdLoadFailed(adUnitId, error);
                }
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE, null);
            MaxNativeAdView nativeAdView = new MaxNativeAdView(context, ad, this);
            loadedViews.put(ad, nativeAdView);
            if (nativeAdListener != null) {
                nativeAdListener.onNativeAdLoaded(nativeAdView, ad);
            }
        });
    }

    public void destroy(MaxAd ad) {
        MaxNativeAdView nativeAdView = loadedViews.remove(ad);
        if (nativeAdView != null) {
            nativeAdView.setOnClickListener(null);
        }
    }

    void reportClicked(MaxAd ad) {
        if (loadedViews.containsKey(ad) && nativeAdListener != null) {
            nativeAdListener.onNativeAdClicked(ad);
        }
    }

    void reportDisplayed(MaxAd ad) {
        if (loadedViews.containsKey(ad) && revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }
}
