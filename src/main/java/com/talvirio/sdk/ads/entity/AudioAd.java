/*
 * Ad record for audio ads: the shared NoxAd fields plus a creation timestamp.
 */
package com.talvirio.sdk.ads.entity;

public class AudioAd extends NoxAd implements Cloneable {
    private long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
