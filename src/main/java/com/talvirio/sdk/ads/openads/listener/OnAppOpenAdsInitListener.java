/*
 * Declares no methods, so an implementation receives no callbacks through it.
 */
package com.talvirio.sdk.ads.openads.listener;

public interface OnAppOpenAdsInitListener {
}
