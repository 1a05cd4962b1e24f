/*
 * Rewarded interstitial ad entity that adds only a bid id to NoxAd. clone returns the result of
 * NoxAd's clone, or null if that throws CloneNotSupportedException.
 */
package com.talvirio.sdk.ads.entity;

public class NoxRewardedInterstitialAd extends NoxAd implements Cloneable{

    private String bidId;

    public String getBidId() {
        return bidId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    @Override
    public Object clone() {
        NoxRewardedInterstitialAd copy = null;
        try
        {
            copy = (NoxRewardedInterstitialAd) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        return copy;
    }
}
