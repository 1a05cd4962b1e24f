/*
 * Interstitial ad entity that holds a native source and a video source next to a shown flag. clone
 * copies through NoxAd's clone and does not duplicate either source, so a copy shares the NativeAd
 * and VideoAdEntity objects with the original. A failed clone returns null.
 */
package com.talvirio.sdk.ads.entity;

public class InterstitialAd extends NoxAd implements Cloneable{

    private NativeAd nativeSource;
    private VideoAdEntity videoSource;
    private boolean isShowed=false;//是否已展示过

    public NativeAd getNativeSource() {
        return nativeSource;
    }

    public void setNativeSource(NativeAd nativeSource) {
        this.nativeSource = nativeSource;
    }

    public VideoAdEntity getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(VideoAdEntity videoSource) {
        this.videoSource = videoSource;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }

    @Override
    public Object clone() {
        InterstitialAd copy = null;
        try
        {
            copy = (InterstitialAd) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        return copy;
    }
}
