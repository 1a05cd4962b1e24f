/*
 * Static hook methods that log the arguments passed in from the AppLovin MAX mediation layer
 * (adapter load, third-party load, load request, load failure, load success) through AdLogger.
 * Each body sits in a try/catch on Exception, so a null argument or a logging failure prints a
 * stack trace instead of reaching the caller. isNeedForbiddenBannerRefresh is the only method that
 * returns a value. It turns the Telnono options flag for third-party banner auto-refresh into a
 * yes/no answer on whether to block the refresh.
 */
package com.talvirio.sdk.ads.bidding;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.logging.AdLogger;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Third-party SDK, hook entry class
 */
public class HookManager {
    private static final String TAG = "HookManager";

    private static Map<String, LinkedList<String>> sourceTempMap = new HashMap<>();

    @Deprecated
    public static void hookAdapterInterstitialLoad(String adapterName, MaxAdapterResponseParameters parameters){
        // A null parameters argument makes the getter calls throw NullPointerException, and the
        // catch below absorbs it.
        try {
            AdLogger.log(TAG, "hookAdapterInterstitialLoad class:"+adapterName+",parameters third pid:"+parameters.getThirdPartyAdPlacementId()+",response:"+parameters.getServerParameters());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void hookThirdLoadMethod(String placementId, MaxAd maxAd){
        try {
            AdLogger.log(TAG, "hookThirdLoadMethod pid:"+placementId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void hookLoadMethod(String placementId, MaxAdFormat maxAdFormat){
        // A null maxAdFormat makes toString() throw, and the catch absorbs it, so nothing is
        // logged for that call.
        try {
            AdLogger.log(TAG, "hookLoadMethod pid:"+placementId+",maxAdFormat:"+maxAdFormat.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void hookLoadFailed(String placementId, MaxError maxError){
        // The message says "hookInterstitialLoadFailed" for every format, so search logs for that
        // text, not the method name.
        try {
            AdLogger.log(TAG, "hookInterstitialLoadFailed pid:"+placementId+",code:"+maxError.getCode()+",message:"+maxError.getMessage());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void hookLoadSuccess(MaxAd maxAd){
        try {
            AdLogger.log(TAG, "hookLoadSuccess maxAd:"+maxAd.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //  forbidden all third-party banner refresh
    public static boolean isNeedForbiddenBannerRefresh(){
        // Inverts the option: auto-refresh false gives true (forbid). If any call in the chain
        // throws, the catch returns false, so the refresh stays allowed.
        try {
            boolean isNeed = !Telnono.getInstance().getTelnonoOptions().isThirdBannerAutoRefresh();
            AdLogger.log(TAG,"isNeedForbiddenBannerRefresh :"+isNeed);
            return isNeed;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
