/*
 * Manages banner ads per placement id, keeping the caller's listener, a proxy, the SDK banner view
 * and either a PopupWindow or a transparent RelativeLayout overlay in maps keyed by that id.
 * Registration comes first, because it clears any state already held for the id. createBanner or
 * createFixedBanner then builds the view and its holder. loadBannerAd, registNewBanner or
 * startBannerLoader get the ad cached, and a show method attaches the view and forwards click,
 * impression and error events to the listener. View work is posted to the activity's UI thread,
 * and hideBanner tears down every view and map entry for the id.
 */
package com.telnono.noxmobiunityplugin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.export.entity.AiadBanner;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class BannerHandler {

    private static final String TAG = "BannerHandler";
    /**
     * These are the pos values that showBannerFixed and showBannerCached test as 1 and 2; any
     * other value falls back to top center.
     */
    public static final int BANNER_POS_TOP_CENTER    = 1;
    public static final int BANNER_POS_BOTTOM_CENTER = 2;


    /**
     * All five maps are keyed by getBannerID. The show methods need a bannerList entry plus the
     * view and holder that createBanner or createFixedBanner put in the other maps.
     */
    protected HashMap<String, NoxAdBannerListener> bannerList = new HashMap<String, NoxAdBannerListener>();
    protected HashMap<String, AdBannerListenerProxy> bannerListenerProxyList = new HashMap<String, AdBannerListenerProxy>();
    protected HashMap<String, NoxBannerView> bannerViewList  = new HashMap<String, NoxBannerView> ();
    protected HashMap<String, PopupWindow> bannerPopupList  = new HashMap<String, PopupWindow> ();
    protected HashMap<String, RelativeLayout> bannerParentList  = new HashMap<String, RelativeLayout> ();

    /**
     * Set through setContext; while it is null, getContext uses the plugin's current activity
     * instead.
     */
    private Activity activity;

    /**
     * Marks placements whose fetch loadBannerAd has already started. Only a failed start removes
     * an entry, so clearing or re-registering a banner does not re-arm it.
     */
    public Map<String, Boolean> bannerStartMap = new HashMap<String, Boolean>();

    public void setContext(Activity _context){
        activity =  _context;
    }

    private Activity getContext() {
        return (activity == null ?  TelnonoSDKUnityPlugin.getCurrentActivity() : activity);
    }

    /**
     * Multiplies by screen density and adds 0.5, so the int cast callers apply rounds to nearest;
     * at density 2.0, 50.5 dp gives 101.5, then 101 px. The double goes through a string and
     * parseFloat, so it ends up as a float.
     */
    private float dip2px(double dpValue) {
        return Float.parseFloat(""+(dpValue * getContext().getResources().getDisplayMetrics().density+0.5));
    }

    /**
     * Divides by density with the same +0.5 rounding; 1920 px at density 3.0 gives 640.5, which
     * the caller casts to 640.
     */
    private float px2dip(double pxValue) {
        return  Float.parseFloat(""+(pxValue / getContext().getResources().getDisplayMetrics().density+0.5));
    }

    /**
     * Builds at most one popup per placement id. Later calls return the cached popup without
     * inserting the given view, so the popup keeps the view from its first creation.
     */
    private PopupWindow createBannerPopup(final NoxAdBannerListener tmpBanner, final NoxBannerView bannerView){
        if(tmpBanner == null){return null;}

        // popwindow
        PopupWindow popupWindow = bannerPopupList.get(tmpBanner.getBannerID());
        if(popupWindow == null){

            int p_w, p_h;

            popupWindow = new PopupWindow(getContext());

            //set the window width
            if( tmpBanner.getSizeWidth()  == ViewGroup.LayoutParams.WRAP_CONTENT){
                p_w = getContext().getResources().getDisplayMetrics().widthPixels;
            }else{
                p_w = (int)dip2px(tmpBanner.getSizeWidth() + 1);
            }

            //set the window height
            if(tmpBanner.getSizeHeight() == ViewGroup.LayoutParams.MATCH_PARENT){
                int dph = (int)px2dip(getContext().getResources().getDisplayMetrics().heightPixels);
                if(dph <= 400){
                    p_h = (int)dip2px(32.5);
                }else if(dph <= 720){
                    p_h = (int)dip2px(50.5);
                }else{
                    p_h = (int)dip2px(90.5);
                }
            }else{
                // A fixed height gets half a dp added before conversion; 50 at density 2.0 becomes
                // 101 px.
                p_h = (int)dip2px(tmpBanner.getSizeHeight() + 0.5);
            }

            popupWindow.setWidth(p_w);
            popupWindow.setHeight(p_h);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            FrameLayout frameLayout = new FrameLayout(getContext());
            FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(p_w, p_h);
            // The view fills a frame of exactly the popup's size, so the popup's width and height
            // also bound the banner.
            frameLayout.addView(bannerView, lparam);

            popupWindow.setContentView(frameLayout);
            bannerPopupList.put(tmpBanner.getBannerID(), popupWindow);
        }

        PluginUtils.e(TAG, "createBannerPopup() :" + tmpBanner);
        return popupWindow;

    }

    // maps the requested banner size to the SDK's size flag
    private int getAndroidAdSizeFlag(NoxAdBannerListener bannerListener){
        if(bannerListener == null){
            return  -1;
        }

        int bannerWidth = bannerListener.getSizeWidth();
        int bannerHeight = bannerListener.getSizeHeight();

        if(bannerWidth == 320 && bannerHeight == 50){
            return 1;
        }else if(bannerWidth == 320 && bannerHeight == 100){
            return 2;
        }else if(bannerWidth == 300 && bannerHeight == 250){
            return 3;
        }else if(bannerWidth == ViewGroup.LayoutParams.WRAP_CONTENT
                && bannerHeight == ViewGroup.LayoutParams.MATCH_PARENT){
            return 4;
        }

        return -1;
    }

    /**
     * Does nothing new when a view already exists for the id and just returns the id. Call it
     * after registration, because registering runs clearBanner, which discards the view and popup
     * made here.
     */
    public String createBanner(NoxAdBannerListener tmpBanner) {

        if(tmpBanner == null){
            return null;
        }
        String pid = tmpBanner.getBannerID();

        NoxBannerView noxBannerView = bannerViewList.get(pid);
        if(noxBannerView == null){
            noxBannerView = new NoxBannerView(getContext());
            int bannerSize = getAndroidAdSizeFlag(tmpBanner);
            noxBannerView.setAdSize(bannerSize);
            createBannerPopup(tmpBanner, noxBannerView);
            bannerViewList.put(pid, noxBannerView);
        }

        PluginUtils.e(TAG, "createBanner() :" + tmpBanner);
        return pid;
    }

    /**
     * Same as createBanner, but it gives the view a RelativeLayout container, which
     * showBannerFixed and showBannerCached need, instead of a popup. Its log line reads the same
     * as createBanner's.
     */
    public String createFixedBanner(NoxAdBannerListener tmpBanner) {

        if(tmpBanner == null){
            return null;
        }
        String pid = tmpBanner.getBannerID();

        NoxBannerView noxBannerView = bannerViewList.get(pid);
        if(noxBannerView == null){
            noxBannerView = new NoxBannerView(getContext());
            int bannerSize = getAndroidAdSizeFlag(tmpBanner);
            noxBannerView.setAdSize(bannerSize);
            createBannerContainer(tmpBanner, noxBannerView);
            bannerViewList.put(pid, noxBannerView);
        }

        PluginUtils.e(TAG, "createBanner() :" + tmpBanner);
        return pid;
    }

    private void recordBannerStart(String pid) {
        bannerStartMap.put(pid, true);
    }

    /**
     * Reports only whether the key is present; recordBannerStart is the only writer and it always
     * stores true.
     */
    public boolean getBannerStartStatus(String pid) {
        if(bannerStartMap.containsKey(pid)) {
            return  true;
        }
        else {
            return false;
        }
    }

    /**
     * Posts to the plugin's current activity rather than getContext. If the SDK already has a
     * cached ad, onAdLoaded fires at once. Otherwise a wait listener is added on every such call,
     * and it fires onAdLoaded when the cache fills. Either way the AiadBanner carries the
     * placement id.
     */
    public void loadBannerAd(final NoxAdBannerListener tmpBanner){
        TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String pid = tmpBanner.getBannerID();
                PluginUtils.e(TAG, "loadBannerAd---pid:" + pid);

                if(Telnono.getInstance().hasAvailableAdSource(pid)) {
                    PluginUtils.e(TAG, "loadBannerAd---hasAvailable:true");
                    AiadBanner aiadBanner = new AiadBanner();
                    aiadBanner.setPlacementId(tmpBanner.getBannerID());
                    tmpBanner.onAdLoaded(aiadBanner);
                }
                else {
                    PluginUtils.e(TAG, "loadBannerAd---hasAvailable:false");
                    Telnono.getInstance().waitAdCacheForSuccess(pid, new OnWaitListener() {
                        @Override
                        public void waitBack(String placementId) {
                            PluginUtils.e(TAG, "loadBannerAd---wait back");
                            AiadBanner aiadBanner = new AiadBanner();
                            aiadBanner.setPlacementId(tmpBanner.getBannerID());
                            tmpBanner.onAdLoaded(aiadBanner);
                        }
                    });

                    // start fetching only once per placement
                    if(!getBannerStartStatus(pid)) {
                        PluginUtils.e(TAG, "loadBannerAd---getBannerStartStatus:false");
                        // Recorded before the fetch starts; a failed start below removes the mark,
                        // so the next call fetches again rather than only waiting.
                        recordBannerStart(pid);
                        int bannerSize = getAndroidAdSizeFlag(tmpBanner);
                        PluginUtils.e(TAG, "loadBannerAd---bannerSize:" + bannerSize);
                        TelnonoAdFetcher.build().bannerSize(bannerSize).startBannerFetch(pid, new OnAdCacheStartListener() {
                            @Override
                            public void startSuccess() {
                                PluginUtils.e(TAG, "loadbannerad onAdLoaded");
                            }

                            @Override
                            public void startFailed(int errorCode, String errorMessage) {
                                bannerStartMap.remove(pid);
                                tmpBanner.onAdError(errorCode, errorMessage);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Fetches every time and neither reads nor updates bannerStartMap. onAdLoaded fires as soon as
     * the fetch starts successfully, with an AiadBanner whose placement id is not set, unlike
     * loadBannerAd.
     */
    public void startBannerLoader(final NoxAdBannerListener tmpBanner){
        if(tmpBanner == null){ return; }
        int bannerSize = getAndroidAdSizeFlag(tmpBanner);
        String pid = tmpBanner.getBannerID();

        TelnonoAdFetcher.build().bannerSize(bannerSize).startBannerFetch(pid, new OnAdCacheStartListener() {
            @Override
            public void startSuccess() {
                PluginUtils.e(TAG, "showBannerABS onAdLoaded");
                tmpBanner.onAdLoaded(new AiadBanner());
            }

            @Override
            public void startFailed(int errorCode, String errorMessage) {
                tmpBanner.onAdError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Returns silently unless the id has a registered listener and a popup and view from
     * createBanner.
     */
    public void showBannerABS(final String pid, final int x, final int y) {
        PluginUtils.e(TAG, "createBannerPopup() :" + pid);

        // banner listener
        final NoxAdBannerListener bannerListener = bannerList.get(pid);

        final PopupWindow popupwindow = bannerPopupList.get(pid);
        final NoxBannerView noxBannerView = bannerViewList.get(pid);

        if(bannerListener == null){
            return;
        }

        if(popupwindow == null){
            return;
        }

        if(noxBannerView == null){
            return;
        }

        if(getContext() == null) return;

        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View rootView = getContext().getWindow().getDecorView().getRootView();
                // Dismissing first makes every call place the popup anew, so a repeat call moves
                // it. x and y are pixel offsets from the top-left of the window's root view.
                popupwindow.dismiss();
                if (!popupwindow.isShowing()) {
                    popupwindow.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP , x, y);
                }

               PluginUtils.e(TAG, "start banner load");
                OnBannerShowListener bannerShowListener = new OnBannerShowListener(){
                    @Override
                    public void onBannerClick() {
                        PluginUtils.e(TAG, "showBannerABS onAdClick");
                        bannerListener.onAdClick();
                    }

                    @Override
                    public void onBannerError(int code, String message) {
                        PluginUtils.e(TAG, "showBannerABS onAdError errorCode:" + code + "---errorMessage:" + message);
                        bannerListener.onAdError(code, message);
                    }

                    @Override
                    public void onBannerImpression() {
                        PluginUtils.e(TAG, "showBannerABS onAdImpression");
                        bannerListener.onAdImpression();
                    }
                };

                // A cached ad is shown right away; otherwise showing waits for the SDK to report
                // the cache ready.
                if(Telnono.getInstance().hasAvailableAdSource(pid)) {
                    noxBannerView.show(pid, bannerShowListener);
                }
                else {
                    Telnono.getInstance().waitAdCacheForSuccess(pid, new OnWaitListener() {
                        @Override
                        public void waitBack(String placementId) {
                            // If hideBanner or a new registration removed the id while waiting,
                            // the late cache callback shows nothing.
                            if(bannerViewList.containsKey(pid)) {
                                noxBannerView.show(pid, bannerShowListener);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same guards as showBannerABS, but it needs the RelativeLayout container from
     * createFixedBanner instead of a popup.
     */
    public void showBannerFixed(final String pid, final int pos, final int offset_x, final int offset_y) {
        PluginUtils.e(TAG, "createBannerPopup() :" + pid);

        // banner listener
        final NoxAdBannerListener bannerListener = bannerList.get(pid);

        final RelativeLayout relativeLayout = bannerParentList.get(pid);
        final NoxBannerView noxBannerView = bannerViewList.get(pid);

        if(bannerListener == null){
            return;
        }

        if(relativeLayout == null){
            return;
        }

        if(noxBannerView == null){
            return;
        }

        if(getContext() == null) return;

        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                FrameLayout content = (FrameLayout) getContext().getWindow().getDecorView().findViewById(android.R.id.content);

                final FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Detaches the container and view from any earlier parents so the addView calls
                // below don't fail on a child that already has a parent. Exceptions are swallowed,
                // so the first show still goes ahead.
                try {
                    if(relativeLayout!= null)
                        relativeLayout.removeAllViews();

                    if(noxBannerView != null && noxBannerView.getParent() != null)
                        ((ViewGroup) noxBannerView.getParent()).removeAllViews();

                    content.removeView(relativeLayout);
                } catch (Exception e) {
                }

                // The container is a full-screen overlay on the activity content; the banner is
                // positioned inside it.
                content.addView(relativeLayout, rootParams);

                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Offsets are raw pixel margins. offset_y is kept from the anchored edge, and a
                // nonzero offset_x becomes a left margin in place of centering. pos 2 with offsets
                // (0, 20) gives a centered banner 20 px above the bottom edge.
                if(pos == 1){
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    if(offset_y != 0)
                        params.topMargin=offset_y;
                    if(offset_x != 0)
                        params.leftMargin=offset_x;
                    else
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);//top center
                }
                if(pos == 2){
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    if(offset_y != 0)
                        params.bottomMargin=offset_y;
                    if(offset_x != 0)
                        params.leftMargin=offset_x;
                    else
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);//bottom center
                }

                // Any other pos ignores both offsets and gives top center.
                if(pos != 1 && pos != 2){
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);//top center
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }

                relativeLayout.removeAllViews();
                relativeLayout.addView(noxBannerView, params);

                PluginUtils.e(TAG, "start banner load");
                OnBannerShowListener bannerShowListener = new OnBannerShowListener(){
                    @Override
                    public void onBannerClick() {
                        PluginUtils.e(TAG, "showBannerABS onAdClick");
                        bannerListener.onAdClick();
                    }

                    @Override
                    public void onBannerError(int code, String message) {
                        PluginUtils.e(TAG, "showBannerABS onAdError errorCode:" + code + "---errorMessage:" + message);
                        bannerListener.onAdError(code, message);
                    }

                    @Override
                    public void onBannerImpression() {
                        PluginUtils.e(TAG, "showBannerABS onAdImpression");
                        bannerListener.onAdImpression();
                    }
                };

                if(Telnono.getInstance().hasAvailableAdSource(pid)) {
                    noxBannerView.show(pid, bannerShowListener);
                }
                else {
                    Telnono.getInstance().waitAdCacheForSuccess(pid, new OnWaitListener() {
                        @Override
                        public void waitBack(String placementId) {
                            if(bannerViewList.containsKey(pid)) {
                                noxBannerView.show(pid, bannerShowListener);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the same layout as showBannerFixed, but calls show at once with no availability check
     * or wait. It relies on the ad already being cached.
     */
    public void showBannerCached(final String pid, final int pos, final int offset_x, final int offset_y) {
        PluginUtils.e(TAG, "showBannerCached() :" + pid);

        // banner listener
        final NoxAdBannerListener bannerListener = bannerList.get(pid);

        final RelativeLayout relativeLayout = bannerParentList.get(pid);
        final NoxBannerView noxBannerView = bannerViewList.get(pid);

        if(bannerListener == null){
            return;
        }

        if(relativeLayout == null){
            return;
        }

        if(noxBannerView == null){
            return;
        }

        if(getContext() == null) return;

        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                FrameLayout content = (FrameLayout) getContext().getWindow().getDecorView().findViewById(android.R.id.content);

                final FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                try {
                    if(relativeLayout!= null)
                        relativeLayout.removeAllViews();

                    if(noxBannerView != null && noxBannerView.getParent() != null)
                        ((ViewGroup) noxBannerView.getParent()).removeAllViews();

                    content.removeView(relativeLayout);
                } catch (Exception e) {
                }

                content.addView(relativeLayout, rootParams);

                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if(pos == 1){
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    if(offset_y != 0)
                        params.topMargin=offset_y;
                    if(offset_x != 0)
                        params.leftMargin=offset_x;
                    else
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);//top center
                }
                if(pos == 2){
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    if(offset_y != 0)
                        params.bottomMargin=offset_y;
                    if(offset_x != 0)
                        params.leftMargin=offset_x;
                    else
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);//bottom center
                }

                if(pos != 1 && pos != 2){
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);//top center
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }

                relativeLayout.removeAllViews();
                relativeLayout.addView(noxBannerView, params);

                PluginUtils.e(TAG, "start banner load");
                OnBannerShowListener bannerShowListener = new OnBannerShowListener(){
                    @Override
                    public void onBannerClick() {
                        PluginUtils.e(TAG, "showBannerCached onAdClick");
                        bannerListener.onAdClick();
                    }

                    @Override
                    public void onBannerError(int code, String message) {
                        PluginUtils.e(TAG, "showBannerCached onAdError errorCode:" + code + "---errorMessage:" + message);
                        bannerListener.onAdError(code, message);
                    }

                    @Override
                    public void onBannerImpression() {
                        PluginUtils.e(TAG, "showBannerCached onAdImpression");
                        bannerListener.onAdImpression();
                    }
                };

                noxBannerView.show(pid, bannerShowListener);

            }
        });
    }

    /**
     * Runs the SDK check on the UI thread and blocks the calling thread in task.get until it
     * finishes. Called from the UI thread itself, runOnUiThread runs the task at once, so it does
     * not wait. Any exception yields false.
     */
    public boolean isBannerAvailable(final String pid){
        FutureTask<Boolean>  task= new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Telnono.getInstance().hasAvailableAdSource(pid);
            }
        });

        try {
            TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(task);
            return task.get();
        } catch (ExecutionException e) {
            //Note that checked exception wrapped in ExecutionException
            PluginUtils.e("Error", "isBannerAvailable Call has thrown an exception" + e.getCause());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Replaces every state entry for the id and then starts a fetch through startBannerLoader.
     * onAdLoaded can therefore arrive before createBanner has run.
     */
    public void registNewBanner(final NoxAdBannerListener tmpBanner){
        if(tmpBanner == null) return ;

        String pid = tmpBanner.getBannerID();

        //remove old with same pid
        try {
            // Any view, popup or container an earlier create made for this id is discarded here,
            // and failures are ignored.
            clearBanner(pid);
        }catch(Exception e){

        }

        if(bannerList.containsKey(pid)){
            bannerList.remove(pid);
        }
        bannerList.put(pid, tmpBanner);

        if(bannerListenerProxyList.containsKey(pid)){
            bannerListenerProxyList.remove(pid);
        }
        // Each registration wraps the listener in a fresh proxy, replacing the previous one for
        // the id.
        AdBannerListenerProxy bannerListenerProxy = new AdBannerListenerProxy(tmpBanner);
        bannerListenerProxyList.put(pid, bannerListenerProxy);

        startBannerLoader(tmpBanner);

        PluginUtils.e(TAG, "registNewBanner() :" + tmpBanner);
    }

    /**
     * Same as registNewBanner but starts no fetch; loadBannerAd can do that afterwards.
     */
    public void registerNewBanner(final NoxAdBannerListener tmpBanner){
        if(tmpBanner == null) return ;

        String pid = tmpBanner.getBannerID();

        //remove old with same pid
        try {
            clearBanner(pid);
        }catch(Exception e){

        }

        if(bannerList.containsKey(pid)){
            bannerList.remove(pid);
        }
        bannerList.put(pid, tmpBanner);

        if(bannerListenerProxyList.containsKey(pid)){
            bannerListenerProxyList.remove(pid);
        }
        AdBannerListenerProxy bannerListenerProxy = new AdBannerListenerProxy(tmpBanner);
        bannerListenerProxyList.put(pid, bannerListenerProxy);

        PluginUtils.e(TAG, "registNewBanner() :" + tmpBanner);
    }


    /**
     * Runs clearBanner on the UI thread, so after hiding, the id needs registering and creating
     * again before any show method works.
     */
    public void hideBanner(final String pid){

        if(getContext() == null) return;

        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearBanner(pid);
            }
        });
    }

    /**
     * Detaches the container and dismisses the popup before dropping their map entries, then
     * destroys the view through destroyAd. The bannerListenerProxyList entry is left in place.
     */
    private void clearBanner(String pid) {
        //remove relative banner

        RelativeLayout relativeLayout = bannerParentList.get(pid);
        if(relativeLayout  != null ){
            relativeLayout.removeAllViews();
            if(relativeLayout.getParent() != null){
                ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
            }
        }

        PopupWindow pw = bannerPopupList.get(pid);
        if(pw != null && pw.isShowing()){
            pw.dismiss();
        }

        if(bannerList.containsKey(pid)){
            bannerList.remove(pid);
        }

        if(bannerParentList.containsKey(pid)){
            bannerParentList.remove(pid);
        }

        if(bannerPopupList.containsKey(pid)){
            bannerPopupList.remove(pid);
        }

        if(bannerViewList.containsKey(pid)){
            NoxBannerView noxBannerView = bannerViewList.get(pid);
            noxBannerView.destroyAd();
            bannerViewList.remove(pid);
        }
    }

    /**
     * Builds one transparent RelativeLayout per id and caches it. The banner view is added, and
     * the container attached to the content view, only by showBannerFixed or showBannerCached.
     */
    private RelativeLayout createBannerContainer(final NoxAdBannerListener tmpBanner, final NoxBannerView bannerView) {
        if(tmpBanner == null){return null;}

        RelativeLayout relativeLayout = bannerParentList.get(tmpBanner.getBannerID());
        if(relativeLayout == null) {
            relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);

            bannerParentList.put(tmpBanner.getBannerID(), relativeLayout);
        }

        return relativeLayout;
    }
}
