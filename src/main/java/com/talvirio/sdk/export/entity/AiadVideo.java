/*
 * A public video type that adds nothing to NoxAd; OnVideoLoadListener.onLoadSuccess delivers it.
 */
package com.talvirio.sdk.export.entity;

import com.talvirio.sdk.ads.entity.NoxAd;

public class AiadVideo extends NoxAd {
}
