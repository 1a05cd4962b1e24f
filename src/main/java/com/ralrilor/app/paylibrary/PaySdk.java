/*
 * Static entry point of a payment SDK that loads server-side placement configuration, runs in-app
 * purchases through NoxPay and reports each outcome to a developer listener. initSdk stores the
 * host, context and ids, then requests the config. When that request succeeds, the SDK is marked
 * initialized and countdowns and material downloads start. initIAP must follow to register the
 * NoxPay result callback; only with both done does isInitSuccess return true, which startPay,
 * createOrder, checkUpGoogle and the limit monitors check first. startPay blocks overlapping
 * purchases with the isPaying flag, which the success, failure and pending results clear through
 * resetPayState.
 */
package com.ralrilor.app.paylibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralrilor.app.googlepay.NoxPay;
import com.ralrilor.app.googlepay.listener.GoogleSkuType;
import com.ralrilor.app.googlepay.listener.PaySuccessCallBackInfo;
import com.ralrilor.app.googlepay.sql.dao.LoseOrder;
import com.ralrilor.app.googlepay.sql.manager.LoseOrderMgr;
import com.ralrilor.app.paylibrary.config.ConfigManager;
import com.ralrilor.app.paylibrary.config.OnConfigUpdateListener;
import com.ralrilor.app.paylibrary.config.ProductIdsBucket;
import com.ralrilor.app.paylibrary.listener.OnInitListener;
import com.ralrilor.app.paylibrary.listener.OnMaterialDownloadListener;
import com.ralrilor.app.paylibrary.listener.OnPayResultListener;
import com.ralrilor.app.paylibrary.listener.OnProductLimitListener;
import com.ralrilor.app.paylibrary.material.MaterialManager;
import com.ralrilor.app.paylibrary.network.BaseCallBack;
import com.ralrilor.app.paylibrary.network.NetworkBase;
import com.ralrilor.app.paylibrary.network.response.CommonResponse;
import com.ralrilor.app.paylibrary.network.response.RetDate;
import com.ralrilor.app.paylibrary.network.response.entity.AssetFlowBean;
import com.ralrilor.app.paylibrary.network.response.entity.CheckupInfo;
import com.ralrilor.app.paylibrary.network.response.entity.GoogleCheckUpInfo;
import com.ralrilor.app.paylibrary.network.response.entity.MaterialBean;
import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;
import com.ralrilor.app.paylibrary.network.response.entity.PlacementEntity;
import com.ralrilor.app.paylibrary.network.response.entity.ProductBean;
import com.ralrilor.app.paylibrary.network.service.OrderService;
import com.ralrilor.app.paylibrary.paysdk.CreateOrderListener;
import com.ralrilor.app.paylibrary.paysdk.NoxPayBaseCallBack;
import com.ralrilor.app.paylibrary.paysdk.PayResultInfo;
import com.ralrilor.app.paylibrary.timelimit.TimeLimitManager;
import com.ralrilor.app.paylibrary.utils.FirebaseLog;
import com.ralrilor.app.paylibrary.utils.MathUtils;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedList;

import retrofit2.Call;

/**
 * All state is static and shared by every caller, and the fields below carry the progress of
 * initialization and of one purchase from call to call.
 */
public class PaySdk {

    public static final String NOXPAYLOG = "noxPayLog";
    /**
     * Manifest meta-data key read by the three-argument initSdk; when its string value is present
     * it replaces the default server host.
     */
    public static final String META_PAY_SERVER_HOST = "com.ralrilor.app.paylibrary.PAY_SERVER_HOST";
    /**
     * 请求加密开关
     */
    private static boolean isNeedEncrypt = true;
    private static final String TAG = "[PaySdk]";

    /**
     * Set only by initSdk, before the config request starts; getContext returns it, so anything
     * that needs a context, including initIAP, depends on initSdk having been called first.
     */
    private static Application mContext;
    /**
     * Stored by initSdk and returned by getHost; nothing else in this class reads it.
     */
    private static String mHost;
    private static String appId;
    private static String clientId;
    private static boolean isDebug;
    private static boolean isSandbox;
    /**
     * Set by initIAP once the NoxPay callback is registered; together with isInitialized it gates
     * isInitSuccess.
     */
    private static boolean isIAPInit;
    /**
     * Defaults to true; this class only stores it and returns it through isCountDownLogEnable.
     */
    private static boolean isCountDownLogEnable = true;
    /**
     * One shared result listener. initIAP sets it through registerInitPayResultListener, and each
     * startPay call that passes the init check replaces it. The NoxPay callback therefore reports
     * to whichever listener was stored last, and reports to no one when that listener was null.
     */
    private static OnPayResultListener payResultListener;

    /**
     * True from the moment startPay passes its reentry check until a NoxPay result arrives or
     * startPay fails; a second startPay during that time fails at once with code -1.
     */
    private static boolean isPaying;

    /**
     * Set only when the server config request succeeds; a failed request or an exception leaves it
     * false, so initSdk can be called again.
     */
    private static boolean isInitialized;

    /**
     * Stops a second config request from starting while one is in flight; success, failure and
     * exception each clear it.
     */
    private static boolean isInitializing;

    public static boolean isNeedEncrypt(){
        return isNeedEncrypt;
    }

    public static void setCountDownLogEnable(boolean isEnable){
        isCountDownLogEnable = isEnable;
    }

    public static boolean isCountDownLogEnable(){
        return isCountDownLogEnable;
    }

    /**
     * 设置 debug 模式
     *
     * @param debugEnable true - debug
     *                    false - release
     */
    public static void setDebug(boolean debugEnable) {
        isDebug = debugEnable;
    }

    public static String getHost() {
        return mHost;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * 设置 sandbox 模式
     *
     * @param sandboxEnable true - sandbox
     *                      false - 正式
     */
    public static void setSandboxMode(boolean sandboxEnable) {
        // Read by the three-argument initSdk to pick the default host, so it only has an effect
        // when set before that call; setting it later leaves mHost unchanged.
        isSandbox = sandboxEnable;
    }

    /**
     * @return 是否沙盒模式，true - 沙盒
     * false - 正式
     */
    public static boolean isSandbox() {
        return isSandbox;
    }

    public static String getClientId(){
        return clientId;
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * 获取 ApplicationContext
     *
     * 必须经过 PaySdk.initSdk 方法初始化才能调用，否则为空
     *
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 初始化 sdk
     *
     * @param appId        开发者后台申请的appId
     * @param initListener 初始化结果监听
     */
    public static void initSdk(Application application, String clientId, String appId, OnInitListener initListener) {
        // The default host depends on sandbox mode at call time; the manifest value checked next
        // takes priority over both defaults.
        String host;
        if (PaySdk.isSandbox()) {
            host = "https://iap-sandbox.example";
        } else {
            host = "https://iap.example";
        }
        // The host app's manifest meta-data PAY_SERVER_HOST, when it has one, names the pay server.
        try {
            Bundle metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.getString(META_PAY_SERVER_HOST) != null) {
                host = metaData.getString(META_PAY_SERVER_HOST);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only printed; the default host is kept and initialization
            // continues.
            e.printStackTrace();
        }

        initSdk(application, host, clientId, appId, initListener);
    }

    /**
     * Does the actual setup. When the SDK is already initialized, or a config request is still
     * pending, it returns quietly and never calls initListener. Otherwise the listener is called
     * later from the config callback, or at once with SDKError.EXCEPTION if anything here throws,
     * Errors included.
     */
    public static void initSdk(Application application, String host, String clientId, String appId, OnInitListener initListener) {
        try {
            SDKLog.log(TAG, "initSdk start");
            if (isInitialized) {
                SDKLog.log(TAG, "initSdk has initialized");
                Log.w("NoxPaySdk", "sdk has initialized");
                return;
            }

            if (PaySdk.isInitializing) {
                SDKLog.log(TAG, "initSdk is initializing");
                Log.w("NoxPaySdk", "sdk is initializing");
                return;
            }
            // Set before any other work so that a nested call during the steps below sees it;
            // every exit path below clears it.
            PaySdk.isInitializing = true;

            // Stored before the config request, so getContext, getClientId and getAppId already
            // return these values while the request runs, even if it later fails.
            mHost = host;
            mContext = application;
            PaySdk.appId = appId;
            PaySdk.clientId = clientId;

            FirebaseLog.getInstance().init(application);

            // The config fetch is keyed by appId, and the rest of initialization happens in its
            // callback, so this method returns before the SDK is usable.
            ConfigManager.getInstance().requestServerConfig(appId, new OnConfigUpdateListener() {
                @Override
                public void onSuccess() {
                    SDKLog.log(TAG, "initSdk success");

                    // Countdown and material failures are swallowed, so a successful config still
                    // marks the SDK initialized and reaches onInitSuccess.
                    try {
                        TimeLimitManager.getInstance().startAllTimeLimitCountDown();
                        MaterialManager.getInstance().downloadMaterials();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }

                    // The flags change before the listener runs, so a listener that goes on to
                    // call initIAP or startPay already sees isInitialized as true.
                    PaySdk.isInitializing = false;
                    PaySdk.isInitialized = true;

                    if (initListener != null) {
                        initListener.onInitSuccess();
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    SDKLog.log(TAG, "initSdk failed code:" + errorCode + ",message:" + errorMessage);
                    // Both flags are cleared so that a later initSdk call starts a fresh request.
                    PaySdk.isInitializing = false;
                    PaySdk.isInitialized = false;
                    if (initListener != null) {
                        initListener.onInitFailed(errorCode, errorMessage);
                    }
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "initSdk exception");
            PaySdk.isInitializing = false;
            PaySdk.isInitialized = false;
            if (initListener != null) {
                initListener.onInitFailed(SDKError.EXCEPTION.getCode(), SDKError.EXCEPTION.getMessage());
            }
        }
    }

    /**
     * True only after the config request has succeeded and initIAP has run; either one alone is
     * not enough.
     */
    public static boolean isInitSuccess() {
        if (isInitialized && isIAPInit) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 内购初始化,注入内购结果监听器-调用initIAP的一些额外操作
     */
    public static void initIAP(final OnPayResultListener payResultListener) {
        SDKLog.log(TAG, "initIAP start");
        // Repeat calls return at once and replace neither the listener nor the NoxPay callback;
        // after that, startPay is the only way to switch listeners.
        if (isIAPInit) {
            SDKLog.log(TAG, "initIAP has initialized");
            Log.w("NoxPaySdk", "iap sdk has initialized");
            return;
        }
        // Stores the shared listener first. The NoxPay callback registered next reads that static
        // field on every result rather than capturing this argument.
        registerInitPayResultListener(payResultListener);

        registerPayStatusListener();
        // Set after registration, so isInitSuccess turns true only once the NoxPay callback
        // exists; initIAP does not check isInitialized, so it may run while initSdk is still
        // pending.
        isIAPInit = true;
    }

    /**
     * 注册支付结果监听，并且处理相关的业务逻辑
     */
    private static void registerPayStatusListener() {
        SDKLog.log(TAG, "registerPayStatusListener start");

        // Uses getContext, which stays null until initSdk is called; every billing result from
        // NoxPay comes back through queryResult below.
        NoxPay.getInstance().init(getContext(), new NoxPayBaseCallBack() {
            @Override
            public void queryResult(int code, Object object) {
                SDKLog.log(TAG, "registerPayStatusListener get result code:" + code);
                // placementId and developerExtra start as empty strings and are filled only when
                // the result object is an OrderBean. The success case refills both from its
                // wrapped order, and the pending case refills developerExtra only.
                OrderBean mOrderBean = null;
                String placementId = "";
                String developerExtra = "";
                if (object instanceof OrderBean){
                    mOrderBean = (OrderBean) object;
                    placementId = mOrderBean.getPlacementId();
                    developerExtra = mOrderBean.getDeveloperExtra();
                }
                switch (code) {
                    // Code 1 records that goods details have been queried, which makes later code
                    // 6 results return without doing anything.
                    case 1:
                        hasQueryGoods = true;
                        break;

                    // Code 6 asks NoxPay for in-app product details, using the in-app ids of every
                    // product in the loaded config. It does nothing when no config bucket exists
                    // yet, and returns early once code 1 has been seen.
                    case 6:
                        if (hasQueryGoods) {
                            return;
                        }
                        SDKLog.log(TAG, "registerPayStatusListener query goods detail start");

                        ProductIdsBucket allIncludedProductsIds = ConfigManager.getInstance().getAllIncludedProductsIds();
                        if (null != allIncludedProductsIds) {
                            SDKLog.log(TAG, "registerPayStatusListener query goods detail start bucket:" + allIncludedProductsIds);

                            ArrayList<String> inappProductIds = allIncludedProductsIds.getInappProductIds();
                            SDKLog.log(TAG, "registerPayStatusListener query goods detail start inapp list:" + inappProductIds);

                            NoxPay.getInstance().queryGoodsDetail(inappProductIds, GoogleSkuType.SKUTYPE_INAPP);
                        }
                        break;
                    // Success case: the object must be a PaySuccessCallBackInfo. productId comes
                    // from its order, the order number from the wrapper itself, and the pay flag
                    // is cleared before the analytics event and the listener call.
                    case 2:
                        SDKLog.log(TAG, "developer callback----支付成功!");
                        PaySuccessCallBackInfo paySuccessCallBackInfo = (PaySuccessCallBackInfo) object;
                        OrderBean orderBean = paySuccessCallBackInfo.getOrderBean();
                        String productId = "";
                        if (orderBean != null) {
                            productId = orderBean.getProductId();
                            placementId = orderBean.getPlacementId();
                            developerExtra = orderBean.getDeveloperExtra();
                        }

                        PayResultInfo payResultInfo = new PayResultInfo(placementId, productId,"",
                                paySuccessCallBackInfo.getOrderNum(), developerExtra);

                        PaySdk.resetPayState();

                        // Analytics records this success with status 1 rather than with the NoxPay
                        // code.
                        FirebaseLog.getInstance().trackIapCallback(1
                                , placementId, paySuccessCallBackInfo.getOrderBean());

                        if (payResultListener != null) {
                            payResultListener.onPaySuccess(payResultInfo);
                        }
                        break;
                    // These codes share one path. The raw NoxPay code goes to the listener with
                    // the generic pay-error message, and the object is passed to analytics as an
                    // OrderBean.
                    case -17:
                    case -15:
                    case -12:
                    case -11:
                    case -10:
                    case -9:
                    case -7:
                    case -6:
                    case -5:
                    case -4:
                    case -2:
                        SDKLog.log(TAG, "developer callback----支付失败!，原因：" + code);
                        PaySdk.resetPayState();
                        FirebaseLog.getInstance().trackIapCallback(code, placementId, (OrderBean)object);
                        if (payResultListener != null) {
                            payResultListener.onPayFailed(
                                    placementId,
                                    developerExtra,
                                    code,
                                    SDKError.PAY_ERROR.getMessage());
                        }
                        break;
                    // Pending purchase: the object is a CheckupInfo, and developerExtra is taken
                    // from its wrapped order when there is one. The listener gets the raw code
                    // with the pending message, and the pay flag is cleared so a new purchase can
                    // start.
                    case -13:
                        SDKLog.log(TAG, "developer callback----Pending订单!");
                        CheckupInfo checkupInfo = (CheckupInfo) object;
                        OrderBean checkupOrderBean = checkupInfo.getOrderBean();
                        PaySdk.resetPayState();
                        FirebaseLog.getInstance().trackIapCallback(code, placementId, checkupOrderBean);
                        if (payResultListener != null) {
                            if (checkupOrderBean != null) {
                                developerExtra = checkupOrderBean.getDeveloperExtra();
                            }

                            payResultListener.onPayFailed(placementId,
                                        developerExtra,
                                        code,
                                        SDKError.PAY_ERROR_PENDING.getMessage());
                        }
                        break;

                    // Code -3 reaches the listener with SDKError.TOKEN_INVALID's own code and
                    // message instead of the raw code; analytics still receives -3.
                    case -3:
                        PaySdk.resetPayState();
                        FirebaseLog.getInstance().trackIapCallback(code, placementId, (OrderBean)object);
                        if (payResultListener != null) {
                            payResultListener.onPayFailed(
                                    placementId,
                                    developerExtra,
                                    SDKError.TOKEN_INVALID.getCode(),
                                    SDKError.TOKEN_INVALID.getMessage());
                        }
                        break;
                    // Any other code reaches the listener as SDKError.PAY_ERROR_UNKNOWN, with the
                    // raw code put in front of the message text; for example, a code of 7 gives
                    // "7" followed by that message. Analytics gets the object only when it is an
                    // OrderBean.
                    default:
                        SDKLog.log(TAG, "developer callback----支付失败!，不知道啥原因：" + code);
                        PaySdk.resetPayState();
                        if (object instanceof OrderBean){
                            FirebaseLog.getInstance().trackIapCallback(code, placementId, (OrderBean)object);
                        }else {
                            FirebaseLog.getInstance().trackIapCallback(code, placementId, null);
                        }

                        if (payResultListener != null) {
                            payResultListener.onPayFailed(placementId,
                                    developerExtra,
                                    SDKError.PAY_ERROR_UNKNOWN.getCode(),
                                    code + SDKError.PAY_ERROR_UNKNOWN.getMessage());
                        }
                        break;
                }
            }
        }
        );
    }

    /**
     * 根据广告位 id 获取配置广告位信息
     *
     * @param placementId 广告位 id
     * @return 广告位信息, 可能为 null
     */
    public static PlacementInfo getPlacementInfo(String placementId) {
        // Looks up the placement by key in the loaded config and converts it; the result is null
        // when the config has no such placement.
        return transformProductBeanToProductInfo(ConfigManager.getInstance().getPlacementInfo(placementId));
    }

    /**
     * 根据 catalog 组 id 获取广告位列表
     *
     * @param catalogId catalog 组 id
     * @return 广告位列表
     */
    public static LinkedList<PlacementInfo> getPlacementInfos(String catalogId) {
        // Returns an empty list rather than null when the catalog group is unknown, and keeps the
        // order of the config's group list.
        LinkedList<PlacementEntity> groupPlacementInfos = ConfigManager.getInstance().getGroupPlacementInfos(catalogId);
        LinkedList<PlacementInfo> list = new LinkedList<>();

        if (null != groupPlacementInfos && groupPlacementInfos.size() > 0) {
            for (int i = 0; i < groupPlacementInfos.size(); i++) {
                PlacementEntity placementEntity = groupPlacementInfos.get(i);
                list.add(transformProductBeanToProductInfo(placementEntity));
            }
        }
        return list;
    }


    /**
     * @param placementEntity 广告位信息
     * @return 公开 sdk 广告位信息， 可能为 null
     */
    private static PlacementInfo transformProductBeanToProductInfo(PlacementEntity placementEntity) {
        // Maps a config entity to the public PlacementInfo. The store-reported name, currency and
        // price are preferred over the configured commodity values, and the configured values are
        // also copied into the origin fields.
        if (null == placementEntity) {
            return null;
        }

        // The fallback format keeps two to three decimals; for example, 2.5 becomes "2.50" and
        // 1.125 stays "1.125".
        DecimalFormat df = new DecimalFormat("0.00#");
        SDKLog.log(TAG, "transformProductBeanToProductInfo : " + placementEntity);

        PlacementInfo placementInfo = new PlacementInfo();
        placementInfo.setPlacementId(placementEntity.getPlacementKey());
        placementInfo.setPlacementShowType(placementEntity.getPlacementShowType());
        placementInfo.setCountDownEnable(placementEntity.isCountDownEnable());

        // Without a commodity, only the placement id, show type and countdown flag are filled.
        ProductBean commodity = placementEntity.getCommodity();
        if (commodity != null) {
            placementInfo.setProductId(commodity.getCommodityKey());
            placementInfo.setProductType(commodity.getCommodityType());

            placementInfo.setOriginProductName(commodity.getCommodityName());
            placementInfo.setOriginProductPrice(commodity.getCommodityPrice());
            placementInfo.setOriginProductCurrency(commodity.getCurrencyType());

            // The store currency wins, and the configured currency is used when the store value is
            // empty. Currency.getInstance below needs this to be an ISO 4217 code.
            if (!TextUtils.isEmpty(commodity.getProductCurrency())) {
                placementInfo.setProductCurrency(commodity.getProductCurrency());
            } else {
                placementInfo.setProductCurrency(commodity.getCurrencyType());
            }

            try {
                String productPrice = commodity.getProductPrice();
                Log.e(TAG, "price price price : " + productPrice);
                // Store price path: comma decimals are rewritten to dots before parsing, so "4,99"
                // becomes 4.99. A parsed value of zero sets no product price here.
                if (!TextUtils.isEmpty(commodity.getProductPrice())) {

                    if (commodity.getProductPrice().contains(",")) {
                        productPrice = commodity.getProductPrice().replace(",", ".");
                    }

                    double price = Double.parseDouble(productPrice);
                    if (price != 0) {
                        Currency productCurrency = Currency.getInstance(placementInfo.getProductCurrency());

                        DecimalFormat digitalFormat;
                        // Currencies without minor units drop decimals, so 1200 in JPY becomes
                        // "1,200". Two-digit currencies keep two, so 4.99 stays "4.99". Grouping
                        // and decimal symbols follow the default locale.
                        if (productCurrency.getDefaultFractionDigits() == 0) {
                            digitalFormat = new DecimalFormat("#,###");
                        } else {
                            digitalFormat = new DecimalFormat("#,##0.00");
                        }
                        productPrice = digitalFormat.format(price);

                        Log.e(TAG, "price price price result:" + productPrice);
                        placementInfo.setProductPrice(productPrice);
                    }

                } else {
                    // An empty store price means the configured commodity price is formatted with
                    // the fallback pattern.
                    placementInfo.setProductPrice(df.format(commodity.getCommodityPrice()));
                }
            } catch (Exception e) {
                // Any parse or currency-code failure, such as Currency.getInstance throwing
                // IllegalArgumentException for an unknown code, falls back to the configured
                // price.
                e.printStackTrace();
                placementInfo.setProductPrice(df.format(commodity.getCommodityPrice()));
            }


            if (!TextUtils.isEmpty(commodity.getProductName())) {
                placementInfo.setProductName(commodity.getProductName());
            } else {
                placementInfo.setProductName(commodity.getCommodityName());
            }

            // Without a store-formatted string, the currency code is put straight in front of the
            // price; for example, "USD" and "4.99" give "USD4.99".
            if (TextUtils.isEmpty(commodity.getFormattedPrice())) {
                placementInfo.setProductFormattedPrice(placementInfo.getProductCurrency() + placementInfo.getProductPrice());
            } else {
                placementInfo.setProductFormattedPrice(commodity.getFormattedPrice());
            }
        }

        SDKLog.log(TAG, "transformProductBeanToProductInfo end: " + placementInfo);
        return placementInfo;
    }


    /**
     * Set by NoxPay result code 1 and never cleared in this class, so code 6 triggers the product
     * detail query only until the first code 1 arrives.
     */
    private static boolean hasQueryGoods;

    /**
     * Only clears isPaying; the stored listener stays in place, so later NoxPay results still
     * reach it.
     */
    private static void resetPayState() {
        isPaying = false;
    }

    /**
     * Replaces the shared listener outright; the NoxPay callback reads this field on each result,
     * so the change applies from the next result on.
     */
    public static void registerInitPayResultListener(OnPayResultListener listener) {
        payResultListener = listener;
    }

    /**
     * 唤起内购，用于各个触发点 不支持订阅
     *
     * @param placementId 广告位ID
     */
    public static void startPay(final Activity activity, final String placementId, final String uid, final String accessToken, final OnPayResultListener payResultListener) {
        // Convenience overload that passes an empty developerExtra, so its failure callbacks
        // report an empty extra.
        startPay(activity, placementId, uid, accessToken, "", payResultListener);
    }

    /**
     * 支持支付结果回调拿到当前的developerExtra
     */
    public static void startPay(final Activity activity, final String placementId, final String uid, final String accessToken, final String developerExtra, final OnPayResultListener payResultListener) {
        // Checks run in this order: reentry, initialization, a locally stored order for this
        // placement still in status 1, then the config lookup. Each early failure clears isPaying
        // and reports to the listener passed here. When all checks pass, NoxPay takes over and the
        // result arrives later through queryResult.
        try {
            SDKLog.log(TAG, "startPay start");
            // Logged with status -1 before any check, so every call is tracked, including calls
            // rejected as reentrant.
            FirebaseLog.getInstance().trackDeveloperPayInvoke(placementId, -1, clientId, uid, "");
            if (isPaying) {
                if (payResultListener != null) {
                    payResultListener.onPayFailed(
                            placementId,
                            developerExtra,
                            -1,
                            "paying now,can not call \"startPay\"");
                }
                return;
            }
            // Claimed before the remaining checks so that a nested call from a listener is
            // rejected. Every failure path below calls resetPayState, because otherwise every
            // later purchase would be refused as already paying.
            PaySdk.isPaying = true;

            if (!isInitSuccess()) {
                SDKLog.log(TAG, "startPay not init");
                PaySdk.resetPayState();
                FirebaseLog.getInstance().trackDeveloperPayInvoke(placementId, 0, clientId, uid, "not init");

                if (payResultListener != null) {
                    payResultListener.onPayFailed(placementId,
                            developerExtra,
                            -1,
                            "SDK is not initialized,call \"initSdk\" first!");
                }
                return;
            }
            // From here on, the shared listener is this call's listener, so the asynchronous
            // result of this purchase, and any later NoxPay result, goes to it.
            PaySdk.payResultListener = payResultListener;
            try {
                // A lookup failure is only printed, and the purchase goes on as if no pending
                // order existed.
                LoseOrder loseOrder = LoseOrderMgr.queryData(placementId);
                if (loseOrder != null && 1 == loseOrder.getOrderStatus()) {
                    //本地正在进行某个id下的支付流程
                    PaySdk.resetPayState();
                    if (payResultListener != null) {
                        payResultListener.onPayFailed(
                                placementId,
                                developerExtra,
                                -2,
                                "Order is dealing");
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both the product and the placement entity must be present in the loaded config.
            ProductBean productBean = ConfigManager.getInstance().getProduct(placementId);
            PlacementEntity placementEntity = ConfigManager.getInstance().getPlacementInfo(placementId);
            if (null == productBean || null == placementEntity) {
                PaySdk.resetPayState();
                FirebaseLog.getInstance().trackDeveloperPayInvoke(placementId, 0, clientId, uid, "no product config");

                if (payResultListener != null) {
                    payResultListener.onPayFailed(placementId,
                            developerExtra,
                            -1,
                            "no product config");
                }

                return;
            }

            int placementShowType = placementEntity.getPlacementShowType();
            String commodityKey = productBean.getCommodityKey();
            // developerExtra is kept on the cached placement entity. fillOrderBean then copies it
            // into each OrderBean built for this placement, which lets the result callbacks hand
            // it back.
            placementEntity.setLocalDeveloperExtra(developerExtra);

            FirebaseLog.getInstance().trackDeveloperPayStart(placementId, placementShowType, clientId, uid, commodityKey);

            // Hands the purchase to NoxPay; isPaying stays true until queryResult delivers a code
            // that resets it.
            NoxPay.getInstance().startInAppPay(activity, uid, accessToken, placementId, placementEntity, productBean);
        } catch (Exception | Error e) {
            // Any throw, Errors included, clears the pay flag and reports SDKError.EXCEPTION to
            // the listener passed to this call.
            e.printStackTrace();
            SDKLog.log(TAG, "startPay exception");
            PaySdk.resetPayState();

            FirebaseLog.getInstance().trackDeveloperPayInvoke(placementId, 0, clientId, uid, "pay exception");

            if (payResultListener != null) {
                payResultListener.onPayFailed(placementId,
                        developerExtra,
                        SDKError.EXCEPTION.getCode(),
                        SDKError.EXCEPTION.getMessage());
            }
        }

    }

    /**
     * Failures while registering, Errors included, are reported to the given listener as
     * SDKError.EXCEPTION instead of being thrown.
     */
    public static void addMaterialDownloadListener(OnMaterialDownloadListener materialDownloadListener) {
        try {
            SDKLog.log(TAG, "addMaterialDownloadListener");
            MaterialManager.getInstance().addDownloadListener(materialDownloadListener);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "addMaterialDownloadListener exception");

            if (materialDownloadListener != null) {
                materialDownloadListener.onDownloadFailed(SDKError.EXCEPTION);
            }
        }
    }

    /**
     * Returns null both when nothing is cached and when the lookup throws.
     */
    public static MaterialBean getCachedMaterial(String placementId, int materialType) {
        try {
            SDKLog.log(TAG, "getCachedMaterial");
            return MaterialManager.getInstance().getCachedMaterial(placementId, materialType);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "getCachedMaterial exception");
        }
        return null;
    }

    /**
     * Requires full initialization; otherwise the listener gets SDKError.NOT_INIT and nothing is
     * registered.
     */
    public static void monitorProductLimitStatus(String placementId, OnProductLimitListener listener) {
        try {
            SDKLog.log(TAG, "monitorProductLimitStatus");
            if (!isInitSuccess()) {
                SDKLog.log(TAG, "monitorProductLimitStatus not init");
                if (listener != null) {
                    listener.onError(SDKError.NOT_INIT);
                }
                return;
            }
            TimeLimitManager.getInstance().addProductLimitListener(placementId, listener);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "monitorProductLimitStatus exception");

            if (listener != null) {
                listener.onError(SDKError.EXCEPTION);
            }
        }
    }

    public static void removeProductLimitStatusListener(String placementId) {
        // Unlike monitorProductLimitStatus, this has no init check and no try block, so an
        // exception from TimeLimitManager reaches the caller.
        TimeLimitManager.getInstance().removeProductLimitListener(placementId);
    }

    @Deprecated
    public static void refreshProductLimitStatus(String placementId) {
        // Skips silently before full initialization and swallows any failure; there is no listener
        // to tell.
        try {
            SDKLog.log(TAG, "refreshProductLimitStatus");
            if (!isInitSuccess()) {
                SDKLog.log(TAG, "refreshProductLimitStatus not init");

                return;
            }
            TimeLimitManager.getInstance().refreshTimeLimitInfo(placementId);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "refreshProductLimitStatus exception");

        }
    }

    /**
     * 创建订单
     *
     * @param clientType 2 - 谷歌支付
     */
    private static void createOrder(final String uid,final String accessToken, final String placementId, final int vipType, final int clientType,
                                    final PlacementEntity placementEntity, final ProductBean productBean,
                                    final CreateOrderListener createOrderListener) {
        // Sends the order-creation request and reports a code plus an OrderBean filled from local
        // data. The code is 1 for a clientType 2 order with an order number, and 2 for a generic
        // failure or a reply without an order number. Server code 10004 gives 3, codes 10402 and
        // 101005 pass through, and the NOT_INIT or EXCEPTION codes cover the remaining cases.
        SDKLog.log(TAG, "createOrder start");
        if (!PaySdk.isInitSuccess()) {
            SDKLog.log(TAG, "createOrder not init");

            if (createOrderListener != null) {
                createOrderListener.createOrderResult(SDKError.NOT_INIT.getCode(), null);
            }
            return;
        }

        // productBean must be non-null here. The store price in micros and the store currency come
        // first, and the configured price and currency are the fallbacks.
        final String productId = productBean.getCommodityKey();
        final String productName = productBean.getCommodityName();
        long priceMicros = productBean.getProductPriceMicros();
        String currencyType = productBean.getProductCurrency();
        // When no store price in micros is known, the configured price is scaled to micros and
        // rounded to the nearest micro, e.g. 1.5 becomes 1500000 and 0.29 becomes 290000.
        if (priceMicros == 0) {
            priceMicros = Math.round(productBean.getCommodityPrice() * 1000000);
        }
        if (TextUtils.isEmpty(currencyType)) {
            currencyType = productBean.getCurrencyType();
        }
        final long finalPriceMicros = priceMicros;
        final String finalCurrencyType = currencyType;

        try {
            final HashMap<String, Object> map = new HashMap<>();
            map.put("clientId", PaySdk.getClientId());
            map.put("uid", uid);
            map.put("accessToken",accessToken);
            map.put("vipType", vipType);
            map.put("clientType", clientType);
            // The amount is sent in micros, and vipType and clientType go out exactly as the
            // caller passed them.
            map.put("amount", priceMicros);
            map.put("currencyType", currencyType);
            map.put("telnonoProductName", productName);
            map.put("telnonoProductId", productId);
            map.put("telnonoPlacementId", placementId);

            // Runs after every parameter has been added and before the map is handed to the
            // service call.
            if (isNeedEncrypt) {
                NetworkBase.paramEncrypt(map);
            }

            // The unit amount stored in each OrderBean, computed from the micros by MathUtils.div
            // with scale argument 2.
            final double originAmount = MathUtils.div("" + priceMicros, "1000000", 2);

            Call<CommonResponse<OrderBean>> call = NetworkBase.createService(OrderService.class).save(map);

            call.enqueue(new BaseCallBack<OrderBean>() {
                @Override
                public void onFail(int code, String message) {
                    super.onFail(code, message);
                    SDKLog.log(TAG, "createOrder onFail code:" + code + ",message:" + message);
                    OrderBean orderBean = new OrderBean();
                    fillOrderBean(orderBean, placementId, placementEntity, productId, productName, originAmount, finalCurrencyType, uid);

                    // Server error codes map onto listener codes: 10004 becomes 3, 10402 and
                    // 101005 pass through unchanged, and any other code becomes 2.
                    switch (code) {
                        case 10004:
                            createOrderListener.createOrderResult(3, orderBean);
                            break;
                        case 10402:
                            createOrderListener.createOrderResult(10402, orderBean);
                            break;
                        case 101005:
                            createOrderListener.createOrderResult(101005, orderBean);
                            break;
                        default:
                            createOrderListener.createOrderResult(2, orderBean);
                            break;
                    }
                }

                @Override
                public void onSuccess(OrderBean orderBean) {
                    // A success reply without a body still yields a filled OrderBean; that bean
                    // has no order number, so it is reported as 2.
                    if (orderBean == null) {
                        orderBean = new OrderBean();
                    }
                    fillOrderBean(orderBean, placementId, placementEntity, productId, productName, originAmount, finalCurrencyType, uid);
                    SDKLog.log(TAG, "createOrder success orderBean:" + orderBean.toString());

                    // Only Google orders (clientType 2) with an order number are reported as 1. A
                    // response without an order body or order number is reported as 2.
                    if (orderBean != null && !TextUtils.isEmpty(orderBean.getOrderNum())) {
                        if (clientType == 2) {
                            createOrderListener.createOrderResult(1, orderBean);
                        }
                    } else {
                        createOrderListener.createOrderResult(2, orderBean);
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse<OrderBean>> call, Throwable t) {
                    super.onFailure(call, t);
                    // A transport failure, as opposed to a server error code, is always reported
                    // as 2.
                    SDKLog.log(TAG, "createOrder onFailure");

                    OrderBean orderBean = new OrderBean();
                    fillOrderBean(orderBean, placementId, placementEntity, productId, productName, originAmount, finalCurrencyType, uid);

                    createOrderListener.createOrderResult(2, orderBean);
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "createOrder exception");

            // The exception path rebuilds the amount from finalPriceMicros because originAmount is
            // declared inside the try block.
            OrderBean orderBean = new OrderBean();
            fillOrderBean(orderBean, placementId, placementEntity, productId, productName, MathUtils.div("" + finalPriceMicros, "1000000", 2), finalCurrencyType, uid);

            if (createOrderListener != null) {
                createOrderListener.createOrderResult(SDKError.EXCEPTION.getCode(), orderBean);
            }
        }
    }

    /**
     * Overwrites placement, product, price, currency, user and developerExtra on the bean,
     * including a bean returned by the server, so callers see the local request values.
     * developerExtra comes from what startPay stored on the placement entity.
     */
    private static void fillOrderBean(OrderBean orderBean,
                                      String placementId,
                                      PlacementEntity placementEntity,
                                      String productId,
                                      String productName,
                                      double originAmount,
                                      String currencyType, String userId) {
        orderBean.setPlacementId(placementId);
        orderBean.setPlacementType(placementEntity.getPlacementShowType());
        orderBean.setProductId(productId);
        orderBean.setProductName(productName);
        orderBean.setPrice(originAmount);
        orderBean.setCurrency(currencyType);
        orderBean.setUserId(userId);
        orderBean.setDeveloperExtra(placementEntity.getLocalDeveloperExtra());
    }

    public static void googleSubscribe(String uid, String accessToken, String placementId, int vipType, PlacementEntity placementEntity, ProductBean googleProduct,
                                       CreateOrderListener createOrderListener) {
        // Fixes clientType to 2, the only type for which a successful reply with an order number
        // is reported as 1.
        createOrder(uid, accessToken, placementId, vipType, 2, placementEntity, googleProduct, createOrderListener);
    }


    public static void checkUpGoogle(String productId, int productType, String purchaseData,
        String transactionId, String accessToken, String clientId, String orderNumber, BaseCallBack<GoogleCheckUpInfo> callBack) {
        // Sends purchase data to the server for verification. The callback receives NOT_INIT or
        // EXCEPTION through onFail, or the network result through enqueue. The clientId argument
        // is sent under the uid key, while the SDK's own client id goes under clientId.
        try {
            SDKLog.log(TAG, "checkUpGoogle start");
            if (!isInitSuccess()) {
                SDKLog.log(TAG, "checkUpGoogle not init");

                if (callBack != null) {
                    callBack.onFail(SDKError.NOT_INIT.getCode(), SDKError.NOT_INIT.getMessage());
                }
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("purchaseData", purchaseData);
            map.put("clientId", getClientId());
            map.put("transactionId", transactionId);
            map.put("accessToken", accessToken);
            map.put("uid", clientId);
            map.put("orderNum", orderNumber);
            // A productType of 0 is sent as purchaseType 2, and any other value as 1; for example,
            // 1 gives 1.
            map.put("purchaseType", productType == 0 ? 2 : 1);

            // The parameters are logged before encryption.
            SDKLog.log(TAG, "checkUpGoogle params:" + map.toString());

            if (isNeedEncrypt) {
                NetworkBase.paramEncrypt(map);
            }
            Call<CommonResponse<GoogleCheckUpInfo>> call = NetworkBase.createService(OrderService.class).checkUpGoogle(map);
            call.enqueue(callBack);

        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "checkUpGoogle exception");

            if (callBack != null) {
                callBack.onFail(SDKError.EXCEPTION.getCode(), SDKError.EXCEPTION.getMessage());
            }
        }
    }

    /**
     * Requests a user's asset flow as one page, with offset 1 and size 10000 fixed, and sends the
     * appId under the clientId key. It neither checks initialization nor catches exceptions.
     */
    public static void list(String uid,String accessToken, BaseCallBack<RetDate<AssetFlowBean>> reqCallBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("clientId", getAppId());
        map.put("uid", uid);
        map.put("offset", 1);
        map.put("size", 10000);
        map.put("accessToken", accessToken);

        if (isNeedEncrypt) {
            NetworkBase.paramEncrypt(map);
        }
        Call<CommonResponse<RetDate<AssetFlowBean>>> call = NetworkBase.createService(OrderService.class).list(map);
        call.enqueue(reqCallBack);
    }

}
