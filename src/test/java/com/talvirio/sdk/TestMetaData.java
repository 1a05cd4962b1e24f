package com.talvirio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

/**
 * Sets the host app's manifest meta-data (the SDK's server hosts), given as name, value...
 */
public class TestMetaData {

    public static void set(String... namesAndValues) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            metaData.putString(namesAndValues[i], namesAndValues[i + 1]);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }
}
