package com.talvirio.sdk.ads.entity;

/**
 * The video creative an interstitial or rewarded ad carries.
 */
public class VideoAdEntity {
}
