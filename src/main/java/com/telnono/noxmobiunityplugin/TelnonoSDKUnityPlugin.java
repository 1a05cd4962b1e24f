/*
 * Unity activity that connects C#-side calls to the ad SDK: the constructor builds one handler per
 * ad format, onCreate publishes the activity through a static instance, and Unity code then calls
 * init, the option setters and the per-format methods. The banner and native load, show and hide
 * methods and the cache-wait methods post their work with runOnUiThread; the load and show ones
 * turn any Exception or Error into a listener error with code -1. Every option setter stores its
 * value and then rebuilds the whole TelnonoOptions in updateOptions.
 */
package com.telnono.noxmobiunityplugin;

import android.app.Activity;
import android.os.Bundle;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.ads.suite.TelnonoTestSuite;
import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.entity.NoxEvent;
import com.facebook.ads.AdSettings;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;

public class TelnonoSDKUnityPlugin extends UnityPlayerActivity {

    private static final String TAG = "TelnonoSDKUnityPlugin";

    /**
     * Assigned in onCreate, not the constructor, so getInstance returns null until an activity has
     * been created, and a later activity replaces it.
     */
    private static TelnonoSDKUnityPlugin instance;

    private VideoHandler videoHandler;

    private RewardVideoHandler rewardVideoHandler;

    private BannerHandler bannerHandler;

    private NativeAdHandler nativeAdHandler;

    private InterstitialHandler interstitialHandler;

    // Constants for in-app product type consumption option
    private static final String IAP_KEY_CONSUME = "IAP_KEY_CONSUME";
    private static final String IAP_KEY_NONCONSUME = "IAP_KEY_NONCONSUME";
    private static final String IAP_KEY_SUBSCRIPTION = "IAP_KEY_SUBSCRIPTION";

    /**
     * Static like debug and isMuted, so each updateOptions build includes them; both stay null
     * until setAdjustAdEvent runs and are passed as null before then.
     */
    private static String adjustImpressionEvent;
    private static String adjustClickEvent;

    public static boolean isMuted;
    public static boolean debug;
    /**
     * Unlike debug and isMuted this flag belongs to the instance, so a new activity starts with
     * false while the static settings carry over.
     */
    public boolean isTest = false;

    /**
     * The handlers are created here, before onCreate, and nothing in this class reassigns them.
     */
    public TelnonoSDKUnityPlugin() {
        videoHandler = new VideoHandler();
        rewardVideoHandler = new RewardVideoHandler();
        bannerHandler = new BannerHandler();
        nativeAdHandler = new NativeAdHandler();
        interstitialHandler = new InterstitialHandler();

        // The AdSettings debug flag is set only when PluginUtils.isDevDebug returns true; any
        // exception is printed so construction still finishes.
        try {
            if (PluginUtils.isDevDebug()) {
                AdSettings.setDebugBuild(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PluginUtils.e(TAG, "TelnonoSDKUnityPlugin has been initialized ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public static TelnonoSDKUnityPlugin getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        try {
            // Reads UnityPlayer.currentActivity by reflection; for a static field, get ignores its
            // argument, and any failure, including a failed cast, is printed and yields null.
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            Field activityField = classtype.getField("currentActivity");
            return (Activity) activityField.get(classtype);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 获取插屏广告的接口
     *
     * @return
     */
    public InterstitialHandler getInterstitialHandler() {
        return this.interstitialHandler;
    }

    /**
     * 获取激励视频允许接口
     *
     * @return
     */
    public RewardVideoHandler getRewardVideoHandler() {
        return this.rewardVideoHandler;
    }

    /**
     * 获取视频广告的调用接口
     *
     * @return
     */
    public VideoHandler getVideoHandler() {
        return this.videoHandler;
    }

    /**
     * 初始化AIAD的SDK，传需要的KEY
     *
     * @param token
     * @param appKey
     */
    public void init(final String token, final String appKey) {
        // Posted first to this activity's UI thread and then again through the activity Unity
        // reports as current, so SDK init runs on the main thread with that activity, which need
        // not be this instance.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Telnono.getInstance()
                                .init(getCurrentActivity(), token, appKey);
                    }
                });
            }
        });
    }

    /**
     * 向adjust上报类型与接口
     *
     * @param impressionEvent
     * @param clickEvent
     */
    public void setAdjustAdEvent(String impressionEvent, String clickEvent) {
        // Passing null for either name clears it in the next options build.
        adjustImpressionEvent = impressionEvent;
        adjustClickEvent = clickEvent;
        PluginUtils.e(TAG, "setAdjustAdEvent imp:" + impressionEvent + ",click:" + clickEvent);
        updateOptions();
    }

    /**
     * 设置是否为调试模式
     *
     * @param isDebug：whether to enable debuging mode
     */
    public void setDebug(boolean isDebug) {
        debug = isDebug;
        PluginUtils.e(TAG, "SetDebug() :" + isDebug);
        updateOptions();
    }

    /**
     * 设置是否需要静默广告
     *
     * @param muted:whether to enable ad mute
     */
    public void setMuted(boolean muted) {
        isMuted = muted;
        updateOptions();
    }

    /**
     * 设置是否使用测试服务器环境，正式发布前，请关闭
     *
     * @param isTest：enable whether use test ad server
     */
    public void setTestMode(boolean isTest) {
        this.isTest = isTest;
        PluginUtils.e(TAG, "setTestMode() :" + isTest);
        updateOptions();
    }

    /**
     * 更新SDK相关配置
     */
    private void updateOptions() {
        // All five current values go into a fresh options object on every call, so no setter drops
        // earlier settings; e.g. setDebug(true) then setMuted(true) makes the second build send
        // debug=true and muted=true.
        TelnonoOptions options = new TelnonoOptions.Builder().setDebug(debug)
                .setTestMode(isTest)
                .setMuted(isMuted)
                .setAdjustImpressionRevenueEvent(adjustImpressionEvent)
                .setAdjustClickEvent(adjustClickEvent)
                .build();
        // Runs on whatever thread called the setter.
        Telnono.getInstance().setTelnonoOptions(options);
    }


    /////////////////////////BANNER
    public boolean isBannerAdAvailable(final String placementId) {
        // Answers on the calling thread; with no handler the result is false.
        if (this.bannerHandler != null) {
            return this.bannerHandler.isBannerAvailable(placementId);
        }

        return false;
    }

    /**
     * Registers the listener, creates the banner and shows it with showBannerABS at the listener's
     * getPoX/getPoY, all in one UI-thread task; if a step throws, the later steps are skipped and
     * the listener gets onAdError(-1, ...).
     */
    public void loadBannerAd(final NoxAdBannerListener tmpListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerHandler.registNewBanner(tmpListener);
                    bannerHandler.createBanner(tmpListener);
                    bannerHandler.showBannerABS(tmpListener.getBannerID(), tmpListener.getPoX(), tmpListener.getPoY());
                } catch (Exception e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin exception");
                    }
                } catch (Error e) {
                    // Error is caught as well as Exception, with its own message, so failures that
                    // are not Exceptions still reach the listener as code -1 instead of leaving
                    // the Runnable.
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin error");
                    }
                }
            }
        });
    }

    /**
     * Same register-create-show order as loadBannerAd, but built by createFixedBanner and placed
     * by getFixedPos plus getOffsetX/getOffsetY.
     */
    public void loadFixedBannerAd(final NoxAdBannerListener tmpListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerHandler.registNewBanner(tmpListener);
                    bannerHandler.createFixedBanner(tmpListener);
                    bannerHandler.showBannerFixed(tmpListener.getBannerID(),
                            tmpListener.getFixedPos(),
                            tmpListener.getOffsetX(),
                            tmpListener.getOffsetY());
                } catch (Exception e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin exception");
                    }
                } catch (Error e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin error");
                    }
                }
            }
        });
    }

    /**
     * Leaves registering and view creation to bannerHandler.loadBannerAd; failures take the same
     * -1 path.
     */
    public void loadCachedBannerAd(final NoxAdBannerListener tmpListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerHandler.loadBannerAd(tmpListener);
                } catch (Exception e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin exception");
                    }
                } catch (Error e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin error");
                    }
                }
            }
        });
    }

    /**
     * Registers through registerNewBanner, builds the view with createFixedBanner and shows it
     * with showBannerCached at the listener's fixed position and offsets.
     */
    public void showBannerAd(final NoxAdBannerListener tmpListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerHandler.registerNewBanner(tmpListener);
                    bannerHandler.createFixedBanner(tmpListener);
                    bannerHandler.showBannerCached(tmpListener.getBannerID(),
                            tmpListener.getFixedPos(),
                            tmpListener.getOffsetX(),
                            tmpListener.getOffsetY());

                } catch (Exception e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin exception");
                    }
                } catch (Error e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin error");
                    }
                }
            }
        });
    }


    /**
     * hide banner
     *
     * @param apID:common ad type
     */
    public void hideBannerAd(final String apID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerHandler != null) {
                    bannerHandler.hideBanner(apID);
                }
            }
        });
    }

    //////////////////////////////NATIVE

    public void loadNative(final NoxAdNativeListener tmpListener) {
        // Registers, builds the native view, then loads, in that order; a failure arrives through
        // onRequestFinish with a failed NoxEvent of code -1 and a null second argument.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeAdHandler.registNewNative(tmpListener);
                    nativeAdHandler.createNativeView(tmpListener);
                    nativeAdHandler.loadNative(tmpListener);

                } catch (Exception e) {
                    if (tmpListener != null) {
                        tmpListener.onRequestFinish(getFailedEvent(-1, "plugin exception"), null);
                    }
                } catch (Error e) {
                    if (tmpListener != null) {
                        tmpListener.onRequestFinish(getFailedEvent(-1, "plugin error"), null);
                    }
                }
            }
        });
    }

    /**
     * Failures go to onTemplateError(-1, ...), the callback that OnNativeTemplateListenerProxy
     * also uses for SDK template errors.
     */
    public void showNative(final NoxAdNativeListener tmpNative, final AiadNative aiadNative) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeAdHandler.showNative(tmpNative, aiadNative);
                } catch (Exception e) {
                    if (tmpNative != null) {
                        tmpNative.onTemplateError(-1, "plugin exception");
                    }

                } catch (Error e) {
                    if (tmpNative != null) {
                        tmpNative.onTemplateError(-1, "plugin error");
                    }
                }
            }
        });
    }

    public void hideNative(final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeAdHandler.hideNative(id);
            }
        });
    }

    /**
     * Builds the failure event for loadNative, e.g. getFailedEvent(-1, "plugin error") has code -1
     * and that message.
     */
    private NoxEvent getFailedEvent(int code, String message) {
        NoxEvent event = new NoxEvent();
        event.setCode(code);
        event.setMessage(message);
        return event;
    }

    /**
     * The three set...Context methods give the listener to the matching handler on the calling
     * thread, without runOnUiThread.
     */
    public void setInterstitialContext(NoxInterstitialListener listener) {
        interstitialHandler.setListener(listener);
    }

    public void setVideoContext(NoxVideoAdListener listener) {
        videoHandler.setListener(listener);
    }

    public void setRewardVideoContext(NoxRewardVideoAdListener listener) {
        rewardVideoHandler.setListener(listener);
    }

    /**
     * 启动测试套件
     */
    public void showDebugView() {
        PluginUtils.e(TAG, "start testsuite");
        // Starts the SDK test suite with this activity, on the calling thread.
        TelnonoTestSuite.startTestSuite(this);
    }

    /**
     * Both cache-wait methods pass the placement id, and for waiting the NoxOnWaitListener, to the
     * SDK singleton on the UI thread.
     */
    public void removeWaitAdCacheListener(final String pid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Telnono.getInstance()
                        .removeWaitAdCacheListener(pid);
            }
        });
    }

    public void waitAdCacheForSuccess(final String pid, final NoxOnWaitListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Telnono.getInstance()
                        .waitAdCacheForSuccess(pid, listener);
            }
        });

    }


    /**
     * Runs on the calling thread and registers with the SDK singleton, not with any handler.
     */
    public void registerAdRevenueListener(NoxOnAdRevenueListener listener) {
        Telnono.getInstance()
                .registerAdRevenueListener(listener);
    }
}
