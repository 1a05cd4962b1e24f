// Stand-in for Facebook Audience Network's ad settings (the network is not rebuilt): the debug
// build flag is kept.
package com.facebook.ads;

public class AdSettings {
    private static boolean debugBuild;

    public static void setDebugBuild(boolean debugBuild) {
        AdSettings.debugBuild = debugBuild;
    }

    public static boolean isDebugBuild() {
        return debugBuild;
    }
}
