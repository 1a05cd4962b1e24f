/*
 * show clears any previous ad, maps the placement id through RCConfigManager and takes a cached
 * NativeAd for it. It then finds that ad's adapter by network source name and lets the adapter
 * fill this layout. Colour and flag settings are kept in fields and used only in that step, so
 * they affect the next show; the background setters apply at once. currentAd links show to
 * destroyAd, which hands the ad back to its adapter and empties the view.
 */
package com.talvirio.sdk.ads.nativead.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;

/**
 * Shows a placement's cached native ad: its adapter fills this view, then the styling set here is
 * applied (background, title and body colours) and the ad flag is drawn at the top left unless
 * hidden.
 */
public class NoxNativeView extends RelativeLayout {
    private NativeAd currentAd = null;
    private boolean adFlagHidden = false;
    /**
     * 0 means unset and keeps the adapter's own text colour, so fully transparent (0) cannot be
     * chosen.
     */
    private int nativeTitleColor = 0;
    private int nativeBodyTextColor = 0;

    public NoxNativeView(Context context) {
        this(context, null);
    }

    public NoxNativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoxNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(String placementId, OnNativeShowListener listener) {
        // Runs before any early return, so a failed show still leaves the view empty and the old
        // ad destroyed.
        destroyAd();
        placementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
        NativeAd nativeAd = ThirdSpecialMediationManagerHelper.getInstance().pullNativeAd(placementId);
        if (null == nativeAd) {
            if (listener != null) {
                // Both failures use code -1; only the message tells them apart.
                listener.onTemplateError(-1, "no cache source");
            }
            return;
        }
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(nativeAd.getNetworkSourceName());
        if (null == adapter) {
            if (listener != null) {
                listener.onTemplateError(-1, "adapter error");
            }
            return;
        }
        // Recorded before the adapter shows the ad, so destroyAd can release it even if the
        // adapter adds no views.
        currentAd = nativeAd;
        adapter.showAdapterNativeAd(this, nativeAd, listener);
        // If the adapter added no children, no styling or flag is applied.
        if (getChildCount() > 0) {
            applyTextColor(R.id.title_text_view, nativeTitleColor);
            applyTextColor(R.id.body_text_view, nativeBodyTextColor);
            if (!adFlagHidden) {
                ImageView flag = new ImageView(getContext());
                flag.setBackgroundResource(R.drawable.ad_oblique_flag_img);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(ALIGN_PARENT_LEFT);
                // Added after the adapter's views, so RelativeLayout draws it on top; with no
                // vertical rule it sits at the top.
                addView(flag, lp);
            }
        }
    }

    private void applyTextColor(int viewId, int color) {
        View view = findViewById(viewId);
        // findViewById searches the adapter's views; an id that is absent or is not a TextView is
        // skipped.
        if (0 != color && view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    public void destroyAd() {
        if (null != currentAd) {
            AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(currentAd.getNetworkSourceName());
            if (null != adapter) {
                adapter.destroyAdapterNativeAd(currentAd);
            }
            // Cleared even when no adapter is found for the ad's network, so a later destroy does
            // not retry it.
            currentAd = null;
        }
        removeAllViews();
    }

    public void hideAdFlag(boolean adFlagHidden) {
        this.adFlagHidden = adFlagHidden;
    }

    public void setNativeBackgroundDrawable(int drawableId) {
        setBackgroundResource(drawableId);
    }

    public void setNativeBackgoundColor(int color) {
        setBackgroundColor(color);
    }

    public void setNativeTitleColor(int color) {
        this.nativeTitleColor = color;
    }

    public void setNativeBodyTextColor(int color) {
        this.nativeBodyTextColor = color;
    }
}
