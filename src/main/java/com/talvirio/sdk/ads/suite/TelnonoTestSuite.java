/*
 * An activity that lists, one text row each, the placements in CrazyCacheConfigManager, with their
 * ad type and whether Telnono has an available ad source for them.
 */
package com.talvirio.sdk.ads.suite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.crazycache.config.CrazyCacheConfigManager;
import com.talvirio.sdk.entity.PlacementEntity;

/**
 * The test-suite screen: each placement the SDK has a config for, with its ad type and whether
 * an ad is ready for it.
 */
public class TelnonoTestSuite extends Activity {

    /**
     * Needs a running activity to start from. The activity must be declared in the app's manifest
     * to start.
     */
    public static void startTestSuite(Activity activity) {
        activity.startActivity(new Intent(activity, TelnonoTestSuite.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Telnono test suite");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Iterates a copy of the stored configs taken once. A placement whose config arrives later
        // appears only when the screen is created again.
        for (PlacementEntity placement : CrazyCacheConfigManager.getInstance().getPlacementEntities()) {
            TextView row = new TextView(this);
            row.setPadding(24, 16, 24, 16);
            // Readiness is read once per row at creation and does not update while the screen is
            // open.
            boolean ready = Telnono.getInstance().hasAvailableAdSource(placement.getPlacementId());
            row.setText(placement.getPlacementId() + "  type " + placement.getAdType() + "  " + (ready ? "ad ready" : "no ad"));
            list.addView(row);
        }
        // The list is wrapped in a ScrollView, which takes a single child, so many placements can
        // scroll.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }
}
