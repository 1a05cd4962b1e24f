/*
 * Holds the SDK's shared log tag as one constant.
 */
package com.talvirio.sdk.setting;

public class SdkConstants {
    public static final String TAG = "Telnono";
}
