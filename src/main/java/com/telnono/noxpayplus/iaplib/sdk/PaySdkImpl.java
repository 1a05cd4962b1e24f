/*
 * Implements the payment SDK's public entry points on top of the config, material, time-limit and
 * pay managers. init asks ConfigManager for server config, and only its success callback marks the
 * SDK initialized and starts countdowns and material downloads. initIAP stores the developer's
 * result listener and registers one PayManager callback, which turns numeric result codes into
 * dialog changes and listener calls. startPay is guarded by the shared isPaying flag and initState
 * before it hands config entities to PayManager, and queryResult clears that flag on success,
 * pending and failure codes. Placement queries turn config entities into PlacementInfo objects
 * with a localized price.
 */
package com.telnono.noxpayplus.iaplib.sdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.telnono.noxpayplus.iaplib.PaySdk;
import com.telnono.noxpayplus.iaplib.config.ConfigManager;
import com.telnono.noxpayplus.iaplib.config.OnConfigUpdateListener;
import com.telnono.noxpayplus.iaplib.config.entity.PlacementEntity;
import com.telnono.noxpayplus.iaplib.config.entity.ProductBean;
import com.telnono.noxpayplus.iaplib.material.MaterialManager;
import com.telnono.noxpayplus.iaplib.material.OnMaterialDownloadListener;
import com.telnono.noxpayplus.iaplib.material.entity.MaterialBean;
import com.telnono.noxpayplus.iaplib.order.entity.OrderBean;
import com.telnono.noxpayplus.iaplib.sdk.entity.PayResultInfo;
import com.telnono.noxpayplus.iaplib.sdk.entity.PlacementInfo;
import com.telnono.noxpayplus.iaplib.sdk.listener.OnInitListener;
import com.telnono.noxpayplus.iaplib.sdk.listener.OnPayResultListener;
import com.telnono.noxpayplus.iaplib.sdk.listener.OnProductLimitListener;
import com.telnono.noxpayplus.iaplib.sdk.pay.PayManager;
import com.telnono.noxpayplus.iaplib.sdk.sql.dao.LoseOrder;
import com.telnono.noxpayplus.iaplib.sdk.sql.manager.LoseOrderMgr;
import com.telnono.noxpayplus.iaplib.system.SystemContext;
import com.telnono.noxpayplus.iaplib.timelimit.TimeLimitManager;
import com.telnono.noxpayplus.iaplib.utils.FirebaseLog;
import com.telnono.noxpayplus.iaplib.utils.SDKLog;
import com.telnono.noxpayplus.iaplib.view.OnStatusViewChangeListener;
import com.telnono.noxpayplus.iaplib.view.PayDialog;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.LinkedList;

public class PaySdkImpl implements IPaySdk {
    /**
     * Set by initIAP. Every result path null-checks it, so results produced before initIAP stores
     * a listener reach nobody.
     */
    private OnPayResultListener payResultListener;

    private static final String TAG = "[PaySdkImpl] ";
    /**
     * Moves from NOT_INIT to INITING while the config request is outstanding, then to INITED on
     * success. Failure or exception puts it back to NOT_INIT so init can be called again.
     * startPay, monitorProductLimitStatus and refreshProductLimitStatus all require INITED.
     */
    private InitState initState = InitState.NOT_INIT;
    /**
     * Becomes INITING in initIAP and becomes INITED only when queryResult receives code 10108.
     * Once it is INITED, initIAP returns early and keeps the old listener.
     */
    private InitState iapInitState = InitState.NOT_INIT;
    /**
     * Set by startPay so that a second startPay is rejected until resetPayState runs. It is also
     * read in queryResult to decide whether a failure code is reported to the listener.
     */
    private boolean isPaying = false;

    @Override
    public void setUserId(String userId) {
        SystemContext.setUserId(userId);
    }

    @Override
    public void init(Application application, final String appId, final OnInitListener initListener) {
        try {
            SDKLog.log(TAG, "initSdk start");
            if (initState == InitState.INITED) {
                /*sdk 已经初始化成功*/
                SDKLog.log(TAG, "initSdk has initialized");
                Log.w("NoxPaySdk", "sdk has initialized");
                return;
            }
            if (initState == InitState.INITING) {
                /*sdk 正在初始化中*/
                SDKLog.log(TAG, "initSdk is initializing");
                Log.w("NoxPaySdk", "sdk is initializing");
                return;
            }
            // INITING is set before any other work, so a call made while the config request is in
            // flight stops at the guard above.
            initState = InitState.INIT_START;
            initState = InitState.INITING;
            SystemContext.setContext(application);
            SystemContext.setAppId(appId);
            FirebaseLog.getInstance().init(application);
            // The init status tracked here is -1 at start, 1 on success, and 0 on failure or
            // exception, with the failure code and message as the detail.
            FirebaseLog.getInstance().trackSDKInitStatus(-1, SystemContext.getUserId(), "");
            ConfigManager.getInstance().requestServerConfig(appId, new OnConfigUpdateListener() {
                @Override
                public void onSuccess() {
                    //更新配置成功
                    SDKLog.log(TAG, "initSdk success");
                    // Failures in countdowns or material downloads are caught, so they cannot keep
                    // the SDK from reaching INITED or stop onInitSuccess.
                    try {
                        // 开始商品限制的倒计时
                        TimeLimitManager.getInstance().startAllTimeLimitCountDown();
                        // 开始素材下载
                        MaterialManager.getInstance().downloadMaterials();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    initState = InitState.INITED;
                    FirebaseLog.getInstance().trackSDKInitStatus(1, SystemContext.getUserId(), "");
                    if (initListener!=null) {
                        initListener.onInitSuccess();
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    SDKLog.log(TAG, "initSdk failed code:" + code + ",message:" + message);
                    // Returning to NOT_INIT lets a later init call pass both guards and request
                    // the config again.
                    initState = InitState.NOT_INIT;
                    FirebaseLog.getInstance().trackSDKInitStatus(0, SystemContext.getUserId(), code + "," + message);
                    if (initListener!=null) {
                        initListener.onInitFailed(code, message);
                    }
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "initSdk exception");
            initState = InitState.NOT_INIT;
            FirebaseLog.getInstance().trackSDKInitStatus(0, SystemContext.getUserId(), "-1," + e.toString());
            if (initListener!=null) {
                initListener.onInitFailed(20001, "init SDK exception");
            }
        }
    }

    @Override
    public boolean isSDKInit() {
        // INITING counts as not initialized, so this is true only after the config success
        // callback has run.
        return initState == InitState.INITED;
    }

    @Override
    public void initIAP(OnPayResultListener payResultListener) {
        SDKLog.log(TAG, "initIAP start");
        if (iapInitState == InitState.INITED) {
            /*IAP sdk 已经初始化成功*/
            SDKLog.log(TAG, "initIAP has initialized");
            Log.w("NoxPaySdk", "iap sdk has initialized");
            return;
        }
        // Until code 10108 arrives, every call replaces the listener and registers the PayManager
        // callback again.
        this.payResultListener = payResultListener;
        iapInitState = InitState.INIT_START;
        iapInitState = InitState.INITING;
        registerPayStatusListener();
    }

    private void registerPayStatusListener() {
        SDKLog.log(TAG, "registerPayStatusListener start");
        // Passes the Application that init stored in SystemContext, so this depends on init having
        // run first.
        PayManager.getInstance().init(SystemContext.getContext(), new NoxPayBaseCallBack() {
            @Override
            public void queryResult(int code, String msg, OrderBean bean) {
                SDKLog.log(TAG, "registerPayStatusListener get result code:" + code);
                // The empty-string defaults keep the placement key and developer extra non-null
                // when the callback delivers no bean.
                String placementKey = "";
                String developerExtra = "";
                if (bean != null) {
                    placementKey = bean.getPlacementId();
                    developerExtra = bean.getDeveloperExtra();
                }
                // Codes 10002 and 10003 only toggle the loading dialog and notify the listener.
                // Neither one changes isPaying.
                switch (code) {
                    case 10002:
                        if (PaySdk.getInstance().getPayOptions().isLoadingViewEnable()) {
                            PayDialog.dismissDialog();
                        }
                        if (payResultListener!=null) {
                            payResultListener.onPayDialogShow();
                        }
                        break;
                    case 10003:
                        if (PaySdk.getInstance().getPayOptions().isLoadingViewEnable()) {
                            PayDialog.showDialog(SystemContext.getContext());
                        }
                        if (payResultListener!=null) {
                            payResultListener.onPayFinish();
                        }
                        break;
                    case 10005:
                        SDKLog.log(TAG, "developer callback----支付成功!");
                        onBuySuccess(bean, developerExtra,false);
                        break;
                    case 10006:
                        SDKLog.log(TAG, "developer callback----补单成功!");
                        onBuySuccess(bean, developerExtra,true);
                        break;
                    // Codes 10109 and 10110 are received and deliberately ignored.
                    case 10109:
                    case 10110:

                        break;
                    case 10108:

                        // Code 10108 only promotes an initialization that is in progress. It has
                        // no effect in NOT_INIT or INITED.
                        if (iapInitState == InitState.INITING) {
                            iapInitState = InitState.INITED;
                        }
                        break;
                    case 20013:
                        SDKLog.log(TAG, "developer callback----Pending订单!");
                        onBuyPending(code, msg, bean, placementKey, developerExtra);
                        break;
                    // Any other code counts as a failure and is always tracked. The listener hears
                    // of it only while isPaying is true, so a failure that arrives outside a
                    // startPay is not reported. The listener receives code 20001 with the store's
                    // message rather than the original code.
                    default:
                        SDKLog.log(TAG, "developer callback----支付失败! code:"+code+" message:"+msg);
                        FirebaseLog.getInstance().trackIapCallback(code, placementKey, bean);
                        if (isPaying) {
                            if (PaySdk.getInstance().getPayOptions().isLoadingViewEnable()) {
                                // These copies are needed because placementKey and developerExtra
                                // are reassigned above, so the anonymous listener cannot capture
                                // them directly.
                                String finalPlacementKey = placementKey;
                                String finalDeveloperExtra = developerExtra;
                                // With the loading view on, the failure reaches the developer only
                                // after the fail animation calls onProgressFinish.
                                PayDialog.setOnDialogChangeListener(new OnStatusViewChangeListener() {

                                    @Override
                                    public void onStartLoading() {

                                    }

                                    @Override
                                    public void onProgressFinish() {
                                        if (payResultListener!=null) {
                                            payResultListener.onPayFailed(finalPlacementKey, finalDeveloperExtra, 20001, msg);
                                        }
                                    }
                                });
                                PayDialog.showFail();
                            } else {
                                if (payResultListener!=null) {
                                    payResultListener.onPayFailed(placementKey, developerExtra, 20001, msg);
                                }
                            }
                        }
                        // Runs whether or not isPaying was set, so any failure code frees startPay
                        // for the next purchase.
                        resetPayState();
                        break;
                }
            }
        });
    }

    /**
     * A pending order is reported through onPayFailed with its own code (20013 from queryResult),
     * unlike the default branch, which uses 20001. It is reported even when isPaying was already
     * false.
     */
    private void onBuyPending(final int code, final String msg, final OrderBean bean, final String placementKey, final String developerExtra) {
        resetPayState();
        FirebaseLog.getInstance().trackIapCallback(code, placementKey, bean);
        // When called from queryResult this gives the same value as the parameter, because
        // queryResult already read the extra from the same bean.
        final String finalDeveloperExtra = bean != null ? bean.getDeveloperExtra() : developerExtra;
        if (PaySdk.getInstance().getPayOptions().isLoadingViewEnable()) {
            PayDialog.setOnDialogChangeListener(new OnStatusViewChangeListener() {

                @Override
                public void onStartLoading() {

                }

                @Override
                public void onProgressFinish() {
                    if (payResultListener!=null) {
                        payResultListener.onPayFailed(placementKey, finalDeveloperExtra, code, msg);
                    }
                }
            });
            PayDialog.showFail();
        } else {
            if (payResultListener!=null) {
                payResultListener.onPayFailed(placementKey, finalDeveloperExtra, code, msg);
            }
        }
    }

    /**
     * The developerExtra parameter is overwritten by the bean's own value whenever a bean is
     * present. Without a bean, every field keeps its empty-string or zero default.
     */
    private void onBuySuccess(OrderBean orderBean, String developerExtra,boolean isAppendBuy) {
        String productName = "";
        String productId = "";
        String placementKey = "";
        String orderNum = "";
        int productType = 0;
        long endTime = 0;
        if (orderBean != null) {
            productName = orderBean.getProductName();
            productId = orderBean.getProductId();
            placementKey = orderBean.getPlacementId();
            developerExtra = orderBean.getDeveloperExtra();
            orderNum = orderBean.getOrderNum();
            productType = orderBean.getProductType();
            endTime = orderBean.getEndTime();
        }
        final PayResultInfo payResultInfo = new PayResultInfo(placementKey, productId, productName, orderNum, developerExtra);
        payResultInfo.setProductType(productType);
        payResultInfo.setEndTime(endTime);
        // isPaying is cleared before any listener call, so the developer can start another payment
        // from inside onPaySuccess.
        resetPayState();
        // A success is tracked with code 1, whether it is a new purchase or a restored order.
        FirebaseLog.getInstance().trackIapCallback(1, placementKey, orderBean);
        // A restored order (code 10006) is reported at once, with no dialog. A new purchase waits
        // for the success animation only when both the loading-view option and
        // PayDialog.isPayDialogEnable() are true, and otherwise it is reported directly.
        if(isAppendBuy){
            if(payResultListener!=null){
                payResultListener.onPaySuccess(payResultInfo);
            }
        }else if (PaySdk.getInstance().getPayOptions().isLoadingViewEnable() && PayDialog.isPayDialogEnable()) {
            PayDialog.setOnDialogChangeListener(new OnStatusViewChangeListener() {

                @Override
                public void onStartLoading() {

                }

                @Override
                public void onProgressFinish() {
                    if (payResultListener!=null) {
                        payResultListener.onPaySuccess(payResultInfo);
                    }
                }
            });
            PayDialog.showSuccess();
        } else {
            if (payResultListener!=null) {
                payResultListener.onPaySuccess(payResultInfo);
            }
        }
    }

    private void resetPayState() {
        isPaying = false;
    }

    @Override
    public PlacementInfo getPlacementInfo(String placementId) {
        // An unknown placement produces an empty PlacementInfo rather than null.
        PlacementEntity placementEntity = ConfigManager.getInstance().getPlacementInfo(placementId);
        return transformProductBeanToProductInfo(placementEntity);
    }

    @Override
    public LinkedList<PlacementInfo> getPlacementInfos(String groupId) {
        LinkedList<PlacementEntity> groupPlacementInfos = ConfigManager.getInstance().getGroupPlacementInfos(groupId);
        LinkedList<PlacementInfo> result = new LinkedList<>();
        // A null or empty group gives an empty list. Otherwise the config order is kept, and a
        // null entity becomes an empty PlacementInfo.
        if (groupPlacementInfos != null && groupPlacementInfos.size() > 0) {
            for (int i = 0; i < groupPlacementInfos.size(); i++) {
                PlacementEntity item = groupPlacementInfos.get(i);
                result.add(transformProductBeanToProductInfo(item));
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * Copies the placement and product fields from config. Store-supplied values (product
     * currency, price, name, formatted price) take priority over the configured commodity values.
     */
    private PlacementInfo transformProductBeanToProductInfo(PlacementEntity placementEntity) {
        PlacementInfo placementInfo = new PlacementInfo();
        if (placementEntity == null) {
            return placementInfo;
        }
        // Used when the store price is empty or cannot be parsed. It keeps two to three decimals
        // without grouping, so 4.5 gives "4.50" and 1234.5678 gives "1234.568".
        DecimalFormat fallbackFormat  =   new DecimalFormat("0.00#");
        SDKLog.log(TAG, "transformProductBeanToProductInfo : " + placementEntity);
        String placementKey = placementEntity.getPlacementKey();
        int placementType = placementEntity.getPlacementShowType();
        boolean isCountDownEnable = placementEntity.isCountDownEnable();
        placementInfo.setPlacementId(placementKey);
        placementInfo.setPlacementShowType(placementType);
        placementInfo.setCountDownEnable(isCountDownEnable);
        ProductBean commodity = placementEntity.getCommodity();
        if (commodity != null) {
            placementInfo.setProductId(commodity.getCommodityKey());
            placementInfo.setProductType(commodity.getCommodityType());
            placementInfo.setOriginProductName(commodity.getCommodityName());
            placementInfo.setOriginProductPrice(commodity.getCommodityPrice());
            placementInfo.setOriginProductCurrency(commodity.getCurrencyType());
            // The currency is chosen before the price is parsed because the price formatting looks
            // it up with Currency.getInstance. An unknown currency code throws
            // IllegalArgumentException there, and the catch below then falls back to the
            // configured price.
            if (!TextUtils.isEmpty(commodity.getProductCurrency())) {
                placementInfo.setProductCurrency(commodity.getProductCurrency());
            } else {
                placementInfo.setProductCurrency(commodity.getCurrencyType());
            }
            try {
                String price = commodity.getProductPrice();
                Log.e(TAG,"price price price : "+price);
                if (!TextUtils.isEmpty(commodity.getProductPrice())) {
                    // A comma decimal separator is turned into a dot, so "4,99" parses as 4.99. A
                    // value such as "1,234.56" becomes "1.234.56", which fails to parse and falls
                    // to the catch fallback. In a currency without minor units a comma can only
                    // group thousands, so it is dropped: "1,200" parses as 1200.
                    if(price.contains(",")){
                        price = Currency.getInstance(placementInfo.getProductCurrency()).getDefaultFractionDigits() == 0
                                ? price.replace(",", "") : price.replace(",",".");
                    }
                    double realPrice = Double.parseDouble(price);
                    // A store price that parses to zero sets no product price, and the fallback is
                    // not applied either.
                    if (realPrice!=0) {
                        DecimalFormat df;
                        Currency currency = Currency.getInstance(placementInfo.getProductCurrency());
                        // Currencies with no minor unit get no decimals, for example 1200.0 ->
                        // "1,200". Others get two, for example 1234.5 -> "1,234.50" and 0.99 ->
                        // "0.99".
                        if (currency.getDefaultFractionDigits() == 0) {
                            df = new DecimalFormat("#,###");
                        } else {
                            df = new DecimalFormat("#,##0.00");
                        }
                        String formattedPrice = df.format(realPrice);
                        Log.e(TAG,"price price price result:"+formattedPrice);
                        placementInfo.setProductPrice(formattedPrice);
                    }
                } else {
                    // An empty store price falls back to the configured commodity price, formatted
                    // with fallbackFormat.
                    placementInfo.setProductPrice(fallbackFormat.format(commodity.getCommodityPrice()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                placementInfo.setProductPrice(fallbackFormat.format(commodity.getCommodityPrice()));
            }
            // The configured commodity name is used when the store gives no product name.
            if (!TextUtils.isEmpty(commodity.getProductName())) {
                placementInfo.setProductName(commodity.getProductName());
            } else {
                placementInfo.setProductName(commodity.getCommodityName());
            }
            // Without a store-formatted price, the product price is prefixed with the product
            // currency, for example "4.99" in EUR -> "EUR4.99".
            if (TextUtils.isEmpty(commodity.getFormattedPrice())) {
                placementInfo.setProductFormattedPrice(placementInfo.getProductCurrency() + placementInfo.getProductPrice());
            } else {
                placementInfo.setProductFormattedPrice(commodity.getFormattedPrice());
            }
            // The micros amount is copied unchanged from the commodity, with no currency handling.
            placementInfo.setProductPriceAmountMicros(commodity.getProductPriceAmountMicros());
        }
        SDKLog.log(TAG, "transformProductBeanToProductInfo end: " + placementInfo);
        return placementInfo;
    }

    @Override
    public void startPay(Activity activity, final String placementId) {
        // Uses the PayParams that the builder produces when no option is set.
        startPay(activity,placementId,new PayParams.Builder().build());
    }

    @Override
    public void startPay(Activity activity, final String placementId, PayParams  payParams) {
        SDKLog.log(TAG, "startPay start");
        final String userId = SystemContext.getUserId();
        final String developerExtra = payParams.getDeveloperExtra();
        try {
            // The invoke is tracked with -1 on entry, 1 when it is handed to PayManager, and 0
            // with a reason when it is rejected.
            FirebaseLog.getInstance().trackDeveloperPayInvoke(placementId, -1, userId, "");
            if (isPaying) {
                if (payResultListener!=null) {
                    payResultListener.onPayFailed(placementId, developerExtra, -1, "paying now,can not call \"startPay\"");
                }
                return;
            } else {
                isPaying = true;
            }
            if (initState != InitState.INITED) {
                SDKLog.log(TAG, "startPay not init");
                if (payResultListener!=null) {
                    payResultListener.onPayFailed(placementId, developerExtra, -1, "SDK is not initialized,call \"initSdk\" first!");
                }
                resetPayState();
                FirebaseLog.getInstance().trackDeveloperPayInvoke(placementId, 0, userId, "not init");
                return;
            }
            LoseOrder orderInfo;
            try {
                // A stored order for this placement with status 1 rejects the call with code -2.
                // An exception from the lookup is swallowed, and the payment continues as if no
                // order were stored.
                orderInfo = LoseOrderMgr.queryData(placementId);
                if (orderInfo != null && 1 == orderInfo.getOrderStatus()) {
                    resetPayState();

                    if (payResultListener!=null) {
                        payResultListener.onPayFailed(placementId, developerExtra, -2, "Order is dealing");
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ProductBean productBean = ConfigManager.getInstance().getProduct(placementId);
            PlacementEntity placementInfo = ConfigManager.getInstance().getPlacementInfo(placementId);
            // Both the product and the placement config must exist. If either is missing, the call
            // fails with "no product config".
            if (productBean != null && placementInfo != null) {
                if (PaySdk.getInstance().getPayOptions().isLoadingViewEnable()) {
                    PayDialog.showDialog(activity);
                }
                int placementShowType = placementInfo.getPlacementShowType();
                final String productId = productBean.getCommodityKey();
                // The developer extra is written onto the placement entity that is passed to
                // PayManager below. isPaying stays true until queryResult handles a success,
                // pending or failure code.
                placementInfo.setLocalDeveloperExtra(developerExtra);
                FirebaseLog.getInstance().trackDeveloperPayStart(placementId, placementShowType, userId, productId);
                FirebaseLog.getInstance().trackDeveloperPayInvoke(placementId, 1, userId, "");
                PayManager.getInstance().startPay(activity, placementId,payParams, placementInfo, productBean);
            } else {
                resetPayState();
                FirebaseLog.getInstance().trackDeveloperPayInvoke(placementId, 0, userId, "no product config");
                if (payResultListener!=null) {
                    payResultListener.onPayFailed(placementId, developerExtra, -1, "no product config");
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "startPay exception");
            resetPayState();
            FirebaseLog.getInstance().trackDeveloperPayInvoke(placementId, 0, userId, "pay exception");
            if (PaySdk.getInstance().getPayOptions().isLoadingViewEnable()) {
                PayDialog.setOnDialogChangeListener(new OnStatusViewChangeListener() {

                    @Override
                    public void onStartLoading() {

                    }

                    @Override
                    public void onProgressFinish() {
                        if (payResultListener!=null) {
                            payResultListener.onPayFailed(placementId, developerExtra, 20001, "unknow execption");
                        }
                    }
                });
                PayDialog.showFail();
            } else {
                if (payResultListener!=null) {
                    payResultListener.onPayFailed(placementId, developerExtra, 20001, "unknow execption");
                }
            }
        }
    }

    @Override
    public void addMaterialDownloadListener(OnMaterialDownloadListener downloadListener) {
        // No initialization check is made here. A throwable is passed to the listener as SDKError
        // 20001 instead of being thrown to the caller.
        try {
            SDKLog.log(TAG, "addMaterialDownloadListener");
            MaterialManager.getInstance().addDownloadListener(downloadListener);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "addMaterialDownloadListener exception");
            if (downloadListener!=null) {
                downloadListener.onDownloadFailed(new SDKError(20001, "add material download listener exception"));
            }
        }
    }

    @Override
    public MaterialBean getCachedMaterial(String placementId, int materialType) {
        try {
            SDKLog.log(TAG, "getCachedMaterial");
            // Returns whatever the material manager returns, or null if it throws.
            return MaterialManager.getInstance().getCachedMaterial(placementId, materialType);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "getCachedMaterial exception");
        }
        return null;
    }

    @Override
    public void monitorProductLimitStatus(String placementId, OnProductLimitListener productLimitListener) {
        try {
            SDKLog.log(TAG, "monitorProductLimitStatus");
            // Before INITED, the listener gets SDKError 20001 "not init" and is not registered.
            if (initState == InitState.INITED) {
                TimeLimitManager.getInstance().addProductLimitListener(placementId, productLimitListener);
            } else {
                SDKLog.log(TAG, "monitorProductLimitStatus not init");
                if (productLimitListener!=null) {
                    productLimitListener.onError(new SDKError(20001, "not init"));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "monitorProductLimitStatus exception");
            if (productLimitListener!=null) {
                productLimitListener.onError(new SDKError(20001, "monitor product limit status exception"));
            }
        }
    }

    @Override
    public void removeProductLimitStatusListener(String placementId) {
        // Unlike its neighbours, this makes no initialization check and catches nothing.
        TimeLimitManager.getInstance().removeProductLimitListener(placementId);
    }

    @Override
    public void refreshProductLimitStatus(String placementId) {
        try {
            SDKLog.log(TAG, "refreshProductLimitStatus");
            // Before INITED, the call returns without notifying anyone.
            if (initState != InitState.INITED) {
                SDKLog.log(TAG, "refreshProductLimitStatus not init");
                return;
            }
            TimeLimitManager.getInstance().refreshTimeLimitInfo(placementId);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "refreshProductLimitStatus exception");
        }
    }

    @Override
    public String getVersion() {
        // Returns a fixed literal rather than a value read from build metadata.
        return "2.2.0";
    }
}
