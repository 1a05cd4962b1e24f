package com.talvirio.sdk.export;

/**
 * The ad sources the SDK mediates, and the number each is logged under (0 for an unknown one).
 */
public class AdSource {
    private static final String[] SOURCES = {"AppLovinMediation", "AdMobMediation", "MoPubMediation",
            "IronSourceMediation", "TradPlusMediation", "Vungle"};

    public static int getAdSourceFlag(String adSource) {
        for (int i = 0; i < SOURCES.length; i++) {
            if (SOURCES[i].equals(adSource)) {
                return i + 1;
            }
        }
        return 0;
    }
}
