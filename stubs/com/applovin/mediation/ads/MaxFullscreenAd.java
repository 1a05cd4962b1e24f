// Stand-in for what AppLovin MAX's full-screen ads share (the ad network is not rebuilt): loadAd
// answers on the main looper by the unit rules in MaxAd; showAd reports displayed (with revenue),
// then hidden, and an ad is shown once (a unit MaxAd.showError names reports display failed).
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean ready;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    MaxAdListener getAdListener() {
        return listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            MaxError error = MaxAd.loadError(adUnitId);
            if (error != null) {
                ready = false;
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
                return;
            }
            loadedAd = new MaxAd(adUnitId, format, null);
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public void showAd(String placement) {
        MaxError showError = ready ? MaxAd.showError(adUnitId) : new MaxError(-1, "ad not ready");
        if (showError != null) {
            MaxAd undisplayedAd = loadedAd;
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(undisplayedAd, showError);
                }
            });
            return;
        }
        ready = false;
        MaxAd shownAd = new MaxAd(adUnitId, format, placement);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(shownAd);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shownAd);
            }
            onShown(shownAd);
            if (listener != null) {
                listener.onAdHidden(shownAd);
            }
        });
    }

    /** Called between displayed and hidden; the rewarded ad grants its reward here. */
    void onShown(MaxAd shownAd) {
    }
}
