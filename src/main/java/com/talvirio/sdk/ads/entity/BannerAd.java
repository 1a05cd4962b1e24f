/*
 * Banner ad entity on top of NoxAd. It holds the click target, the impression and click tracking
 * URL lists, the image URL, bid id, size, shown flag, two auto-refresh switches and a creation
 * time. The SOURCE_* labels repeat the first seven labels in NativeAd with the same values. clone
 * copies through NoxAd's clone, and the list setters and getters hand over the list objects
 * themselves.
 */
package com.talvirio.sdk.ads.entity;

import com.talvirio.sdk.export.entity.AdSize;

import java.util.ArrayList;

public class BannerAd extends NoxAd implements Cloneable {

    public static final String SOURCE_TELNONO = "Telnono";
    public static final String SOURCE_ADMOB = "AdMob";
    public static final String SOURCE_FACEBOOK = "Facebook";
    public static final String SOURCE_MOPUB = "MoPub";
    public static final String SOURCE_GOOGLEDFP = "GoogleDFP";
    public static final String SOURCE_FACEBOOK_BANNER = "Facebook_banner";
    public static final String SOURCE_EXTRA = "Extra";

    /**
     * Getters and setters pass these lists by reference, so changes made through a getter's result
     * alter this ad's lists.
     */
    private String clickThrough;//广告点击跳转链接
    private ArrayList<String> imptrackers;//曝光上报url
    private ArrayList<String> clickTrackings;//点击上报url
    private String imgUrl;//图片链接
    private String bidId;
    private AdSize adSize;
    /**
     * Defaults to false. Only setShowed changes it.
     */
    private boolean isShowed=false;//是否已展示过
    /**
     * Both refresh switches default to true, so refresh stays allowed unless a setter turns it
     * off.
     */
    private boolean isAutoRefreshSupport=true;
    private boolean isThirdAutoRefreshSupport=true;
    private long createTime;


    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setThirdAutoRefreshSupport(boolean autoRefresh) {
        this.isThirdAutoRefreshSupport = autoRefresh;
    }

    public void setAutoRefreshSupport(boolean autoRefresh) {
        this.isAutoRefreshSupport = autoRefresh;
    }

    public boolean isAutoRefreshSupport() {
        return isAutoRefreshSupport;
    }

    public boolean isThirdAutoRefreshSupport() {
        return isThirdAutoRefreshSupport;
    }

    @Override
    public Object clone() {
        BannerAd copy = null;
        try
        {
            copy = (BannerAd) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        return copy;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }


    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public ArrayList<String> getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(ArrayList<String> imptrackers) {
        this.imptrackers = imptrackers;
    }

    public ArrayList<String> getClickTrackings() {
        return clickTrackings;
    }

    public void setClickTrackings(ArrayList<String> clickTrackings) {
        this.clickTrackings = clickTrackings;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getBidId() {
        return bidId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
