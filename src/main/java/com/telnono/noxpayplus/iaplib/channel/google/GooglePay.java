/*
 * Connects the payment layer to Google Play Billing: it builds and connects one BillingClient,
 * fetches product details for in-app and subscription ids, launches the purchase flow, and turns
 * Play's callbacks into ThirdPurchase results for a registered ThirdPayResultListener. Product
 * queries cache SkuDetails and record which ids are in-app or subscription, and purchase handling
 * later relies on both. If startPay comes before any product query, the lookup fails with 20015
 * and a new query is started. Purchase queries gather unfinished in-app and subscription
 * purchases, which the caller hands back to be consumed or acknowledged. Tokens already settled
 * are kept in a shared list so one purchase is reported settled once.
 */
package com.telnono.noxpayplus.iaplib.channel.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.telnono.noxpayplus.iaplib.channel.IPay;
import com.telnono.noxpayplus.iaplib.channel.OnConsumeListener;
import com.telnono.noxpayplus.iaplib.channel.OnGoodsQueryListener;
import com.telnono.noxpayplus.iaplib.channel.OnPurchaseQueryListener;
import com.telnono.noxpayplus.iaplib.channel.PayChannelInitStateListener;
import com.telnono.noxpayplus.iaplib.channel.PayChannelState;
import com.telnono.noxpayplus.iaplib.channel.ThirdProduct;
import com.telnono.noxpayplus.iaplib.channel.ThirdPurchase;
import com.telnono.noxpayplus.iaplib.config.ConfigManager;
import com.telnono.noxpayplus.iaplib.config.ProductIdsBucket;
import com.telnono.noxpayplus.iaplib.order.entity.OrderBean;
import com.telnono.noxpayplus.iaplib.sdk.PayParams;
import com.telnono.noxpayplus.iaplib.sdk.pay.PayManager;
import com.telnono.noxpayplus.iaplib.sdk.pay.ThirdPayResultListener;
import com.telnono.noxpayplus.iaplib.sdk.sql.manager.LoseOrderMgr;
import com.telnono.noxpayplus.iaplib.system.SystemContext;
import com.telnono.noxpayplus.iaplib.utils.FirebaseLog;
import com.telnono.noxpayplus.iaplib.utils.SDKLog;
import com.telnono.noxpayplus.iaplib.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay implements IPay, PurchasesUpdatedListener {
    private static final String TAG = "[GooglePay]";
    /**
     * The single Play client, built once in init. endConnection sets it to null, after which
     * isConnected reports false until init builds a new one.
     */
    private BillingClient mBillingClient;
    /**
     * Kept so that a later init call can set this object as listener again.
     */
    private BillingClient.Builder builder;
    /**
     * Receives the pay, consume and acknowledge results; set by registerPayResultListener and
     * cleared by releaseGooglePay.
     */
    private ThirdPayResultListener thirdPayResultListener;
    /**
     * Ids requested in the latest product query of each type. getSkuType classifies purchases with
     * them, and an id in neither list yields null, which leaves the purchase without a pay type.
     */
    private List<String> inAppSKUS = new ArrayList<>();
    private List<String> subsSKUS = new ArrayList<>();

    /**
     * Keyed by goods id; updatePendingMap keeps the first order for an id and ignores later ones.
     */
    private Map<String, OrderBean> pendingOrderMap = new HashMap<>();
    /**
     * Listener of the current queryPurchase round. The per-type queryPurchase(String) callbacks
     * report to it, so it is expected to be set by queryPurchase(OnPurchaseQueryListener) first.
     */
    private OnPurchaseQueryListener purchaseQueryListener;
    /**
     * Counts product-query callbacks within one queryGoodsDetails round; queryGoodsCallback reads
     * it to know when both types are in.
     */
    private int queryCallbackNum = 0;
    /**
     * Collects the products of both types during one round; this same list object is what the
     * listener receives.
     */
    private ArrayList<ThirdProduct> productsList = new ArrayList<>();

    /**
     * Stored by setupGooglePay only for the subscription pay type; startPay passes it back in.
     */
    private String purchaseToken;
    /**
     * Order being paid. setupGooglePay sets it, onPurchasesUpdated attaches the Play order id and
     * logs analytics against it, and an in-app success clears it.
     */
    private OrderBean purchasingOrderBean;

    /**
     * Purchase tokens consumed or acknowledged successfully. All four consume and acknowledge
     * paths check and fill this one list, so a token settled through one path is ignored by later
     * callbacks on any path.
     */
    private List<String> purchaseTokenList = new ArrayList<>();
    /**
     * Starts false and is only read in this file, so the failure callbacks it guards are reported.
     */
    private boolean isConsumed = false;

    /**
     * 获取商品详情缓存的map
     */
    private Map<String, SkuDetails> googleSkuDetailsMap = new HashMap<>();

    /**
     * Purchases collected per type during one queryPurchase round; both lists are reset at the
     * start of each round.
     */
    private List<Purchase> loseInappPurchaseList = new ArrayList<>();
    private List<Purchase> loseSubsPurchaseList = new ArrayList<>();

    /**
     * Per-type completion flags; the merged report needs both to be true.
     */
    private boolean isQueryInappFinish = false;
    private boolean isQuerySubsFinish = false;

    /**
     * Sku of the flow launched by purchase(). While non-empty, the next onPurchasesUpdated first
     * sends 10003 and clears it, so that notice goes out once per launch.
     */
    private String payingSku = "";

    /**
     * Returns a fixed string and touches no state.
     */
    @Override
    public String printTest() {
        return "无他，调个方法";
    }

    /**
     * 初始化谷歌支付工具类
     *
     * @param context 上下文
     */
    @Override
    public void init(Context context, PayChannelInitStateListener stateListener) {
        // The first call builds the client with pending purchases enabled and this object as the
        // purchase listener. Later calls keep the existing client and only set the listener on the
        // stored builder. In both cases startConnection runs afterwards, so an already ready
        // client reports INIT_SUCCESS at once.
        if (mBillingClient == null) {
            // Class-wide lock plus a second null check, so two threads entering together build
            // only one client.
            synchronized (GooglePay.class) {
                if (mBillingClient == null) {
                    builder = BillingClient.newBuilder(context);
                    builder.enablePendingPurchases();
                    mBillingClient = builder
                            .setListener(this)
                            .build();
                } else {
                    builder.setListener(this);
                }
            }
        } else {
            builder.setListener(this);
        }
        startConnection(stateListener);
    }

    @Override
    public void registerPayResultListener(ThirdPayResultListener listener) {
        this.thirdPayResultListener = listener;
    }

    @Override
    public boolean isAvailable() {
        return isConnected();
    }

    /**
     * 连接谷歌支付
     */
    public void startConnection(PayChannelInitStateListener stateListener) {
        // Needs mBillingClient built by init. Reports INIT_SUCCESS when the client is already
        // ready or setup returns OK, and INIT_FAILED for any other code.
        SDKLog.log(TAG, "startConnection start");
        if (!mBillingClient.isReady()) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                /**
                 *  Google服务连接异步响应
                 */
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    SDKLog.log(TAG, "startConnection result:" + responseCode);
                    // The failing code and debug message are logged only; the listener gets just
                    // the INIT_FAILED state.
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        int connectFailCode = billingResult.getResponseCode();
                        String connectFailMsg = billingResult.getDebugMessage();
                        SDKLog.log(TAG, "connectFailCode====>" + connectFailCode + "connectFailMsg===>" + connectFailMsg);
                        if (stateListener != null) {
                            stateListener.onStatusChanged(PayChannelState.INIT_FAILED);
                        }
                    } else {
                        if (stateListener != null) {
                            stateListener.onStatusChanged(PayChannelState.INIT_SUCCESS);
                        }
                    }
                }

                /**
                 *  Google服务连接断开回调
                 */
                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect after a successful setup also sends INIT_FAILED, so a listener
                    // can see success followed by failure. No reconnect is attempted here.
                    SDKLog.log(TAG, "startConnection disconnect");
                    if (stateListener != null) {
                        stateListener.onStatusChanged(PayChannelState.INIT_FAILED);
                    }
                }
            });
        } else {
            if (stateListener != null) {
                stateListener.onStatusChanged(PayChannelState.INIT_SUCCESS);
            }
        }
    }

    @Override
    public void queryGoodsDetails(ProductIdsBucket productIds, OnGoodsQueryListener listener) {
        // These are cleared so products and callbacks from an earlier query are not merged into
        // this round's result.
        productsList.clear();
        queryCallbackNum = 0;
        // 查询内购商品
        ArrayList<String> inappProductIds = productIds.getInappProductIds();
        if (inappProductIds != null && inappProductIds.size() > 0) {
            queryGoogleSkuDetails(inappProductIds, BillingClient.SkuType.INAPP, new OnGoogleGoodsQueryListener() {
                @Override
                public void onQuerySuccess(ArrayList<ThirdProduct> validProducts) {
                    queryGoodsCallback(validProducts, listener);
                }

                @Override
                public void onQueryFailed() {
                    queryGoodsCallback(null, listener);
                }
            });
        } else {
            queryGoodsCallback(null, listener);
        }
        // 查询订阅商品
        ArrayList<String> subsProductIds = productIds.getSubsProductIds();

        // Runs regardless of the in-app outcome; both queries belong to the same round and share
        // the counter and product list.
        if (subsProductIds != null && subsProductIds.size() > 0) {
            queryGoogleSkuDetails(subsProductIds, BillingClient.SkuType.SUBS, new OnGoogleGoodsQueryListener() {
                @Override
                public void onQuerySuccess(ArrayList<ThirdProduct> validProducts) {
                    queryGoodsCallback(validProducts, listener);
                }

                @Override
                public void onQueryFailed() {
                    queryGoodsCallback(null, listener);
                }
            });
        } else {
            queryGoodsCallback(null, listener);
        }
    }

    /**
     * Null or empty results add nothing but still count as a callback. For example, in-app returns
     * 3 products and the subscription query fails: the first call adds 3 and moves the counter
     * from 0 to 1, and the second adds none and reports the 3.
     */
    private void queryGoodsCallback(ArrayList<ThirdProduct> validProducts, OnGoodsQueryListener listener) {
        if (validProducts != null && validProducts.size() > 0) {
            productsList.addAll(validProducts);
        }
        // The two query callbacks in queryGoodsDetails (in-app, then subscriptions, in either
        // order) share this counter, which queryGoodsDetails resets to 0. The first callback only
        // moves it from 0 to 1. The one that finds it at 1 reports productsList, which by then
        // holds both merged results.
        if (queryCallbackNum <= 1) {
            if (queryCallbackNum == 1) {
                if (listener != null) {
                    listener.onQueryFinish(productsList);
                }
            } else {
                queryCallbackNum++;
            }
        }
    }


    /**
     * 查询订单
     */
    @Override
    public void queryPurchase(OnPurchaseQueryListener purchaseQueryListener) {
        // The listener is kept in a field because the asynchronous per-type callbacks report to
        // it. Lists and flags are reset so results of an earlier round do not mix in.
        this.purchaseQueryListener = purchaseQueryListener;
        loseInappPurchaseList.clear();
        loseSubsPurchaseList.clear();
        isQueryInappFinish = false;
        isQuerySubsFinish = false;
        // Both queries start at once and may finish in either order. If the client is not ready,
        // each only logs, and this round never reports.
        queryPurchaseInApp();
        queryPurchaseSubs();
    }

    /**
     * 处理丢单
     *
     * @param leftPurchaseList 丢失订单
     */
    @Override
    public void dealLeftPurchase(List<ThirdPurchase> leftPurchaseList) {
        // Expects purchases from a queryPurchase report, whose getThirdOrder holds the Play
        // Purchase; the cast relies on it. Results come back through thirdPayResultListener as
        // 10105, not through a return value.
        SDKLog.log(TAG, "dealLeftPurchase start");
        for (ThirdPurchase thirdPurchase : leftPurchaseList) {
            String payType = thirdPurchase.getPayType();
            SDKLog.log(TAG, "handlePurchase start");
            Purchase purchase = (Purchase) thirdPurchase.getThirdOrder();
            // INAPP purchases are consumed and SUBS purchases acknowledged; any other pay type is
            // skipped without a callback.
            if ("INAPP".equals(payType)) {
                SDKLog.log(TAG, "dealLeftPurchase inapp");
                consumePurchase(purchase);
            } else if ("SUBS".equals(payType)) {
                SDKLog.log(TAG, "dealLeftPurchase subs");
                // 确认订阅订单
                acknowledgePurchase(purchase);
            }
        }
    }

    /**
     * 发起支付
     */
    @Override
    public void startPay(Activity activity, String placementId, PayParams payParams, OrderBean orderBean) {
        // Always uses the in-app pay type and passes the stored purchaseToken, which
        // setupGooglePay only keeps for the subscription type.
        setupGooglePay(activity, placementId, orderBean, purchaseToken, GoogleSkuType.SKUTYPE_INAPP);
    }

    /**
     * 消耗订单
     */
    @Override
    public void consumePurchase(ThirdPurchase thirdPurchase, OrderBean orderBean, OnConsumeListener consumeListener) {
        // An empty third order number or a missing Play purchase fails with 20016; when the order
        // status is 0, the stored lost order is deleted first. A purchase with neither INAPP nor
        // SUBS pay type gets no callback.
        if (!TextUtils.isEmpty(thirdPurchase.getThirdOrderNum())) {
            Purchase purchase = (Purchase) thirdPurchase.getThirdOrder();
            if (purchase != null) {
                // 消耗订单
                if ("INAPP".equals(thirdPurchase.getPayType())) {
                    // consume
                    consumePurchase(purchase, orderBean, consumeListener);
                } else if ("SUBS".equals(thirdPurchase.getPayType())) {
                    // acknowledge
                    acknowledgePurchase(purchase, orderBean, consumeListener);
                }
            } else {
                if (thirdPurchase.getOrderStatus() == 0) {
                    // status等于0时，删除数据库中的这个订单
                    LoseOrderMgr.deleteOrder(orderBean);
                }
                if (consumeListener != null) {
                    consumeListener.onFailed(20016, "consume purchase fail,third lose purchase is null");
                }
            }
        } else {
            if (thirdPurchase.getOrderStatus() == 0) {
                LoseOrderMgr.deleteOrder(orderBean);
            }
            if (consumeListener != null) {
                consumeListener.onFailed(20016, "consume purchase fail,third order num is empty");
            }
        }
    }

    // 确认订单
    private void acknowledgePurchase(Purchase purchase, OrderBean orderBean, OnConsumeListener consumeListener) {
        // Unlike the consume path, this one neither checks nor records the token, so acknowledging
        // the same purchase again calls onSuccess again whenever Play answers OK. When the client
        // is not ready it only logs, and consumeListener is never called.
        SDKLog.log(TAG, "acknowledgePurchase start");
        if (mBillingClient != null && mBillingClient.isReady()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    SDKLog.log(TAG, "acknowledgePurchase 111111 result:" + billingResult.getResponseCode());
                    // Response code 0 is BillingResponseCode.OK.
                    if (billingResult.getResponseCode() == 0) {
                        SDKLog.log(TAG, "acknowledgePurchase 111111 result ok ok");
                        if (consumeListener != null) {
                            consumeListener.onSuccess();
                        }
                    } else {
                        SDKLog.log(TAG, "acknowledgePurchase 111111 result fail");
                        if (!isConsumed) {
                            if (consumeListener != null) {
                                consumeListener.onFailed(20001, "acknowledgePurchase result is fail");
                            }
                        }
                    }
                }
            };
            mBillingClient.acknowledgePurchase(params, listener);
        } else {
            SDKLog.log(TAG, "acknowledgePurchase is not ready");
        }
    }

    // 消耗订单
    private void consumePurchase(Purchase purchase, OrderBean orderBean, OnConsumeListener consumeListener) {
        // When not connected this only logs, and consumeListener gets no callback.
        if (isConnected()) {
            ConsumeParams.Builder builder = ConsumeParams.newBuilder();
            builder.setPurchaseToken(purchase.getPurchaseToken());
            mBillingClient.consumeAsync(builder.build(), new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    SDKLog.log(TAG, "consumePurchase 111111 result:" +
                            billingResult.getResponseCode() + ",back:" + purchaseToken);
                    // Each purchase token is consumed successfully at most once for the life of this
                    // instance; a failed token is not recorded, so a retry is reported. A callback
                    // whose token is empty or already recorded is ignored, and no success or
                    // failure is reported for it.
                    if (!TextUtils.isEmpty(purchaseToken)
                            && !purchaseTokenList.contains(purchaseToken)) {
                        if (billingResult.getResponseCode() == 0) {
                            // Recorded before onSuccess, so a duplicate callback for this token
                            // arriving later is dropped by the check above.
                            purchaseTokenList.add(purchaseToken);
                            SDKLog.log(TAG, "consumePurchase 111111 result ok ok");
                            if (consumeListener != null) {
                                consumeListener.onSuccess();
                            }
                        } else {
                            SDKLog.log(TAG, "consumePurchase 111111 result fail");
                            if (!isConsumed) {
                                if (consumeListener != null) {
                                    consumeListener.onFailed(20001, "billing client consume, result is fail");
                                }
                            }
                        }
                    }
                }
            });
        } else {
            SDKLog.log(TAG, "consumePurchase 111111 disconnect");
        }
    }

    @Override
    public void updatePendingMap(String goodsId, OrderBean orderBean) {
        // The map is never cleared in this file, so a goods id keeps its first order.
        if (!pendingOrderMap.containsKey(goodsId)) {
            pendingOrderMap.put(goodsId, orderBean);
        }
    }

    /**
     * 支付结果回调
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Everything runs only while a result listener is registered; after releaseGooglePay,
        // updates are logged and dropped.
        SDKLog.log(TAG, "onPurchasesUpdated result:" + billingResult.getResponseCode() + ",purchases:" + purchases);
        if (thirdPayResultListener != null) {
            if (!TextUtils.isEmpty(payingSku)) {
                payingSku = "";
                thirdPayResultListener.onPayResult(10003, "google pay purchases updated", null);
            }
            int responseCode = billingResult.getResponseCode();
            // Code 0 is OK. A success update with no purchases returns silently after the 10003
            // notice.
            if (responseCode == 0) {
                // 购买成功
                if (purchases == null || purchases.size() == 0) {
                    SDKLog.log(TAG, "onPurchasesUpdated no purchases!");
                    return;
                }
                // The loop ends at the first purchase that is pending, in-app or subscription.
                // Only a purchase whose sku is in neither id list lets the loop go on to the next
                // one.
                for (Purchase purchase : purchases) {
                    // Only the first sku of a purchase is used, as id and for the type lookup.
                    String purchaseId = purchase.getSkus().get(0);
                    ThirdPurchase thirdPurchase = new ThirdPurchase();
                    thirdPurchase.setId(purchase.getSkus().get(0));
                    thirdPurchase.setThirdOrderNum(purchase.getOrderId());
                    thirdPurchase.setThirdOrder(purchase);
                    // With no order being paid, the order is looked up in the lost-order store by
                    // Play order id. Any failure, including a missing record, falls back to an
                    // empty OrderBean so the analytics calls below still have an object.
                    if (purchasingOrderBean != null) {
                        purchasingOrderBean.setThirdOrderNum(purchase.getOrderId());
                    } else {
                        try {
                            purchasingOrderBean = OrderBean.parseOrderBean(LoseOrderMgr.queryOrderByThirdOrderNum(purchase.getOrderId()).getOrderData());
                            purchasingOrderBean.setThirdOrderNum(purchase.getOrderId());
                        } catch (Exception e) {
                            e.printStackTrace();
                            purchasingOrderBean = new OrderBean();
                        }
                    }
                    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                    String obfuscatedProfileId;
                    if (accountIdentifiers != null) {
                        thirdPurchase.setUserId(accountIdentifiers.getObfuscatedAccountId());
                        // purchase() sets this profile id to placementId followed by the order
                        // number. The first 32 characters become the placement id and the rest the
                        // order number: a 32-character placement id followed by "A100" gives order
                        // number "A100". A string shorter than 32 throws, which is caught, and
                        // both fields stay unset.
                        obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
                        if (obfuscatedProfileId != null) {
                            try {
                                thirdPurchase.setPlacementId(obfuscatedProfileId.substring(0, 32));
                                thirdPurchase.setOrderNum(obfuscatedProfileId.substring(32));
                            } catch (Exception e) {
                                SDKLog.log(TAG, "get third purchase error");
                                e.printStackTrace();
                            }
                        }
                    }
                    // Missing values fall back to the current user id and to the placement id
                    // configured for the sku.
                    if (TextUtils.isEmpty(thirdPurchase.getUserId())) {
                        thirdPurchase.setUserId(SystemContext.getUserId());
                    }
                    if (TextUtils.isEmpty(thirdPurchase.getPlacementId())) {
                        String thirdGoodsId = purchase.getSkus().get(0);
                        String pid = ConfigManager.getInstance().getPlacementIdByThirdGoodsId(thirdGoodsId);
                        thirdPurchase.setPlacementId(pid);
                    }
                    thirdPurchase.setPurchaseData(purchase.getOriginalJson());

                    // Classified from the ids of the latest product queries. If the id is in
                    // neither list, the pay type stays unset and neither success branch below
                    // runs.
                    String skuType = getSkuType(purchaseId);
                    if (BillingClient.SkuType.SUBS.equals(skuType)) {
                        thirdPurchase.setPayType("SUBS");
                    } else if (BillingClient.SkuType.INAPP.equals(skuType)) {
                        thirdPurchase.setPayType("INAPP");
                    }
                    // A pending purchase is reported as 20013 and left unsettled; the update stops
                    // here.
                    if (Purchase.PurchaseState.PENDING == purchase.getPurchaseState()) {
                        //状态：pending
                        SDKLog.log(TAG, "onPurchasesUpdated result json:" + purchase.getOriginalJson());
                        FirebaseLog.getInstance().trackIAPSystemPayStatus(0, purchasingOrderBean.getPlacementId(), purchasingOrderBean, "-1 pay pending");
                        thirdPayResultListener.onPayResult(20013, "google pay purchases status: pending", thirdPurchase);
                        return;
                    } else {
                        //状态：其他
                        SDKLog.log(TAG, "onPurchasesUpdated result json:" + purchase.getOriginalJson());
                        SDKLog.log(TAG, "onPurchasesUpdated third purchase:" + thirdPurchase.toString());
                        // An in-app success is reported as 10005, and the order is cleared so the
                        // next update without a new order goes through the lost-order lookup.
                        if (BillingClient.SkuType.INAPP.equals(skuType)) {
                            //inapp success
                            SDKLog.log(TAG, "onPurchasesUpdated inapp success");
                            FirebaseLog.getInstance().trackIAPSystemPayStatus(1, purchasingOrderBean.getPlacementId(), purchasingOrderBean, "");
                            thirdPayResultListener.onPayResult(10005, "google pay purchases status:inapp success", thirdPurchase);
                            purchasingOrderBean = null;
                            return;
                        } else if (BillingClient.SkuType.SUBS.equals(skuType)) {
                            //subs success
                            SDKLog.log(TAG, "onPurchasesUpdated subs success");
                            FirebaseLog.getInstance().trackIAPSystemPayStatus(1, purchasingOrderBean.getPlacementId(), purchasingOrderBean, "");
                            // Saves the purchase token under the sku in SPUtils.
                            SPUtils.getInstance().put(purchase.getSkus().get(0), purchase.getPurchaseToken());
                            String orderId = purchase.getOrderId();
                            // Keeps the part before "..": an order id "X1..2" becomes "X1", and
                            // ids without ".." are unchanged.
                            String[] split = orderId.split("\\.\\.");
                            if (orderId.contains("..")) {
                                orderId = split[0];
                            }
                            thirdPurchase.setThirdOrderNum(orderId);
                            thirdPayResultListener.onPayResult(10005, "gooogle pay purchaese status: subs success", thirdPurchase);
                            // Ends the loop with break instead of return; purchasingOrderBean
                            // stays set after a subscription success.
                            break;
                        }
                    }
                }

            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // 用户取消
                SDKLog.log(TAG, "onPurchasesUpdated failed code:" + billingResult.getResponseCode());
                // The failure branches report with a null purchase and log against
                // purchasingOrderBean, which setupGooglePay sets before the flow starts.
                FirebaseLog.getInstance().trackIAPSystemPayStatus(0, purchasingOrderBean.getPlacementId(), purchasingOrderBean, "-15 user cancel");
                thirdPayResultListener.onPayResult(20012, "gooogle pay purchaese status: user canceled", null);
            } else if (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == billingResult.getResponseCode()) {
                // 商品已拥有
                SDKLog.log(TAG, "onPurchasesUpdated failed code:" + billingResult.getResponseCode());
                FirebaseLog.getInstance().trackIAPSystemPayStatus(0, purchasingOrderBean.getPlacementId(), purchasingOrderBean, "-15 item already owned");
                thirdPayResultListener.onPayResult(20001, "gooogle pay purchaese status: time already owned", null);
            } else {
                // 其他原因支付交易失败
                SDKLog.log(TAG, "onPurchasesUpdated failed code:" + billingResult.getResponseCode());
                // The raw response code is put in the analytics note, e.g. "6:-2 buy failed".
                FirebaseLog.getInstance().trackIAPSystemPayStatus(0, purchasingOrderBean.getPlacementId(), purchasingOrderBean, responseCode + ":-2 buy failed");
                thirdPayResultListener.onPayResult(20010, "gooogle pay purchaese status: failed", null);
            }
        }
    }

    /**
     * 查询谷歌商品详情
     *
     * @param filterPidList 商品的id
     * @param skuType       商品类型
     */
    private void queryGoogleSkuDetails(final ArrayList<String> filterPidList, final String skuType, OnGoogleGoodsQueryListener goodsQueryListener) {
        // Ids are logged as requested, before Play filters them.
        SDKLog.log(TAG, "queryGoogleSkuDetail start skuids:" + filterPidList);
        // When the client is not connected the runnable reports onQueryFailed, so
        // queryGoodsDetails still gets a callback for this type.
        new Runnable() {
            @Override
            public void run() {
                // The anonymous Runnable is run at once on the calling thread by the trailing
                // run(), so it behaves as inline code.
                FirebaseLog.getInstance().trackProductListFetchStatus(-1, skuType, filterPidList.toString(), "");
                if (!isConnected()) {
                    SDKLog.log(TAG, "queryGoogleSkuDetail disconnect");
                    FirebaseLog.getInstance().trackProductListFetchStatus(0, skuType, filterPidList.toString(), "not connect in googlepay");
                    if (goodsQueryListener != null) {
                        goodsQueryListener.onQueryFailed();
                    }
                    return;
                }
                //设置sku
                if (skuType.equals(BillingClient.SkuType.INAPP)) {
                    // The list for this type is replaced with the requested ids, not only those
                    // Play returns, so getSkuType can classify any requested id.
                    inAppSKUS = new ArrayList<>();
                    inAppSKUS.addAll(filterPidList);
                } else {
                    subsSKUS = new ArrayList<>();
                    subsSKUS.addAll(filterPidList);
                }
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(filterPidList).setType(skuType);
                mBillingClient.querySkuDetailsAsync(builder.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                SDKLog.log(TAG, "queryGoogleSkuDetail result:" + billingResult.getResponseCode() + ",list:" + (skuDetailsList == null ? "" : skuDetailsList.toString()));
                                List<String> skuList = new ArrayList<>();
                                ArrayList<ThirdProduct> thirdProducts = new ArrayList<>();
                                // Each returned SkuDetails is cached by sku for
                                // getGoogleSkuDetails. The price is kept in micros as a string,
                                // e.g. "1990000" for 1.99, next to the currency code and the
                                // formatted price.
                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        skuList.add(skuDetails.getSku());
                                        ThirdProduct product = new ThirdProduct();
                                        product.setId(skuDetails.getSku());
                                        product.setPrice(String.valueOf(skuDetails.getPriceAmountMicros()));
                                        product.setCurrency(skuDetails.getPriceCurrencyCode());
                                        product.setFormattedPrice(skuDetails.getPrice());
                                        product.setProductPriceAmountMicros(skuDetails.getPriceAmountMicros());
                                        // The name prefers the non-empty "name" field of the
                                        // original JSON over the title; a JSON parse error keeps
                                        // the title.
                                        String name = skuDetails.getTitle();
                                        try {
                                            JSONObject js = new JSONObject(skuDetails.getOriginalJson());
                                            String nameJson = js.optString("name");
                                            if (!TextUtils.isEmpty(nameJson)) {
                                                name = nameJson;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        product.setName(name);
                                        googleSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                        thirdProducts.add(product);
                                    }
                                }
                                // Products are built even on failure but only delivered on OK. A
                                // failure calls onQueryFailed, so the round still counts a
                                // callback for this type.
                                if (billingResult.getResponseCode() == 0) {
                                    FirebaseLog.getInstance().trackProductListFetchStatus(1, skuType, skuList.toString(), "success");
                                    if (goodsQueryListener != null) {
                                        goodsQueryListener.onQuerySuccess(thirdProducts);
                                    }
                                } else {
                                    int failCode = billingResult.getResponseCode();
                                    String failMsg = billingResult.getDebugMessage();
                                    SDKLog.log(TAG, "failCode===>" + failCode + failMsg);
                                    FirebaseLog.getInstance().trackProductListFetchStatus(0, skuType, skuList.toString(), failCode + failMsg);
                                    if (goodsQueryListener != null) {
                                        goodsQueryListener.onQueryFailed();
                                    }
                                }


                            }
                        });
            }
        }.run();
    }


    /**
     * A cache hit returns the stored details. A miss starts a fresh product query through
     * PayManager and returns null, so the current payment fails with 20015 and a later attempt can
     * find the product.
     */
    private SkuDetails getGoogleSkuDetails(String productId) {
        if (googleSkuDetailsMap.containsKey(productId)) {
            return googleSkuDetailsMap.get(productId);
        }
        SDKLog.log("Get Google Sku Details is null, start retry");
        PayManager.getInstance().queryGoodsDetails();
        return null;
    }

    /**
     * Thin per-type entry points into queryPurchase(String).
     */
    public void queryPurchaseInApp() {
        queryPurchase(BillingClient.SkuType.INAPP);
    }

    public void queryPurchaseSubs() {
        queryPurchase(BillingClient.SkuType.SUBS);
    }

    /**
     * 查询需要消耗的订单
     * @param skuType 商品类型
     */
    public void queryPurchase(final String skuType) {
        // When the client is not ready this only logs, and the round's listener never hears back.
        SDKLog.log(TAG, "queryPurchase start type:" + skuType);
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    SDKLog.log(TAG, "queryPurchase result:" + billingResult.getResponseCode() + ",skuType:" + skuType + ",list:" + list);
                    // A non-OK response reports (2, null) at once and leaves that type's flag
                    // false, so the other type cannot complete the merged report. If in-app fails
                    // and subscriptions succeed, there is one call with 2; if both fail, there are
                    // two.
                    if (billingResult.getResponseCode() == 0) {
                        if (skuType.equals(BillingClient.SkuType.INAPP)) {
                            SDKLog.log(TAG, "queryPurchase done inapp");
                            // queryPurchase resets these lists and both finish flags, so the merged
                            // report fires once both types of this round have succeeded.
                            loseInappPurchaseList.addAll(list);
                            isQueryInappFinish = true;
                        } else if (skuType.equals(BillingClient.SkuType.SUBS)) {
                            SDKLog.log(TAG, "queryPurchase done subs");
                            loseSubsPurchaseList.addAll(list);
                            isQuerySubsFinish = true;
                        }
                        if (isQueryInappFinish && isQuerySubsFinish) {
                            SDKLog.log(TAG, "queryPurchase done handle lose order");
                            // Reports status 1 with in-app purchases first, then subscriptions.
                            purchaseQueryListener.onQueryFinish(1, transformAllPurchase());
                        }
                    } else {
                        purchaseQueryListener.onQueryFinish(2, null);
                    }
                }
            });
        } else {
            SDKLog.log(TAG, "queryPurchase is not ready");
        }
    }

    // 整合所有订单
    private List<ThirdPurchase> transformAllPurchase() {
        // The order is fixed: in-app results, then subscription results.
        List<ThirdPurchase> thirdPurchaseAll = new ArrayList<>();
        //整合unAck的InappPurchase为数据类型
        List<ThirdPurchase> thirdPurchaseInapps = transformThirdPurchase("INAPP", loseInappPurchaseList);
        //整合unAck的SubsPurchase为数据类型
        List<ThirdPurchase> thirdPurchaseSubs = transformThirdPurchase("SUBS", loseSubsPurchaseList);
        thirdPurchaseAll.addAll(thirdPurchaseInapps);
        thirdPurchaseAll.addAll(thirdPurchaseSubs);
        return thirdPurchaseAll;
    }

    // 一类失败订单转换
    private List<ThirdPurchase> transformThirdPurchase(String payType, List<Purchase> unAckPList) {
        // An empty list gives an empty result.
        List<ThirdPurchase> tpList = new ArrayList<>();
        if (unAckPList.size() > 0) {
            for (Purchase purchase : unAckPList) {
                ThirdPurchase thirdPurchase = transformThirdPurchase(payType, purchase);
                tpList.add(thirdPurchase);
            }
        }
        return tpList;
    }

    //转换为数据类型 单个订单
    private ThirdPurchase transformThirdPurchase(String payType, Purchase unAckP) {
        // Mirrors the mapping in onPurchasesUpdated, but the pay type comes from the caller rather
        // than getSkuType, and the third order number keeps any ".." suffix.
        ThirdPurchase thirdPurchase = new ThirdPurchase();
        thirdPurchase.setId(unAckP.getSkus().get(0));
        thirdPurchase.setThirdOrderNum(unAckP.getOrderId());
        thirdPurchase.setPayType(payType);
        thirdPurchase.setPurchaseData(unAckP.getOriginalJson());
        AccountIdentifiers accountIdentifiers = unAckP.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            String userId = accountIdentifiers.getObfuscatedAccountId();
            thirdPurchase.setUserId(userId);
            String placeOrderId = accountIdentifiers.getObfuscatedProfileId();
            if (placeOrderId != null) {
                try {
                    // Same 32-character split of placement id and order number as in
                    // onPurchasesUpdated; a shorter string throws, which is caught, and both
                    // fields stay unset.
                    String placementId = placeOrderId.substring(0, 32);
                    String orderNum = placeOrderId.substring(32);
                    thirdPurchase.setPlacementId(placementId);
                    thirdPurchase.setOrderNum(orderNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(thirdPurchase.getUserId())) {
            thirdPurchase.setUserId(SystemContext.getUserId());
        }
        if (TextUtils.isEmpty(thirdPurchase.getPlacementId())) {
            String googleProductId = unAckP.getSkus().get(0);
            thirdPurchase.setPlacementId(ConfigManager.getInstance().getPlacementIdByThirdGoodsId(googleProductId));
        }
        // The Play purchase is kept so dealLeftPurchase and consumePurchase can cast it back.
        thirdPurchase.setThirdOrder(unAckP);
        return thirdPurchase;
    }


    /**
     * Used by dealLeftPurchase. It reports through thirdPayResultListener directly, so a listener
     * is expected to be registered. When the client is not ready it only logs.
     */
    private void consumePurchase(final Purchase purchase) {
        SDKLog.log(TAG, "consumePurchase1 start");
        if (mBillingClient != null && mBillingClient.isReady()) {
            ConsumeParams.Builder builder = ConsumeParams.newBuilder();
            builder.setPurchaseToken(purchase.getPurchaseToken());
            ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    SDKLog.log(TAG, "consumePurchase1 result:" + billingResult.getResponseCode());
                    if (!TextUtils.isEmpty(purchaseToken) && !purchaseTokenList.contains(purchaseToken)) {
                        // Success is reported as 10105 with the purchase converted as INAPP, and
                        // only then is the token recorded. A failure produces no callback.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            purchaseTokenList.add(purchaseToken);
                            // 消耗订单成功
                            thirdPayResultListener.onPayResult(10105, "gooogle consume purchase result: ok", transformThirdPurchase("INAPP", purchase));
                        }
                    }
                }
            };
            mBillingClient.consumeAsync(builder.build(), consumeResponseListener);
        } else {
            SDKLog.log(TAG, "consumePurchase1 is not ready");
        }
    }

    /**
     * Used by dealLeftPurchase for subscriptions. The duplicate check uses the purchase's own
     * token, since this callback carries none.
     */
    private void acknowledgePurchase(final Purchase purchase) {
        SDKLog.log(TAG, "acknowledgePurchase start");
        if (mBillingClient != null && mBillingClient.isReady()) {

            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    SDKLog.log(TAG, "acknowledgePurchase result:" + billingResult.getResponseCode());
                    if (!TextUtils.isEmpty(purchase.getPurchaseToken()) && !purchaseTokenList.contains(purchase.getPurchaseToken())) {
                        // Success is reported as 10105 with the purchase converted as SUBS, and
                        // only then is the token recorded. A failure produces no callback.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            purchaseTokenList.add(purchase.getPurchaseToken());
                            // 确认订单成功
                            thirdPayResultListener.onPayResult(10105, "gooogle acknowledge purchase result: ok",
                                    transformThirdPurchase("SUBS", purchase));
                        }
                    }
                }
            };
            mBillingClient.acknowledgePurchase(params, listener);
        } else {
            SDKLog.log(TAG, "acknowledgePurchase is not ready");
        }
    }

    // 发起购买
    private void purchase(Activity activity, String placementId, OrderBean orderBean, SkuDetails skuDetails) {
        SDKLog.log(TAG, "purchase start");
        // 是否连接成功
        if (isConnected()) {
            // The profile id joins placementId and the order number with no separator; the
            // 32-character split on return only lines up when placementId has exactly 32
            // characters. A 30-character placement id would pull the first 2 order-number
            // characters into the placement id.
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(orderBean.getUserId())
                    .setObfuscatedProfileId(placementId + orderBean.getOrderNum())
                    .setSkuDetails(skuDetails).build();
            // Set before the 10002 notice and the launch, so the next onPurchasesUpdated sends
            // 10003 first.
            payingSku = skuDetails.getSku();
            SDKLog.log(TAG, "purchase real start");
            if (thirdPayResultListener != null) {
                thirdPayResultListener.onPayResult(10002, "google pay start", null);
            }
            mBillingClient.launchBillingFlow(activity, params);
        } else {
            // When disconnected, the failure is reported as 20001 with only the order number
            // filled in.
            SDKLog.log(TAG, "purchase failed disconnect");
            FirebaseLog.getInstance().trackIAPSystemPayStatus(0, placementId, orderBean, "-6 connect fail");
            if (thirdPayResultListener != null) {
                ThirdPurchase thirdPurchase = new ThirdPurchase();
                thirdPurchase.setOrderNum(orderBean.getOrderNum());
                thirdPayResultListener.onPayResult(20001, "google pay connect failed", thirdPurchase);
            }
        }
    }


    /**
     * 查询到对应商品，进行购买
     * 注意此处会调用购买流程，可以直接打开Google Pay的支付界面
     */
    public void setupGooglePay(final Activity activity, String placementId, final OrderBean orderBean, String purchaseToken, int payType) {
        // Stored before the product lookup so onPurchasesUpdated can attach the Play order id and
        // log against this order.
        purchasingOrderBean = orderBean;
        if (payType == GoogleSkuType.SKUTYPE_SUBS) {
            this.purchaseToken = purchaseToken;
        }
        FirebaseLog.getInstance().trackIAPSystemPayStatus(-1, placementId, orderBean, "");
        // Needs product details cached by an earlier queryGoodsDetails for this product id.
        SkuDetails skuDetails = getGoogleSkuDetails(orderBean.getProductId());
        if (skuDetails == null) {
            FirebaseLog.getInstance().trackIAPSystemPayStatus(0, placementId, orderBean, "-14 no product found");


            ThirdPurchase thirdPurchase = new ThirdPurchase();
            thirdPurchase.setOrderNum(orderBean.getOrderNum());
            // Reported with only the order number; thirdPayResultListener is called without a null
            // check, so a listener is expected to be registered.
            thirdPayResultListener.onPayResult(20015, "setup google pay falied, sku details is null", thirdPurchase);
            return;
        }
        if (payType == GoogleSkuType.SKUTYPE_SUBS) {
            SDKLog.log(TAG, "setupGooglePay subs");
            purchaseSubs(activity, placementId, orderBean, skuDetails);
        } else {
            SDKLog.log(TAG, "setupGooglePay inapp");
            purchaseInApp(activity, placementId, orderBean, skuDetails);
        }

    }

    public void purchaseInApp(Activity activity, String placementId, OrderBean orderBean, SkuDetails skuDetails) {
        purchase(activity, placementId, orderBean, skuDetails);
    }

    public void purchaseSubs(Activity activity, String placementId, OrderBean orderBean, SkuDetails skuDetails) {
        // 判断当前设备是否支持订阅商品
        if (mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchase(activity, placementId, orderBean, skuDetails);
        } else {
            FirebaseLog.getInstance().trackIAPSystemPayStatus(0, placementId, orderBean, "-5 device not support");
            if (thirdPayResultListener != null) {
                ThirdPurchase thirdPurchase = new ThirdPurchase();
                thirdPurchase.setOrderNum(orderBean.getOrderNum());
                thirdPayResultListener.onPayResult(20014, "google feature not supported", thirdPurchase);
            }
        }
    }

    /**
     * 连接状态执行Runnable
     */
    private void executeServiceRequest(Runnable request) {
        // When not connected, the request is dropped without any callback.
        if (isConnected()) {
            request.run();
        }
    }

    /**
     * 获取查询到商品的sku类型，如果查不到返回null
     */
    private String getSkuType(String purchaseId) {
        // In-app is checked first, so an id present in both lists counts as in-app.
        if (inAppSKUS.contains(purchaseId)) {
            return BillingClient.SkuType.INAPP;
        } else if (subsSKUS.contains(purchaseId)) {
            return BillingClient.SkuType.SUBS;
        }
        return null;
    }

    // 是否已经连接成功
    public boolean isConnected() {
        return mBillingClient != null && mBillingClient.isReady();
    }

    /**
     * 释放BillingClient资源
     */
    public void endConnection() {
        // Only a ready client is ended and dropped; a built client that is not ready stays. After
        // it is dropped, init builds a new one.
        if (mBillingClient != null && isConnected()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public void releaseGooglePay() {
        // After this, onPurchasesUpdated drops every update until a listener is registered again.
        if (thirdPayResultListener != null) {
            thirdPayResultListener = null;
        }
    }
}
