/*
 * Native ad entity with display text, link, icon, rating, template type, video data, bundle,
 * fallback, image URLs, tracker lists, a shown flag, a creation time and an extra object of any
 * type. The SOURCE_* strings label where an ad came from. The NATIVE_TYPE_* integers name the
 * layout templates for templateType. clone copies through NoxAd's clone without duplicating lists
 * or extraObject, and the setters keep the caller's list objects.
 */
package com.talvirio.sdk.ads.entity;

import java.util.ArrayList;

public class NativeAd extends NoxAd implements Cloneable{

    public static final String SOURCE_TELNONO="Telnono";
    public static final String SOURCE_ADMOB="AdMob";
    public static final String SOURCE_FACEBOOK="Facebook";
    public static final String SOURCE_MOPUB="MoPub";
    public static final String SOURCE_GOOGLEDFP="GoogleDFP";
    public static final String SOURCE_FACEBOOK_BANNER="Facebook_banner";
    public static final String SOURCE_EXTRA="Extra";
    public static final String SOURCE_INMOBI="InMobi";
    public static final String SOURCE_LEADBOLT="Leadbolt";
    public static final String SOURCE_APPLOVIN="AppLovin";
    public static final String SOURCE_FLURRY="Flurry";
    public static final String SOURCE_FYBER="Fyber";
    public static final String SOURCE_TRADPLUS="TradPlus";

    // 原生模板样式
    public static final int NATIVE_TYPE_CUSTOM = -1;
    public static final int NATIVE_TYPE_NONE = 0;
    public static final int NATIVE_TYPE_ICON = 1;
    public static final int NATIVE_TYPE_FEED = 2;
    public static final int NATIVE_TYPE_SIMPLE_FEED = 3;
    public static final int NATIVE_TYPE_BOTTOM_INSTALL = 4;
    public static final int NATIVE_TYPE_BOTTOM_INSTALL_2 = 5;
    public static final int NATIVE_TYPE_NATIVE_CARD = 6;
    public static final int NATIVE_TYPE_MAGIC_FLOAT = 7;
    public static final int NATIVE_TYPE_AUTO_FILL_BOTTOM = 8;
    public static final int NATIVE_TYPE_FEED_CARD = 9;
    public static final int NATIVE_TYPE_FLOAT_CARD = 10;

    private String title;
    private String desc;
    private String linkUrl;// 广告链接的url
    private String iconUrl;
    private String rating;

    private int templateType = NATIVE_TYPE_NONE;

    /**
     * videoUrl is the remote address and localVideoUrl the cached copy. Both stay null until set,
     * and videoWidth and videoHeight stay 0 until set.
     */
    private String videoUrl;
    private int videoWidth;
    private int videoHeight;

    private String bundle;
    private String fallback;
    private String localVideoUrl;// 本地缓存视频的url

    /**
     * These lists are stored and returned by reference, so edits made through a getter's result
     * change this ad.
     */
    private ArrayList<String> imageUrls;
    private ArrayList<String> imptrackers;
    private ArrayList<String> clicktrackers;
    private boolean isShowed=false;//是否已展示过
    /**
     * Typed as Object, so callers must cast it back to whatever type they stored.
     */
    private Object extraObject;
    private long createTime;

    public String getFallback() {
        return fallback;
    }

    public void setFallback(String fallback) {
        this.fallback = fallback;
    }

    public String getLocalVideoUrl() {
        return localVideoUrl;
    }

    public void setLocalVideoUrl(String localVideoUrl) {
        this.localVideoUrl = localVideoUrl;
    }

    @Override
    public Object clone() {
        NativeAd copy = null;
        try
        {
            copy = (NativeAd) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        return copy;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public ArrayList<String> getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(ArrayList<String> imptrackers) {
        this.imptrackers = imptrackers;
    }

    public ArrayList<String> getClicktrackers() {
        return clicktrackers;
    }

    public void setClicktrackers(ArrayList<String> clicktrackers) {
        this.clicktrackers = clicktrackers;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Object getExtraObject() {
        return extraObject;
    }

    public void setExtraObject(Object extraObject) {
        this.extraObject = extraObject;
    }
}
