package com.talvirio.sdk.ads.bidding.dsp;

/**
 * A bid won by the SDK's own DSP: the ad it brings (a BannerAd, or the bid response with its
 * markup) and the ad's id.
 */
public class DspBid {
    private final Object ad;
    private final String adId;

    public DspBid(Object ad, String adId) {
        this.ad = ad;
        this.adId = adId;
    }

    public Object getAd() {
        return ad;
    }

    public String getAdId() {
        return adId;
    }
}
