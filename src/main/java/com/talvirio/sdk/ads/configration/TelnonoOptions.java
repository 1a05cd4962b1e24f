/*
 * Holds the SDK's start-up options. Callers chain setters on the nested Builder, then build()
 * copies every Builder field into a new TelnonoOptions through the private constructor, and
 * afterwards only getters read it. The Builder's initial values are the defaults that take effect:
 * loading dialog on, strict mode on, banner and third-party banner auto-refresh on with a
 * 15-second interval, and banner load refresh off. Only the refresh-interval setter checks its
 * input, and the local placement getter derives its value instead of returning the stored one.
 */
package com.talvirio.sdk.ads.configration;

/**
 * Noxmobi配置项
 */

public class TelnonoOptions {

    /**
     * Each setter overwrites one field and returns this for chaining. A Builder can build more
     * than once, and each result takes the values current at that moment.
     */
    public static class Builder {

        private String testSource = null;
        //加载是否需要loading
        private boolean loadingDialogSupport = true;
        private String adjustClickEvent;
        private String adjustImpressionRevenueEvent;
        private String[] adjustTopToken;
        private int nativeCacheSize = 0;
        private boolean enableOptimizeNativeAdSources = false;

        private String localAdPlacementId;
        //是否开启SDK打印开关
        private boolean isDebug = false;
        //是否是测试模式
        private boolean isTestMode = false;
        //是否静音
        private boolean muted = false;
        //是否开启严格配置检测
        private boolean strictMode = true;
        //banner是否启动自动刷新机制
        private boolean bannerAutoRefresh = true;

        //banner自动刷新间隔, 默认15秒
        private long bannerRefreshIntervalSec = 15;

        //gdpr
        private boolean testGDPR;
        private boolean enablePrivacy;
        private String privacyUrl;
        private String termsUrl;

        //加载时是否需要刷新
        private boolean bannerLoadRefresh = false;
        //第三方Banner是否自动刷新，默认为true
        private boolean thirdBannerAutoRefresh = true;
        private boolean canInterceptRetry = false;
        private boolean localAdEnable = false;

        public Builder() {
        }

        /**
         * Later setter calls on this Builder do not change options already built. The token array
         * is the exception, because only its reference is copied.
         */
        public TelnonoOptions build() {
            return new TelnonoOptions(this);
        }

        public Builder enableOptimizeNativeAdSources(boolean enableOptimizeNativeAdSources) {
            this.enableOptimizeNativeAdSources = enableOptimizeNativeAdSources;
            return this;
        }

        public Builder setAdjustClickEvent(String adjustClickEvent) {
            this.adjustClickEvent = adjustClickEvent;
            return this;
        }

        public Builder setAdjustImpressionRevenueEvent(String adjustImpressionRevenueEvent) {
            this.adjustImpressionRevenueEvent = adjustImpressionRevenueEvent;
            return this;
        }

        public Builder setBannerAutoRefresh(boolean autoRefresh) {
            this.bannerAutoRefresh = autoRefresh;
            return this;
        }

        /**
         * Non-positive values are ignored and keep the previous interval. For example, 0 or -5
         * leaves the default 15, while 30 sets 30.
         */
        public Builder setBannerAutoRefreshIntervalSec(long refreshIntervalSec) {

            if (refreshIntervalSec > 0)
                this.bannerRefreshIntervalSec = refreshIntervalSec;

            return this;
        }

        public Builder setBannerLoadRefresh(boolean bannerLoadRefresh) {
            this.bannerLoadRefresh = bannerLoadRefresh;
            return this;
        }

        public Builder setDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder setInterceptRetryEnable(boolean canIntercept) {
            this.canInterceptRetry = canIntercept;
            return this;
        }

        public Builder setLoadingDialogSupport(boolean loadingDialogSupport) {
            this.loadingDialogSupport = loadingDialogSupport;
            return this;
        }

        public Builder setLocalAdEnable(boolean localAdEnable) {
            this.localAdEnable = localAdEnable;
            return this;
        }

        public Builder setLocalAdPlacementId(String localAdPlacementId) {
            this.localAdPlacementId = localAdPlacementId;
            return this;
        }

        public Builder setMuted(boolean isMuted) {
            this.muted = isMuted;
            return this;
        }

        /**
         * No range check is made, so zero or a negative size is stored as given.
         */
        public Builder setNativeCacheSize(int cacheSize) {
            nativeCacheSize = cacheSize;
            return this;
        }

        public Builder setPrivacyEnable(boolean enable) {
            this.enablePrivacy = enable;
            return this;
        }

        public Builder setPrivacyUrl(String url) {
            this.privacyUrl = url;
            return this;
        }

        public Builder setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        public Builder setTermsUrl(String url) {
            this.termsUrl = url;
            return this;
        }

        public Builder setTestAdSource(String testSource) {
            this.testSource = testSource;
            return this;
        }

        public Builder setTestGDPR(boolean testGDPR) {
            this.testGDPR = testGDPR;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            isTestMode = testMode;
            return this;
        }

        public Builder setThirdBannerAutoRefresh(boolean autoRefresh) {
            this.thirdBannerAutoRefresh = autoRefresh;
            return this;
        }

        /**
         * Stores the varargs array itself. Calling with no arguments stores an empty array, while
         * never calling it leaves null.
         */
        public Builder setTopPercentAdjustToken(String... tokens) {
            this.adjustTopToken = tokens;
            return this;
        }

    }

    //for Banner
    private boolean isBannerAutoRefresh = true;
    private long bannerAutoRefreshIntervalSec = 15;

    //加载是否需要loading，true：加载广告需要loading、false：加载广告不需要loading
    private boolean loadingDialogSupport;

    //测试的广告源
    private String testSource;

    private boolean isDebug = false;
    private boolean isTestMode = false;
    private boolean muted = false;
    private boolean strictMode = true;
    private boolean isBannerLoadRefresh = true;
    private boolean isThirdBannerAutoRefresh = true;
    private boolean canInterceptRetry = false;
    private boolean localAdEnable = false;
    private String localAdPlacementId;

    //----事件上报---
    private String adjustClickEventName;
    private String adjustImpressionRevenueEventName;
    private String[] adjustTopToken;

    private boolean enableOptimizeNativeAdSources = false;
    private int nativeCacheSize = 0;

    //----gdpr----
    private boolean testGDPR;
    private boolean enablePrivacy;
    private String privacyUrl;
    private String termsUrl;

    /**
     * Private, so instances come only from Builder.build().
     */
    private TelnonoOptions(Builder builder) {
        loadingDialogSupport = builder.loadingDialogSupport;
        testSource = builder.testSource;
        enableOptimizeNativeAdSources = builder.enableOptimizeNativeAdSources;
        nativeCacheSize = builder.nativeCacheSize;
        isDebug = builder.isDebug;
        isTestMode = builder.isTestMode;
        muted = builder.muted;
        strictMode = builder.strictMode;
        isBannerAutoRefresh = builder.bannerAutoRefresh;
        bannerAutoRefreshIntervalSec = builder.bannerRefreshIntervalSec;
        // The Builder default is false, so the true initializer on this field has no effect.
        isBannerLoadRefresh = builder.bannerLoadRefresh;
        isThirdBannerAutoRefresh = builder.thirdBannerAutoRefresh;
        canInterceptRetry = builder.canInterceptRetry;
        adjustTopToken = builder.adjustTopToken;
        adjustImpressionRevenueEventName = builder.adjustImpressionRevenueEvent;
        adjustClickEventName = builder.adjustClickEvent;
        localAdEnable = builder.localAdEnable;
        localAdPlacementId = builder.localAdPlacementId;
        enablePrivacy = builder.enablePrivacy;
        testGDPR = builder.testGDPR;
        privacyUrl = builder.privacyUrl;
        termsUrl = builder.termsUrl;
    }

    public boolean canInterceptRetry() {
        return canInterceptRetry;
    }

    public String getAdjustClickEvent() {
        return adjustClickEventName;
    }

    public String getAdjustRevenueEvent() {
        return adjustImpressionRevenueEventName;
    }

    public long getBannerAutoRefreshIntervalSec() {
        // Always positive: the default is 15 and the setter stores only values above 0.
        return bannerAutoRefreshIntervalSec;
    }

    public String getLocalAdPlacementId() {
        // Appends "_floor" to the stored ID on each call, so "home" becomes "home_floor". When no
        // ID was set, string concatenation yields "null_floor" rather than null.
        return localAdPlacementId + "_floor";
    }

    public int getNativeCacheSize() {
        // May be zero or negative, since the setter does not validate.
        return nativeCacheSize;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getTestSource() {
        return testSource;
    }

    public String[] getTopPercentAdjustToken() {
        // Returns the same array the Builder received, so changes to it by any holder are visible
        // here too. It is null if the token setter was never called.
        return adjustTopToken;
    }

    public boolean isBannerAutoRefresh() {
        return isBannerAutoRefresh;
    }

    public boolean isBannerLoadRefresh() {
        return isBannerLoadRefresh;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isEnableOptimizeNativeAdSources() {
        return enableOptimizeNativeAdSources;
    }

    public boolean isLoadingDialogSupport() {
        return loadingDialogSupport;
    }



    public boolean isLocalAdEnable() {
        return localAdEnable;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * False unless setPrivacyEnable(true) was called, and it is independent of whether the privacy
     * or terms URLs are set.
     */
    public boolean isPrivacyEnable() {
        return enablePrivacy;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public boolean isTestGDPRArea() {
        return testGDPR;
    }

    public boolean isTestMode() {
        return isTestMode;
    }

    /**
     * Kept apart from isBannerAutoRefresh. Both default to true and are set by different Builder
     * methods.
     */
    public boolean isThirdBannerAutoRefresh() {
        return isThirdBannerAutoRefresh;
    }

}
