/*
 * Wraps a payment library for a Unity Android game, turning its Java callbacks and objects into
 * strings, primitives and the bridge's own listener types that Unity-side code can consume. A
 * lazily created single instance holds the Application taken from Unity's current activity, which
 * initSDK hands to the library. Payment results from initIAP, registerInitPayResultListener and
 * startPay are all flattened to the same five-key JSON string. Placement product data is offered
 * either as JSON or as the library's own objects, while the setters, initSDK and isInit pass
 * straight through to the library.
 */
package com.bribelio.proj_android_bridge;

import android.app.Application;
import android.util.Log;

import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.PlacementInfo;
import com.ralrilor.app.paylibrary.SDKError;
import com.ralrilor.app.paylibrary.listener.OnMaterialDownloadListener;
import com.ralrilor.app.paylibrary.listener.OnPayResultListener;
import com.ralrilor.app.paylibrary.listener.OnProductLimitListener;
import com.ralrilor.app.paylibrary.network.response.entity.MaterialBean;
import com.ralrilor.app.paylibrary.paysdk.PayResultInfo;
import com.unity3d.player.UnityPlayer;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaySDKBridge {

    /**
     * Shared instance, created on the first getInstance call and never reset afterwards.
     */
    private static PaySDKBridge instance = null;
    /**
     * Application captured once from the Unity activity; initSDK depends on it having been set by
     * getInstance.
     */
    private Application unityApplication;

    /**
     * The first call must happen while UnityPlayer.currentActivity is available, because the
     * Application is read from it only at creation; later calls reuse that value even if the
     * activity changes.
     */
    public static PaySDKBridge getInstance() {
        if (instance == null) {
            instance = new PaySDKBridge();
            instance.unityApplication = UnityPlayer.currentActivity.getApplication();
        }
        return instance;
    }

    // 初始化IAP支付
    public void initIAP(PayResultListener payResultListener) {
        // The anonymous listener adapts the library's callback to the bridge's PayResultListener,
        // converting success data to a JSON string and forwarding failures field by field.
        PaySdk.initIAP(new OnPayResultListener() {
            @Override
            public void onPaySuccess(PayResultInfo payResultInfo) {
                JSONObject json = new JSONObject();
                try {
                    // The resulting shape is
                    // {"placementId","orderNum","productId","productName","developerExtra"},
                    // identical to registerInitPayResultListener and startPay, so Unity code can
                    // parse all three results with one reader.
                    json.put("placementId", payResultInfo.getPlacementId());
                    json.put("orderNum", payResultInfo.getOrderNum());
                    json.put("productId", payResultInfo.getProductId());
                    json.put("productName", payResultInfo.getProductName());
                    json.put("developerExtra", payResultInfo.getDeveloperExtra());
                } catch (JSONException e) {
                    // The error is only printed and the partly filled object is still delivered
                    // below, so receivers should tolerate missing keys.
                    e.printStackTrace();
                }
                payResultListener.onPaySuccess(json.toString());
            }

            @Override
            public void onPayFailed(String placementId, String developerExtra, int errorCode, String message) {
                // Failure arguments pass through unchanged; no JSON is built on this path.
                payResultListener.onPayFailed(placementId, developerExtra, errorCode, message);
            }
        });
    }

    // 设置是否是debug模式
    public void setDebug(boolean debug) {
        PaySdk.setDebug(debug);

    }

    // 设置是否开启测试环境
    public void setSandboxMode(boolean sandboxMode) {
        PaySdk.setSandboxMode(sandboxMode);
    }

    // 初始化PaySDK
    public void initSDK(String appKey, String appId, InitListener initListener) {
        // Uses the Application captured by getInstance; the InitListener is handed to the library
        // as is, so its callbacks come straight from the library.
        PaySdk.initSdk(unityApplication, appKey, appId, initListener);
    }

    // 注册初始化IAP支付页面回调
    public void registerInitPayResultListener(PayResultListener payResultListener) {
        // Same conversion as initIAP, but registered through the library's separate registration
        // call; when it fires is decided by the library.
        PaySdk.registerInitPayResultListener(new OnPayResultListener() {
            @Override
            public void onPaySuccess(PayResultInfo payResultInfo) {
                JSONObject json = new JSONObject();
                try {
                    json.put("placementId", payResultInfo.getPlacementId());
                    json.put("orderNum", payResultInfo.getOrderNum());
                    json.put("productId", payResultInfo.getProductId());
                    json.put("productName", payResultInfo.getProductName());
                    json.put("developerExtra", payResultInfo.getDeveloperExtra());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                payResultListener.onPaySuccess(json.toString());
            }

            @Override
            public void onPayFailed(String placementId, String developerExtra, int errorCode, String message) {
                payResultListener.onPayFailed(placementId, developerExtra, errorCode, message);
            }
        });
    }

    // 设置是否开启倒计时日志
    public void setCountDownLogEnable(boolean enable) {
        PaySdk.setCountDownLogEnable(enable);
    }

    // 获取分组下所有节点商品信息，以JSON数组返回
    public String getPlacementInfos(String groupName) {
        // Each element of this list becomes one JSON object in the returned array, in the same
        // order.
        LinkedList<PlacementInfo> placementInfos = PaySdk.getPlacementInfos(groupName);
        // Logged at error level, both before and after conversion.
        Log.e("PaySDKBridge", "getPlacementInfos placementInfos:" + placementInfos.toString());
        JSONArray jsonArray = new JSONArray();
        // Twelve fields per placement; if a put throws, the object keeps the fields added before
        // it and is still appended, so the array gets one entry per list element.
        for (int i = 0; i < placementInfos.size(); i++) {
            JSONObject json = new JSONObject();
            PlacementInfo info = placementInfos.get(i);
            try {
                json.put("placementId", info.getPlacementId());
                json.put("productId", info.getProductId());
                json.put("productName", info.getProductName());
                json.put("productCurrency", info.getProductCurrency());
                json.put("productPrice", info.getProductPrice());
                json.put("productFormattedPrice", info.getProductFormattedPrice());
                json.put("productType", info.getProductType());
                json.put("isCountDownEnable", info.isCountDownEnable());
                json.put("placementShowType", info.getPlacementShowType());
                json.put("originProductPrice", info.getOriginProductPrice());
                json.put("originProductCurrency", info.getOriginProductCurrency());
                json.put("originProductName", info.getOriginProductName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonArray.put(json);
        }
        Log.e("PaySDKBridge", "getPlacementInfos json:" + jsonArray.toString());
        return jsonArray.toString();
    }

    // 获取分组下所有节点商品信息
    public LinkedList<PlacementInfo> getPlacementInfoEntities(String groupName) {
        // Returns the library's objects directly for Java callers that do not need the JSON form.
        return PaySdk.getPlacementInfos(groupName);
    }

    // 获取指定节点商品信息
    public String getPlacementInfo(String placementId) {
        // Field set and key names match getPlacementInfos, so one Unity-side parser can read both
        // a single object and the array elements.
        PlacementInfo placementInfo = PaySdk.getPlacementInfo(placementId);
        JSONObject json = new JSONObject();
        try {
            json.put("placementId", placementInfo.getPlacementId());
            json.put("productId", placementInfo.getProductId());
            json.put("productName", placementInfo.getProductName());
            json.put("productCurrency", placementInfo.getProductCurrency());
            json.put("productPrice", placementInfo.getProductPrice());
            json.put("productFormattedPrice", placementInfo.getProductFormattedPrice());
            json.put("productType", placementInfo.getProductType());
            json.put("isCountDownEnable", placementInfo.isCountDownEnable());
            json.put("placementShowType", placementInfo.getPlacementShowType());
            json.put("originProductPrice", placementInfo.getOriginProductPrice());
            json.put("originProductCurrency", placementInfo.getOriginProductCurrency());
            json.put("originProductName", placementInfo.getOriginProductName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("PaySDKBridge", "getPlacementInfo json:" + json.toString());
        return json.toString();
    }

    // 获取指定节点商品信息
    public PlacementInfo getPlacementInfoEntity(String placementId) {
        // Object counterpart of getPlacementInfo, with no JSON conversion or logging.
        return PaySdk.getPlacementInfo(placementId);
    }


    // 开始IAP支付
    public void startPay(String placementId, String userId, String userToken, PayResultListener payResultListener) {
        // Shorthand that fills developerExtra with an empty string; for example, startPay("p1",
        // "u1", "t1", l) runs the five-argument form with "" as the extra.
        startPay(placementId, userId, userToken, "", payResultListener);
    }

    // 开始IAP支付
    public void startPay(String placementId, String userId, String userToken, String developerExtra, PayResultListener payResultListener) {
        // Reads UnityPlayer.currentActivity at call time, unlike the Application cached in
        // getInstance, so the pay flow is launched from whichever activity is current when
        // startPay runs.
        PaySdk.startPay(UnityPlayer.currentActivity, placementId, userId, userToken, developerExtra, new OnPayResultListener() {
            @Override
            public void onPaySuccess(PayResultInfo payResultInfo) {
                JSONObject json = new JSONObject();
                try {
                    json.put("placementId", payResultInfo.getPlacementId());
                    json.put("orderNum", payResultInfo.getOrderNum());
                    json.put("productId", payResultInfo.getProductId());
                    json.put("productName", payResultInfo.getProductName());
                    json.put("developerExtra", payResultInfo.getDeveloperExtra());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                payResultListener.onPaySuccess(json.toString());
            }

            @Override
            public void onPayFailed(String placementId, String developerExtra, int code, String message) {
                payResultListener.onPayFailed(placementId, developerExtra, code, message);
            }
        });
    }

    // 获取SDK是否初始化完毕
    public boolean isInit() {
        // Lets callers check readiness before querying placements or starting a payment.
        return PaySdk.isInitSuccess();
    }

    public void addMaterialDownloadListener(MaterialDownloadListener downloadListener) {
        // Each library callback is forwarded to the bridge listener, and SDKError objects are
        // reduced to their code and message so the receiver needs no library types.
        PaySdk.addMaterialDownloadListener(new OnMaterialDownloadListener() {
            @Override
            public void onDownloadFailed(SDKError error) {
                downloadListener.onDownloadFailed(error.getCode(), error.getMessage());
            }

            @Override
            public void onDownloadStart(int totalCount, int currentCount) {
                downloadListener.onDownloadStart(totalCount, currentCount);
            }

            @Override
            public void onDownloadSuccess() {
                downloadListener.onDownloadSuccess();
            }

            @Override
            public void onProgress(int totalCount, int currentCount, int progress) {
                // Counts and progress are forwarded exactly as the library reports them, without
                // scaling.
                downloadListener.onProgress(totalCount, currentCount, progress);
            }
        });
    }

    public MaterialBean getCachedMaterial(String placementId, int materialType) {
        // Returns the library's cached object unchanged; the meaning of materialType values is
        // left to the library.
        return PaySdk.getCachedMaterial(placementId, materialType);
    }

    public void monitorProductLimitStatus(String placementId, ProductLimitListener productLimitListener) {
        // The remaining time reaches the listener as the library's long value unchanged, and
        // errors are flattened to code and message just as in the download listener.
        PaySdk.monitorProductLimitStatus(placementId, new OnProductLimitListener() {
            @Override
            public void onTimeLeft(long left) {
                productLimitListener.onTimeLeft(left);
            }

            @Override
            public void onError(SDKError error) {
                productLimitListener.onError(error.getCode(), error.getMessage());
            }
        });
    }
}
