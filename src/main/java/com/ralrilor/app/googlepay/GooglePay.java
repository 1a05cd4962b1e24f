/*
 * Wraps the Play Billing client as a process-wide singleton that connects, looks up product
 * details, launches purchases, consumes finished ones and recovers purchases left unfinished in
 * earlier sessions, reporting each outcome as an integer code to a GooglePayResultListener. Once a
 * connection succeeds, both purchase types are queried; after both answer, handleLoseOrder matches
 * records from LoseOrderMgr against the owned purchases, has the server check each through
 * PaySdk.checkUpGoogle, then consumes them. A purchase goes setupGooglePay, then purchaseInApp or
 * purchaseSubs, then purchase, then launchBillingFlow. The result arrives in onPurchasesUpdated,
 * which attaches the matching OrderBean. The client, the SKU-type lists, the pending order map and
 * the isConsumed flag are shared by all these paths.
 */
package com.ralrilor.app.googlepay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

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
import com.ralrilor.app.googlepay.listener.GooglePayResultInfo;
import com.ralrilor.app.googlepay.listener.GooglePayResultListener;
import com.ralrilor.app.googlepay.listener.GoogleSkuType;
import com.ralrilor.app.googlepay.sql.dao.LoseOrder;
import com.ralrilor.app.googlepay.sql.manager.LoseOrderMgr;
import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.config.ConfigManager;
import com.ralrilor.app.paylibrary.network.BaseCallBack;
import com.ralrilor.app.paylibrary.network.response.entity.CheckupInfo;
import com.ralrilor.app.paylibrary.network.response.entity.GoogleCheckUpInfo;
import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;
import com.ralrilor.app.paylibrary.paysdk.NoxPayBaseCallBack;
import com.ralrilor.app.paylibrary.utils.FirebaseLog;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the billing client's PurchasesUpdatedListener in initBillingClient, so every
 * purchase-flow result from the library lands in onPurchasesUpdated below.
 */
public class GooglePay implements PurchasesUpdatedListener {
    private static final String TAG = "[GooglePay]";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile GooglePay googlePay;

    private Context mContext;
    private BillingClient mBillingClient;

    private GooglePayResultListener googlePayResultListener;

    /**
     * Filled by queryGoogleSkuDetail and read by getSkuType to decide whether an updated purchase
     * is in-app or a subscription. A SKU in neither list is not reported as a success.
     */
    private List<String> inAppSKUS = new ArrayList<>();
    private List<String> subsSKUS = new ArrayList<>();

    /**
     * The order of the purchase most recently launched through setupGooglePay. onPurchasesUpdated
     * falls back to it when no pending entry exists for the SKU.
     */
    private OrderBean purchasingOrderBean;
    /**
     * Keyed by product SKU. Entries come from pending purchases and from server code 10005 in
     * checkUpGoogle, and are removed when a non-pending update for that SKU arrives.
     */
    private Map<String, OrderBean> pendingOrderMap = new HashMap<>();

    /**
     * The no-argument Handler binds to the looper of the thread that runs getInstance, so that
     * thread needs a Looper. Retries of connection and consume are posted here.
     */
    private Handler retryHandler = new Handler();

    private Map<String, SkuDetails> googleSkuDetailsMap = new HashMap<>();
    /**
     * Set by the first successful detail query of either type. From then on queryGoogleSkuDetail
     * returns at once, and disconnect retries stop.
     */
    private boolean hasQueryDetailSuccess;

    private BillingClient.Builder builder;
    /**
     * Counts reconnect attempts after a disconnect. It is not reset in this class, so the cap of
     * ten covers the life of the singleton.
     */
    private int connectNum = 0;

    /**
     * Old subscription token, set only by setupGooglePay for subscription purchases. When
     * non-empty, purchase turns the flow into a subscription replacement.
     */
    private String purchaseToken;

    private NoxPayBaseCallBack noxPayBaseCallBack;

    private GooglePay(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the listeners before connecting, because the connection callback reports its result
     * through googlePayResultListener. Calling this again reuses an existing client and only
     * reconnects it if it is not ready.
     */
    public void initGooglePay(GooglePayResultListener resultListener, NoxPayBaseCallBack noxPayBaseCallBack) {
        this.googlePayResultListener = resultListener;
        this.noxPayBaseCallBack = noxPayBaseCallBack;
        if (mBillingClient == null) {
            initBillingClient(mContext);
        } else if (!mBillingClient.isReady()) {
            startConnection();
        }
    }

    /**
     * Builds the client at most once, using a second null check inside a lock on the class.
     * Pending purchases are enabled so that onPurchasesUpdated can see the PENDING state. In every
     * branch it then calls startConnection, which has its own ready check.
     */
    private void initBillingClient(Context context) {
        boolean built = false;
        if (mBillingClient == null) {
            synchronized (GooglePay.class) {
                if (mBillingClient == null) {
                    builder = BillingClient.newBuilder(context);
                    builder.enablePendingPurchases();
                    mBillingClient = builder.setListener(this).build();
                    built = true;
                }
            }
            // Reached when another thread built the client between the outer check and the lock.
            // The listener is then set again on the shared builder, not on a new client.
            if (!built) {
                builder.setListener(this);
            }
        } else {
            builder.setListener(this);
        }
        startConnection();
    }


    /**
     * The first caller's context is kept for the singleton's lifetime, and contexts passed later
     * are ignored. initGooglePay must run before the billing methods, or no listener receives
     * results.
     */
    public static GooglePay getInstance(Context context) {
        if (googlePay == null) {
            synchronized (GooglePay.class) {
                if (googlePay == null) {
                    googlePay = new GooglePay(context);
                }
            }
        }
        return googlePay;
    }

    /**
     * Rebuilds the client when it was ended or never built; initBillingClient calls back into this
     * method. The recursion stops there because the client is no longer null.
     */
    public void startConnection() {
        SDKLog.log(TAG, "startConnection start");
        if (mBillingClient == null) {
            initBillingClient(mContext);
            return;
        }

        if (!mBillingClient.isReady()) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    SDKLog.log(TAG, "startConnection result:" + billingResult.getResponseCode());
                    // On success it reports code 6 and queries both purchase types. Their answers
                    // set the two finish flags that start the lost-order recovery.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (googlePayResultListener != null) {
                            googlePayResultListener.payResult(6, null);
                        }
                        queryPurchaseInApp();
                        queryPurchaseSubs();
                    } else {
                        if (googlePayResultListener != null) {
                            int connectFailCode = billingResult.getResponseCode();
                            String connectFailMsg = billingResult.getDebugMessage();
                            Log.e(PaySdk.NOXPAYLOG, "connectFailCode====>" + connectFailCode + "connectFailMsg===>" + connectFailMsg);
                            googlePayResultListener.payResult(-6, null);
                        }
                    }
                }


                @Override
                public void onBillingServiceDisconnected() {
                    SDKLog.log(TAG, "startConnection disconnect");
                    // A disconnect schedules a full reinit with a growing delay: attempt 1 waits
                    // 2000 ms, attempt 5 waits 10000 ms and attempt 10 waits 20000 ms. An eleventh
                    // disconnect, or any disconnect after a detail query has succeeded, does
                    // nothing.
                    if (hasQueryDetailSuccess) return;
                    connectNum++;
                    if (connectNum > 10) return;
                    if (mContext != null) {
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initBillingClient(mContext);
                            }
                        }, 1000L * connectNum * 2);
                    }
                }
            });
        }
    }

    /**
     * Ensures lost-order processing runs only once per instance, even though queryPurchase can
     * finish both types again after a reconnect.
     */
    private boolean isHandleLoseOrder = false;

    /**
     * With no stored records, all owned purchases go straight to dealLeftPurchases. Otherwise
     * records with status 2 are deleted, and each other record is checked with the server. Only
     * the record at the last index gets isEnd true, and that record's consume callback later calls
     * dealLeftPurchases for whatever remains.
     */
    private void handleLoseOrder() {
        if (isHandleLoseOrder) return;
        isHandleLoseOrder = true;
        List<LoseOrder> loseOrders = LoseOrderMgr.queryAllData();
        if (loseOrders == null || loseOrders.size() <= 0) {
            dealLeftPurchases();
        } else {
            for (int i = 0; i<loseOrders.size(); i++) {
                LoseOrder loseOrder = loseOrders.get(i);
                if (2 == loseOrder.getOrderStatus()) {
                    LoseOrderMgr.deleteOrder(loseOrder);
                    continue;
                }
                if (i == loseOrders.size()-1) {
                    checkUpGoogle(loseOrder, true);
                } else {
                    checkUpGoogle(loseOrder, false);
                }
            }
        }
    }

    /**
     * Finds an owned purchase by order id and removes it from its list. This keeps a purchase
     * consumed for a record from being handled again by dealLeftPurchases. Removing inside the
     * for-each is followed by an immediate return, so iteration does not continue on the changed
     * list.
     */
    private Purchase getLosePurchaseByOrderId(String orderId) {
        for (Purchase purchase : loseInappPurchaseList) {
            if (TextUtils.equals(purchase.getOrderId(), orderId)) {
                loseInappPurchaseList.remove(purchase);
                return purchase;
            }
        }
        for (Purchase purchase : loseSubsPurchaseList) {
            if (TextUtils.equals(purchase.getOrderId(), orderId)) {
                loseSubsPurchaseList.remove(purchase);
                return purchase;
            }
        }
        return null;
    }
    /**
     * Sends every owned purchase still listed to handlePurchase. Only in-app purchases in
     * PURCHASED state are actually consumed.
     */
    private void dealLeftPurchases() {
        for (Purchase purchase : loseInappPurchaseList) {
            handlePurchase(purchase, BillingClient.SkuType.INAPP);
        }
        for (Purchase purchase : loseSubsPurchaseList) {
            handlePurchase(purchase, BillingClient.SkuType.SUBS);
        }
    }

    /**
     * Verifies one stored lost order with the server. A null record skips the check and goes
     * straight to the remaining owned purchases.
     */
    public void checkUpGoogle(LoseOrder loseOrder, boolean isEnd) {
        SDKLog.log(TAG, "checkUpGoogle start");
        if (loseOrder == null) {
            SDKLog.log(TAG, "checkUpGoogle no order info");
            dealLeftPurchases();
            return;
        }
        try {
            // A record with status 3 has no transaction data yet. It takes the order id and JSON
            // of the first owned in-app purchase whose first SKU equals the record's product id,
            // and the order id is also written into the stored order JSON. Parse errors are only
            // printed, and the check continues with the record unchanged.
            if (3 == loseOrder.getOrderStatus()) {
                for (Purchase purchase : loseInappPurchaseList) {
                    String sku = purchase.getSkus().get(0);
                    OrderBean orderBean = OrderBean.parseOrderBean(loseOrder.getOrderData());
                    if (orderBean != null && sku.equals(orderBean.getProductId())) {
                        loseOrder.setTransactionId(purchase.getOrderId());
                        loseOrder.setPurchaseData(purchase.getOriginalJson());
                        orderBean.setThirdOrderNum(purchase.getOrderId());
                        loseOrder.setOrderData(orderBean.toJsonString());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String placementId = loseOrder.getPlacementId();
        FirebaseLog.getInstance().trackCheckUpStatus("lose", -1, placementId, OrderBean.parseOrderBean(loseOrder.getOrderData()), 0, "start");
        // Sends the record's placement, purchase data, transaction id, user and service order
        // number. Both callbacks below act on the same loseOrder captured here.
        PaySdk.checkUpGoogle(placementId, loseOrder.getVipType(), loseOrder.getPurchaseData(),
                loseOrder.getTransactionId(), loseOrder.getUserToken(), loseOrder.getUserId(),
                loseOrder.getServiceOrderNum(), new BaseCallBack<GoogleCheckUpInfo>() {
                    @Override
                    public void onSuccess(GoogleCheckUpInfo googleCheckUpInfo) {
                        SDKLog.log(TAG, "checkUpGoogle success :" + googleCheckUpInfo.toString());
                        FirebaseLog.getInstance().trackCheckUpStatus("lose", 1, placementId, OrderBean.parseOrderBean(loseOrder.getOrderData()), 0, "success");
                        String transactionId = loseOrder.getTransactionId();
                        CheckupInfo checkupInfo = new CheckupInfo();
                        checkupInfo.setVipType(loseOrder.getVipType());
                        checkupInfo.setServiceOrderNum(loseOrder.getServiceOrderNum());
                        checkupInfo.setTransactionId(loseOrder.getTransactionId());
                        checkupInfo.setPurchaseData(loseOrder.getPurchaseData());
                        checkupInfo.setOrderBean(OrderBean.parseOrderBean(loseOrder.getOrderData()));

                        // When the server accepts and the device still owns the purchase, it is
                        // consumed, and that consume deletes the record. Without an owned
                        // purchase, the record is deleted only when the server's status is 0.
                        if (!TextUtils.isEmpty(transactionId)) {
                            Purchase losePurchase = getLosePurchaseByOrderId(transactionId);
                            if (losePurchase != null) {
                                consumePurchase(losePurchase, loseOrder, checkupInfo, true, isEnd);
                            } else {
                                int status = googleCheckUpInfo.getStatus();
                                if (status == 0) {
                                    LoseOrderMgr.deleteOrder(loseOrder);
                                }
                            }
                        } else {
                            int status = googleCheckUpInfo.getStatus();
                            if (status == 0) {
                                LoseOrderMgr.deleteOrder(loseOrder);
                            }
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        super.onFail(errorCode, errorMessage);
                        SDKLog.log(TAG, "checkUpGoogle failed code:" + errorCode + ",message:" + errorMessage);
                        FirebaseLog.getInstance().trackCheckUpStatus("lose", 0, placementId, OrderBean.parseOrderBean(loseOrder.getOrderData()), 0, errorCode+errorMessage);
                        // The listed server codes delete the record outright. 10005 saves the
                        // order in pendingOrderMap, unless the SKU already has an entry, so a
                        // later purchase update for that SKU gets this order. 10402 is forwarded
                        // to noxPayBaseCallBack as -8 with the record's data. Any other code keeps
                        // the record for the next session.
                        switch (errorCode) {
                            case 40001:
                            case 40004:
                            case 40005:
                            case 40013:
                            case 10001:
                            case 10002:
                                LoseOrderMgr.deleteOrder(loseOrder);
                                break;
                            case 10005:
                                OrderBean orderBean = OrderBean.parseOrderBean(loseOrder.getOrderData());
                                if (orderBean != null) {
                                    String productId = orderBean.getProductId();
                                    if (!pendingOrderMap.containsKey(productId)) {
                                        pendingOrderMap.put(productId, orderBean);
                                    }
                                }
                                break;
                            case 10402:
                                if (noxPayBaseCallBack != null) {
                                    CheckupInfo checkupInfo = new CheckupInfo();
                                    checkupInfo.setVipType(loseOrder.getVipType());
                                    checkupInfo.setServiceOrderNum(loseOrder.getServiceOrderNum());
                                    checkupInfo.setTransactionId(loseOrder.getTransactionId());
                                    checkupInfo.setPurchaseData(loseOrder.getPurchaseData());
                                    checkupInfo.setOrderBean(OrderBean.parseOrderBean(loseOrder.getOrderData()));
                                    noxPayBaseCallBack.queryResult(-8, checkupInfo);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Without a listener the update is dropped. On OK, each purchase is matched to an OrderBean,
     * and the first pending purchase or reported success ends the loop. Purchases after it in the
     * same list are not processed.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        SDKLog.log(TAG, "onPurchasesUpdated result:" + billingResult.getResponseCode());
        if (googlePayResultListener == null)
            return;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            for (final Purchase purchase : purchases) {
                final String sku = purchase.getSkus().get(0);
                // The order id is written into purchasingOrderBean, and a copy made through its
                // JSON form is stored under the SKU. When the purchase completes later, the order
                // is still found even if purchasingOrderBean has been replaced by a newer
                // purchase.
                if (Purchase.PurchaseState.PENDING == purchase.getPurchaseState()) {
                    if (purchasingOrderBean != null) {
                        purchasingOrderBean.setThirdOrderNum(purchase.getOrderId());
                        OrderBean orderBean = OrderBean.parseOrderBean(purchasingOrderBean.toJsonString());
                        if (!TextUtils.isEmpty(sku)) {
                            pendingOrderMap.put(sku, orderBean);
                        }
                    }
                    FirebaseLog.getInstance().trackIAPSystemPayStatus(0, purchasingOrderBean.getPlacementId(), purchasingOrderBean, "-1 pay pending");
                    googlePayResultListener.payResult(-13, new GooglePayResultInfo(purchasingOrderBean.getPlacementId(),
                            GoogleSkuType.SKUTYPE_INAPP, purchasingOrderBean.getOrderNum(), purchase.getOriginalJson(),
                            "", purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getDeveloperPayload(),
                            purchase.getSignature(), purchasingOrderBean));
                    return;
                } else {
                    OrderBean curOrderBean;
                    // A pending-map entry wins over the current purchasing order, because it
                    // belongs to an earlier purchase of this SKU. The entry is removed either way,
                    // so one completion uses it once.
                    if (pendingOrderMap.containsKey(sku)) {
                        curOrderBean = pendingOrderMap.get(sku);
                    } else {
                        curOrderBean = purchasingOrderBean;
                    }
                    pendingOrderMap.remove(sku);
                    // An empty OrderBean stands in when neither source has an order, so the
                    // reporting below still has an object to read.
                    if (curOrderBean == null) curOrderBean = new OrderBean();
                    if (sku != null) {
                        // getSkuType only knows SKUs from the last detail query of each type. An
                        // unknown SKU falls through to the failure log and the loop moves on.
                        final String skuType = getSkuType(sku);
                        if (skuType != null) {
                            if (curOrderBean != null) curOrderBean.setThirdOrderNum(purchase.getOrderId());
                            FirebaseLog.getInstance().trackIAPSystemPayStatus(1, curOrderBean.getPlacementId(), curOrderBean, "success");
                            if (skuType.equals(BillingClient.SkuType.INAPP)) {
                                SDKLog.log(TAG, "onPurchasesUpdated inapp success");
                                googlePayResultListener.payResult(2,
                                        new GooglePayResultInfo(curOrderBean.getPlacementId(),
                                                GoogleSkuType.SKUTYPE_INAPP, curOrderBean.getOrderNum(),
                                                purchase.getOriginalJson(), "", purchase.getOrderId(),
                                                purchase.getPurchaseToken(), purchase.getDeveloperPayload(),
                                                purchase.getSignature(), curOrderBean));
                            } else if (skuType.equals(BillingClient.SkuType.SUBS)) {
                                SDKLog.log(TAG, "onPurchasesUpdated subs success");
                                // Saves the subscription's purchase token under its SKU through
                                // SPUtils.
                                SPUtils.getInstance().put(purchase.getSkus().get(0), purchase.getPurchaseToken());
                                String orderId = purchase.getOrderId();
                                // For an order id containing "..", the part before it is passed
                                // on: "abc..1" gives "abc". Without "..", an empty string is
                                // passed.
                                String[] splitOrder = orderId.split("\\.\\.");
                                googlePayResultListener.payResult(2,
                                        new GooglePayResultInfo(curOrderBean.getPlacementId(),
                                                GoogleSkuType.SKUTYPE_SUBS, curOrderBean.getOrderNum(),
                                                purchase.getOriginalJson(),
                                                orderId.contains("..")?splitOrder[0] : "", orderId, purchase.getPurchaseToken(),
                                                purchase.getSignature(), curOrderBean));
                            }
                            return;
                        }
                    }
                    FirebaseLog.getInstance().trackIAPSystemPayStatus(0, curOrderBean.getPlacementId(), curOrderBean, "-1 no sku or skuType");
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            SDKLog.log(TAG, "onPurchasesUpdated failed code:" + billingResult.getResponseCode());
            FirebaseLog.getInstance().trackIAPSystemPayStatus(0, purchasingOrderBean.getPlacementId(), purchasingOrderBean, "-15 user cancel");
            googlePayResultListener.payResult(-15, purchasingOrderBean);
        } else {
            SDKLog.log(TAG, "onPurchasesUpdated failed code:" + billingResult.getResponseCode());
            FirebaseLog.getInstance().trackIAPSystemPayStatus(0, purchasingOrderBean.getPlacementId(), purchasingOrderBean, billingResult.getResponseCode() + ":-2 buy failed");
            googlePayResultListener.payResult(-2, purchasingOrderBean);
        }
    }

    /**
     * Shared by both consumePurchase methods and consumeRetry. Once set, later disconnect results
     * do not report again, and the public consume does not start another retry.
     */
    private boolean isConsumed = false;

    /**
     * Consumes by token. Reconnects if needed, but then reports -6 instead of waiting. With
     * isCallback false, the result only sets isConsumed: nothing is reported, deleted or retried.
     * checkupInfo and its OrderBean must be non-null for the success path.
     */
    public void consumePurchase(final String userToken, final String developerPayload, final String purchaseToken, final CheckupInfo checkupInfo, final boolean isCallback) {

        SDKLog.log(TAG, "consumePurchase 111111 start");
        if (googlePayResultListener == null) return;
        if (isConnected(true)) {
            isConsumed = false;
            ConsumeParams.Builder builder = ConsumeParams.newBuilder();
            builder.setPurchaseToken(purchaseToken);
            mBillingClient.consumeAsync(builder.build(), new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String consumedToken) {
                    SDKLog.log(TAG, "consumePurchase 111111 result:" + billingResult.getResponseCode() + ",back:" + isCallback);
                    if (!isCallback) {
                        isConsumed = true;
                        return;
                    }
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        SDKLog.log(TAG, "consumePurchase 111111 result ok ok");
                        String placementId = checkupInfo.getOrderBean().getPlacementId();
                        String userId = checkupInfo.getOrderBean().getUserId();
                        // Deletes through LoseOrderMgr with a LoseOrder rebuilt from checkupInfo
                        // and userToken, not a stored instance, with status 0.
                        LoseOrderMgr.deleteOrder(new LoseOrder(placementId, userId, userToken, checkupInfo.getPurchaseData(),
                                checkupInfo.getVipType(), checkupInfo.getTransactionId(), checkupInfo.getServiceOrderNum(),
                                checkupInfo.getOrderBean().toJsonString(), 0));
                        isConsumed = true;
                        googlePayResultListener.payResult(5, checkupInfo);
                    } else {
                        SDKLog.log(TAG, "consumePurchase 111111 result fail");
                        if (isConsumed) return;
                        // Retries with the token returned by the callback, not the one passed in.
                        consumeRetry(userToken, developerPayload, consumedToken, checkupInfo, isCallback, billingResult);
                    }
                }
            });
        } else {
            SDKLog.log(TAG, "consumePurchase 111111 disconnect");
            if (!isCallback) {
                return;
            }
            googlePayResultListener.payResult(-6, null);
        }
    }

    private int consumeRetryTimes = 0;
    /**
     * Retries a failed consume up to three times, 3000 ms apart. The fourth failure maps the last
     * response code: DEVELOPER_ERROR gives -13, SERVICE_DISCONNECTED gives -6 only if nothing was
     * reported yet, and anything else gives -17.
     */
    private void consumeRetry(final String userToken, final String developerPayload,
                              final String purchaseToken, final CheckupInfo checkupInfo,
                              final boolean finalIsCallback, BillingResult billingResult) {
        if (retryHandler == null) retryHandler = new Handler();
        // The counter is reset only here, once the cap is reached.
        if (consumeRetryTimes >= 3) {
            consumeRetryTimes = 0;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                isConsumed = true;
                googlePayResultListener.payResult(-13, checkupInfo);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                if (!isConsumed) {
                    isConsumed = true;
                    googlePayResultListener.payResult(-6, checkupInfo);
                }
            } else {
                isConsumed = true;
                googlePayResultListener.payResult(-17, checkupInfo);
            }
            return;
        }
        consumeRetryTimes = consumeRetryTimes + 1;
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                consumePurchase(userToken, developerPayload, purchaseToken,
                        checkupInfo, finalIsCallback);
            }
        }, 3000);
    }

    /**
     * Fetches details for one SKU type. It caches them for setupGooglePay and records the SKU list
     * used by getSkuType. After any earlier success it returns without calling callBack. Results
     * are recorded only when callBack is non-null.
     */
    public void queryGoogleSkuDetail(final ArrayList<String> skuids, final String skuType, final NoxPayBaseCallBack callBack) {
        SDKLog.log(TAG, "queryGoogleSkuDetail start skuids:" + skuids);
        if (hasQueryDetailSuccess) {
            SDKLog.log(TAG, "queryGoogleSkuDetail end has query succeed");
            return;
        }
        // executeServiceRequest runs this only when the client is ready. Otherwise it starts a
        // reconnect and drops the request, so callBack is not called.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (!isConnected(true)) {
                    SDKLog.log(TAG, "queryGoogleSkuDetail disconnect");
                    FirebaseLog.getInstance().trackProductListFetchStatus(0, skuType, skuids.toString(), "not connect in googlepay");
                    if (callBack != null) {
                        callBack.queryResult(-6, null);
                    }
                    return;
                }
                // Replaces the SKU list for this type with the requested ids, not with the ids the
                // store returns. Any SKU requested here is later recognised by getSkuType.
                if (skuType.equals(BillingClient.SkuType.INAPP)) {
                    inAppSKUS.clear();
                    inAppSKUS.addAll(skuids);
                } else {
                    subsSKUS.clear();
                    subsSKUS.addAll(skuids);
                }
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(skuids).setType(skuType);
                mBillingClient.querySkuDetailsAsync(builder.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                SDKLog.log(TAG, "queryGoogleSkuDetail result:" + billingResult.getResponseCode() + ",list:" + ((skuDetailsList == null)?"":skuDetailsList.toString()));
                                if (callBack != null) {
                                    List<String> skuLists = new ArrayList<>();
                                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            skuLists.add(skuDetails.getSku());
                                        }
                                    }
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Marks success before caching, so any later detail query
                                        // for either type is skipped.
                                        hasQueryDetailSuccess = true;
                                        saveGoogleSkuDetails(skuDetailsList);
                                        FirebaseLog.getInstance().trackProductListFetchStatus(1, skuType, skuLists.toString(), "success");
                                        callBack.queryResult(1, skuDetailsList);
                                    } else {
                                        int failCode = billingResult.getResponseCode();
                                        String failMsg = billingResult.getDebugMessage();
                                        Log.e(PaySdk.NOXPAYLOG, "failCode===>" + failCode + failMsg);
                                        FirebaseLog.getInstance().trackProductListFetchStatus(0, skuType, skuLists.toString(), failCode+failMsg);
                                        callBack.queryResult(-1, null);
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * Caches each detail by SKU and pushes its name and price to ConfigManager. An empty or null
     * list changes nothing.
     */
    private void saveGoogleSkuDetails(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList == null || skuDetailsList.size() == 0) return;
        SDKLog.log(TAG, "saveGoogleSkuDetails");
        for (SkuDetails details : skuDetailsList) {
            googleSkuDetailsMap.put(details.getSku(), details);
            fillGoodsList(details);
        }
    }

    /**
     * The name field of the raw JSON replaces the title when it is non-empty. The price is in
     * micro-units, so 990000 means 0.99 in the currency code.
     */
    private void fillGoodsList(SkuDetails details) {
        String googleSku = details.getSku();
        String googleCurrency = details.getPriceCurrencyCode();
        long googlePrice = details.getPriceAmountMicros();
        String googleSkuName = details.getTitle();
        SDKLog.log(TAG, "fillGoodsList googleSku:" + googleSku + ",googleCurrency:" + googleCurrency + ",googlePrice:" + googlePrice + ",googleSkuName:" + googleSkuName);
        try {
            JSONObject object = new JSONObject(details.getOriginalJson());
            String optName = object.optString("name");
            if (!TextUtils.isEmpty(optName)) {
                googleSkuName = optName;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String googleFormattedPrice = details.getPrice();
        SDKLog.log(TAG, "fillGoodsList googleSkuName:" + googleSkuName + ",googleFormattedPrice:" + googleFormattedPrice);
        ConfigManager.getInstance().updatePlacementInfo(googleSkuName, googleSku, googlePrice, googleCurrency, googleFormattedPrice);
    }

    /**
     * Only details cached by a successful queryGoogleSkuDetail are found. Any other SKU gives
     * null, which setupGooglePay reports as -14.
     */
    private SkuDetails getGoogleSkuDetails(String googleSkuId) {

        if (googleSkuDetailsMap.containsKey(googleSkuId)) {
            return googleSkuDetailsMap.get(googleSkuId);
        }
        return null;
    }

    public void queryPurchaseInApp() {
        queryPurchase(BillingClient.SkuType.INAPP);
    }

    public void queryPurchaseSubs() {
        queryPurchase(BillingClient.SkuType.SUBS);
    }

    /**
     * Owned purchases collected by queryPurchase. Entries are removed as lost orders claim them,
     * and whatever is left goes to dealLeftPurchases.
     */
    private List<Purchase> loseInappPurchaseList = new ArrayList<>();
    private List<Purchase> loseSubsPurchaseList = new ArrayList<>();

    /**
     * 查询已拥有的购买，用于处理掉单
     *
     * @param skuType
     */
    public void queryPurchase(final String skuType) {
        // Returns silently when the client is not ready. Each OK answer is appended to its list
        // and sets its finish flag, and handleLoseOrder starts only after both types have answered
        // OK.
        SDKLog.log(TAG, "queryPurchase start type:" + skuType);
        if (mBillingClient == null || !mBillingClient.isReady()) {
            SDKLog.log(TAG, "queryPurchase is not ready");
            return;
        }
        mBillingClient.queryPurchasesAsync(skuType,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> list) {
                        SDKLog.log(TAG, "queryPurchase result:"+billingResult.getResponseCode()+",skuType:"+skuType+",list:"+list);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuType.equals(BillingClient.SkuType.INAPP)) {
                                SDKLog.log(TAG, "queryPurchase done inapp");
                                loseInappPurchaseList.addAll(list);
                                isQueryInappFinish = true;
                            } else if (skuType.equals(BillingClient.SkuType.SUBS)) {
                                SDKLog.log(TAG, "queryPurchase done subs");
                                loseSubsPurchaseList.addAll(list);
                                isQuerySubsFinish = true;
                            }
                            if (isQueryInappFinish && isQuerySubsFinish) {
                                SDKLog.log(TAG, "queryPurchase done handle lose order");
                                handleLoseOrder();
                            }
                        }
                    }
                });
    }

    /**
     * Consumes only in-app purchases in PURCHASED state. Because isLose is true and isEnd is
     * false, the consume callback only logs: nothing is deleted or reported.
     */
    public void handlePurchase(Purchase purchase, String skuType) {
        if (purchase == null)
            return;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (skuType.equals(BillingClient.SkuType.INAPP)) {
                    consumePurchase(purchase, null, null, true, false);
                }
        }
    }

    /**
     * Acknowledges a purchase by its token when the client is ready. The result is only logged.
     */
    private void acknowledgePurchase(Purchase purchase) {
        SDKLog.log(TAG, "acknowledgePurchase start");
        if (mBillingClient == null || !mBillingClient.isReady()) {
            SDKLog.log(TAG, "acknowledgePurchase is not ready");
            return;
        }
        AcknowledgePurchaseParams purchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                SDKLog.log(TAG, "acknowledgePurchase result:" + billingResult.getResponseCode());
            }
        };
        mBillingClient.acknowledgePurchase(purchaseParams, listener);
    }

    private boolean isQueryInappFinish = false;
    private boolean isQuerySubsFinish = false;
    /**
     * Consumes an owned purchase and clears isConsumed first. With isLose and isEnd, an OK result
     * deletes the record and reports 5, and any result then calls dealLeftPurchases. With isLose
     * and not isEnd, nothing follows. With isLose false, the result codes map as in consumeRetry's
     * final step, with no retries.
     */
    private void consumePurchase(Purchase purchase, final LoseOrder loseOrder, final CheckupInfo checkupInfo, final boolean isLose, final boolean isEnd) {

        SDKLog.log(TAG, "consumePurchase1 start");
        if (mBillingClient == null || !mBillingClient.isReady()) {
            SDKLog.log(TAG, "consumePurchase1 is not ready");
            return;
        }
        isConsumed = false;
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String consumedToken) {
                SDKLog.log(TAG, "consumePurchase1 result:" + billingResult.getResponseCode());
                if (isLose) {
                    if (isEnd) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (loseOrder != null) {
                                LoseOrderMgr.deleteOrder(loseOrder);
                            }
                            isConsumed = true;
                            googlePayResultListener.payResult(5, checkupInfo);
                        }
                        // Runs whatever the result code, so the remaining owned purchases are
                        // processed even when this last consume fails.
                        dealLeftPurchases();
                    }
                } else {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (loseOrder != null) {
                            LoseOrderMgr.deleteOrder(loseOrder);
                        }
                        isConsumed = true;
                        googlePayResultListener.payResult(5, checkupInfo);
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                        isConsumed = true;
                        googlePayResultListener.payResult(-13, checkupInfo);
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                        if (!isConsumed) {
                            isConsumed = true;
                            googlePayResultListener.payResult(-6, checkupInfo);
                        }
                    } else {
                        isConsumed = true;
                        googlePayResultListener.payResult(-17, checkupInfo);
                    }
                }

            }
        };
        mBillingClient.consumeAsync(builder.build(), listener);
    }

    /**
     * Starts a purchase from a single product id without an order. It looks up that one SKU, then
     * buys the first detail returned with an empty placement and a null OrderBean. Lookup failures
     * report -1, and a disconnected client reports -6.
     */
    public void subSkuQuery(final Activity activity, final String subId, final int skuType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (!isConnected(true)) {
                    if (googlePayResultListener != null) {
                        googlePayResultListener.payResult(-6, null);
                    }
                    return;
                }
                ArrayList<String> subIds = new ArrayList<>();
                subIds.add(subId);
                final SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                if (skuType == GoogleSkuType.SKUTYPE_SUBS) {
                    builder.setSkusList(subIds).setType(BillingClient.SkuType.SUBS);
                } else {
                    builder.setSkusList(subIds).setType(BillingClient.SkuType.INAPP);
                }
                mBillingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                            if (skuType == GoogleSkuType.SKUTYPE_SUBS) {
                                purchaseSubs(activity, "", null, list.get(0));
                            } else {
                                purchaseInApp(activity, "", null, list.get(0));
                            }
                        } else {
                            int failCode = billingResult.getResponseCode();
                            String failMsg = billingResult.getDebugMessage();
                            Log.e(PaySdk.NOXPAYLOG, "failCode===>" + failCode + "failMsg===>" + failMsg);
                            if (googlePayResultListener != null) {
                                googlePayResultListener.payResult(-1, null);
                            }
                        }
                    }
                });
            }
        });
    }

    public void purchaseInApp(Activity activity, String placementId, OrderBean orderBean, SkuDetails skuDetails) {
        purchase(activity, placementId, orderBean, skuDetails);
    }

    /**
     * Checks that the device supports subscriptions before launching the flow; otherwise it
     * reports -5. The client must exist, because isFeatureSupported is called on it directly.
     */
    public void purchaseSubs(Activity activity, String placementId, OrderBean orderBean, SkuDetails skuDetails) {
        BillingResult isSubSupport = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (isSubSupport.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchase(activity, placementId, orderBean, skuDetails);
        } else {
            FirebaseLog.getInstance().trackIAPSystemPayStatus(0, placementId, orderBean, "-5 device not support");
            if (googlePayResultListener != null) {
                googlePayResultListener.payResult(-5, orderBean);
            }
        }
    }

    /**
     * Starts the billing flow only when the client is ready. The outcome is reported later through
     * onPurchasesUpdated, not returned here. When the client is not ready, a reconnect is started
     * and -6 is reported.
     */
    private void purchase(Activity activity, String placementId, OrderBean orderBean, SkuDetails skuDetails) {
        SDKLog.log(TAG, "purchase start");
        if (isConnected(true)) {
            BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
            billingFlowParamsBuilder.setSkuDetails(skuDetails);
            // With a saved old token, the flow replaces that subscription at once and charges the
            // prorated price.
            if (!TextUtils.isEmpty(purchaseToken)) {
                billingFlowParamsBuilder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldSkuPurchaseToken(purchaseToken)
                        .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE)
                        .build());
            }
            BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
            SDKLog.log(TAG, "purchase real start");
            mBillingClient.launchBillingFlow(activity, billingFlowParams);
        } else {
            SDKLog.log(TAG, "purchase failed disconnect");
            FirebaseLog.getInstance().trackIAPSystemPayStatus(0, placementId, orderBean, "-6 connect fail");
            if (googlePayResultListener != null) {
                googlePayResultListener.payResult(-6, orderBean);
            }
        }
    }

    /**
     * Saves the order first, because onPurchasesUpdated reads purchasingOrderBean when the flow
     * returns. The product must already be in googleSkuDetailsMap. The method does not fetch
     * details itself.
     */
    public void setupGooglePay(Activity activity, String placementId, OrderBean orderBean, String purchaseToken, int skuType) {
        this.purchasingOrderBean = orderBean;
        if (skuType == GoogleSkuType.SKUTYPE_SUBS) {
            this.purchaseToken = purchaseToken;
        }
        FirebaseLog.getInstance().trackIAPSystemPayStatus(-1, placementId, orderBean, "");
        SkuDetails skuDetails = getGoogleSkuDetails(orderBean.getProductId());
        if (skuDetails != null) {
            if (skuType == GoogleSkuType.SKUTYPE_SUBS) {
                SDKLog.log(TAG, "setupGooglePay subs");
                purchaseSubs(activity, placementId, orderBean, skuDetails);
            } else {
                SDKLog.log(TAG, "setupGooglePay inapp");
                purchaseInApp(activity, placementId, orderBean, skuDetails);
            }
        } else {
            FirebaseLog.getInstance().trackIAPSystemPayStatus(0, placementId, orderBean, "-14 no product found");
            googlePayResultListener.payResult(-14, orderBean);
        }
    }

    /**
     * Runs the request synchronously only when already connected. Otherwise it starts a reconnect
     * and drops the request.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (isConnected(true)) {
            runnable.run();
        }
    }

    /**
     * In-app is checked first, so a SKU in both lists counts as in-app.
     */
    private String getSkuType(String sku) {
        if (inAppSKUS.contains(sku)) {
            return BillingClient.SkuType.INAPP;
        }
        if (subsSKUS.contains(sku)) {
            return BillingClient.SkuType.SUBS;
        }
        return null;
    }

    /**
     * Never waits for a connection: with initConnection true, a non-ready client starts a
     * reconnect and this still returns false.
     */
    public boolean isConnected(boolean initConnection) {
        if (mBillingClient != null && mBillingClient.isReady()) {
            return true;
        }
        if (initConnection) {
            initBillingClient(mContext);
        }
        return false;
    }

    /**
     * Clears the client so that the next isConnected(true) or initGooglePay builds a new one.
     */
    public void endConnection() {
        if (mBillingClient != null && isConnected(false)) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * After this, onPurchasesUpdated and the public consumePurchase return early, and the other
     * listener calls are skipped or guarded.
     */
    public void releaseGooglePay() {
        if (googlePayResultListener != null) {
            googlePayResultListener = null;
        }
    }
}
