package com.talvirio.sdk.ads.offline;

import android.content.Context;

import com.talvirio.sdk.utils.KeyValueStoreProvider;

/**
 * How many times each placement has shown an offline ad (kept across runs), and whether a banner
 * view showing one was detached from its activity.
 */
public class OfflineAdCounter {
    private static final String SPACE = "mmkv_offline_count";
    private static OfflineAdCounter instance;

    private boolean detached = false;

    public static synchronized OfflineAdCounter getInstance() {
        if (instance == null) {
            instance = new OfflineAdCounter();
        }
        return instance;
    }

    public int getOfflineCount(Context context, String placementId) {
        return Integer.parseInt(KeyValueStoreProvider.getInstance(context).getString(SPACE, placementId, "0"));
    }

    public void setOfflineCount(Context context, String placementId, int count) {
        KeyValueStoreProvider.getInstance(context).putString(SPACE, placementId, String.valueOf(count));
    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }
}
