/*
 * Rewarded video ad entity that adds a VideoAdEntity and a bid id to NoxAd. clone copies through
 * NoxAd's clone without duplicating the entity, so the original and the copy share it. A failed
 * clone returns null.
 */
package com.talvirio.sdk.ads.entity;

public class RewardedVideoAd extends NoxAd implements Cloneable{
    private VideoAdEntity entity;
    private String bidId;

    public VideoAdEntity getEntity() {
        return entity;
    }

    public void setEntity(VideoAdEntity entity) {
        this.entity = entity;
    }

    public String getBidId() {
        return bidId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    @Override
    public Object clone() {
        RewardedVideoAd copy = null;
        try
        {
            copy = (RewardedVideoAd) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        return copy;
    }

}
