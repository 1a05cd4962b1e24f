/*
 * Drives one in-app payment channel. It picks the IPay for the configured channel and connects it
 * with retries. Once connected, it loads product details into the config and checks past purchases
 * against local LoseOrder records. Each payment or leftover purchase then goes through a server
 * check-up and, if that passes, a consume on the channel, and results reach the caller as integer
 * codes with an OrderBean through the NoxPayBaseCallBack given to init. Every retry is posted 3
 * seconds later on retryHandler, with its counter kept in fields here. The public init must run
 * before startPay, because startPay and the result paths use pay and noxPayBaseCallBack.
 */
package com.telnono.noxpayplus.iaplib.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telnono.noxpayplus.iaplib.PayChannel;
import com.telnono.noxpayplus.iaplib.PaySdk;
import com.telnono.noxpayplus.iaplib.channel.IPay;
import com.telnono.noxpayplus.iaplib.channel.OnConsumeListener;
import com.telnono.noxpayplus.iaplib.channel.OnGoodsQueryListener;
import com.telnono.noxpayplus.iaplib.channel.OnPurchaseQueryListener;
import com.telnono.noxpayplus.iaplib.channel.PayChannelInitStateListener;
import com.telnono.noxpayplus.iaplib.channel.PayChannelManager;
import com.telnono.noxpayplus.iaplib.channel.PayChannelState;
import com.telnono.noxpayplus.iaplib.channel.ThirdProduct;
import com.telnono.noxpayplus.iaplib.channel.ThirdPurchase;
import com.telnono.noxpayplus.iaplib.config.ConfigManager;
import com.telnono.noxpayplus.iaplib.config.ProductIdsBucket;
import com.telnono.noxpayplus.iaplib.config.entity.PlacementEntity;
import com.telnono.noxpayplus.iaplib.config.entity.ProductBean;
import com.telnono.noxpayplus.iaplib.network.BaseCallBack;
import com.telnono.noxpayplus.iaplib.order.entity.OrderBean;
import com.telnono.noxpayplus.iaplib.order.entity.OrderCheckUpInfo;
import com.telnono.noxpayplus.iaplib.order.entity.OrderCheckWrapper;
import com.telnono.noxpayplus.iaplib.sdk.NoxPayBaseCallBack;
import com.telnono.noxpayplus.iaplib.sdk.PayParams;
import com.telnono.noxpayplus.iaplib.sdk.RequestManager;
import com.telnono.noxpayplus.iaplib.sdk.entity.ThirdOrderInfo;
import com.telnono.noxpayplus.iaplib.sdk.entity.ThirdOrderInfoWrapper;
import com.telnono.noxpayplus.iaplib.sdk.listener.OnOrderCreateListener;
import com.telnono.noxpayplus.iaplib.sdk.sql.dao.LoseOrder;
import com.telnono.noxpayplus.iaplib.sdk.sql.manager.LoseOrderMgr;
import com.telnono.noxpayplus.iaplib.system.SystemContext;
import com.telnono.noxpayplus.iaplib.utils.FirebaseLog;
import com.telnono.noxpayplus.iaplib.utils.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PayManager {
    private OrderBean payingOrderBean;
    private IPay pay;
    /**
     * Created lazily by getInstance; all of the state below belongs to this one object.
     */
    private static PayManager instance;
    /**
     * queryPurchases retries while purchaseQueryTimes is below this value, so there are at most
     * four queries before it gives up.
     */
    private static final int MAX_PURCHASE_QUERY_TIMES = 3;

    private NoxPayBaseCallBack noxPayBaseCallBack;
    /**
     * Once this holds INIT_SUCCESS, the init listener ignores every later status.
     */
    private PayChannelState payChannelState;
    private static final String TAG = "[PayManager] ";
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * every delayed retry runs on that thread, and that thread must have a Looper.
     */
    private Handler retryHandler = new Handler();
    /**
     * Counts failed connection statuses. It is reset only on success, so after three failures a
     * later init call makes one attempt with no retries.
     */
    private int connectRetryTime = 0;
    private static final int RETRY_TIME_MAX = 3;

    private boolean hasQueryGoodsSuccess = false;
    /**
     * Retries continue while this is at most RETRY_TIME_MAX, so up to four retries follow the
     * first product query.
     */
    private int goodsQueryRetryTime = 0;

    /**
     * Lets fillGoods apply only the first non-empty product list.
     */
    private boolean hasFillGoods = false;

    private int purchaseQueryTimes = 0;

    private boolean isPaying = true;
    /**
     * Set by queryLocalOrders and never cleared here, so local records are reconciled at most once
     * per instance.
     */
    private boolean isHandleLoseOrder = false;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }


    /**
     * Looks up the IPay for the configured channel and reports 20001 "this method is not
     * supported" to the given callback if there is none. Otherwise it stores the callback, routes
     * every channel result to dealPayResult and starts connecting.
     */
    public void init(Context context, NoxPayBaseCallBack noxPayBaseCallBack) {
        PayChannel payChannel = PaySdk.getInstance().getPayOptions().getPayChannel();

        if (pay == null) {
            // The channel is resolved only on the first call; later calls reuse the same IPay.
            pay = PayChannelManager.getInstance().getPay(payChannel);
        }

        if (pay == null) {
            // The callback is not stored on this path, so the field keeps any earlier value.
            noxPayBaseCallBack.queryResult(20001,
                    "this method is not supported", null);
            return;
        }
        this.noxPayBaseCallBack = noxPayBaseCallBack;
        pay.registerPayResultListener(new ThirdPayResultListener() {
            @Override
            public void onPayResult(int payCode, String message, ThirdPurchase thirdPurchase) {
                SDKLog.log(TAG, "onPayResult code:" + payCode + ",thirdPurchase:" + (thirdPurchase == null ? "null" : thirdPurchase.toString()));
                dealPayResult(payCode, message, thirdPurchase);
            }
        });
        init(context);
    }

    /**
     * Connects the channel. The first INIT_SUCCESS resets the retry count and starts the product
     * and purchase queries together. Any other status that arrives before success reruns this
     * method after 3 seconds. Example: failures at counts 0, 1 and 2 each schedule a retry, and a
     * fourth failure sees 3 and stops.
     */
    private void init(final Context context) {
        pay.init(context, new PayChannelInitStateListener() {
            @Override
            public void onStatusChanged(PayChannelState status) {
                // Because of this guard, callbacks from earlier attempts that arrive after success
                // do nothing, so each query starts only once.
                if (payChannelState != PayChannelState.INIT_SUCCESS) {
                    payChannelState = status;
                    if (status == PayChannelState.INIT_SUCCESS) {
                        connectRetryTime = 0;
                        queryGoodsDetails();
                        queryPurchases();

                    } else {
                        if (connectRetryTime >= RETRY_TIME_MAX) {
                            return;
                        }
                        connectRetryTime++;
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                init(context);
                            }
                        }, 3000);
                    }
                }
            }
        });
    }


    /**
     * Works out the OrderBean for a channel result and then dispatches on payCode. Without a
     * ThirdPurchase, the bean is the order from the last startPay. With a ThirdPurchase, the local
     * record is found by the purchase's order number and the bean is rebuilt from its stored JSON;
     * if no record matches, the bean stays null and is passed on as null.
     */
    private void dealPayResult(int payCode, String message, ThirdPurchase thirdPurchase) {
        OrderBean orderBean = null;
        if (thirdPurchase == null) {
            orderBean = payingOrderBean;
        } else {
            LoseOrder outOrder =
                    LoseOrderMgr.queryOrderByOrderId(thirdPurchase.getOrderNum());
            if (outOrder != null) {
                orderBean = OrderBean.parseOrderBean(outOrder.getOrderData());
                // Writes the third order number into the bean and saves the purchase data and the
                // refreshed JSON back into the same record.
                orderBean.setThirdOrderNum(thirdPurchase.getThirdOrderNum());
                outOrder.setPurchaseData(thirdPurchase.getPurchaseData());

                outOrder.setOrderData(orderBean.toJsonString());
                LoseOrderMgr.updateOrder(outOrder);
            }
        }
        // Although default appears before some cases, Java still sends 10105, 20012, 20013, 20014
        // and 20015 to their own cases, and only unlisted codes reach default. Codes 10002, 10105,
        // 20014 and default leave payingOrderBean set.
        switch (payCode) {
            case 10002:
                // This branch reports payingOrderBean, not the bean resolved above.
                noxPayBaseCallBack.queryResult(10002, message, payingOrderBean);
                break;
            case 10005:
                // successOrderDeal reads the purchase's fields, so this code needs a non-null
                // ThirdPurchase.
                successOrderDeal(orderBean, thirdPurchase);
                payingOrderBean = null;
                break;
            case 20010:
                noxPayBaseCallBack.queryResult(20010, message, orderBean);
                payingOrderBean = null;
                break;
            default:
                noxPayBaseCallBack.queryResult(payCode, message, orderBean);
                break;
            case 10105:
                // dealConsumeSuccess also reads the purchase, so a non-null ThirdPurchase is
                // needed here too.
                dealConsumeSuccess(orderBean, thirdPurchase);
                break;
            case 20012:
                LoseOrderMgr.deleteOrder(orderBean);
                noxPayBaseCallBack.queryResult(payCode,message,
                        orderBean);
                payingOrderBean = null;
                break;
            case 20013:
                pendingOrderDeal(payCode, message, orderBean);
                payingOrderBean = null;
                break;
            case 20014:
                LoseOrderMgr.deleteOrder(orderBean);
                noxPayBaseCallBack.queryResult(20014,
                        message,
                        orderBean);
                break;
            case 20015:
                LoseOrderMgr.deleteOrder(orderBean);
                noxPayBaseCallBack.queryResult(20015,
                        message,
                        orderBean);
                payingOrderBean = null;
                break;
        }

    }

    /**
     * Handles a consume reported through the result listener. For INAPP, the local record is
     * deleted through a LoseOrder built from the purchase fields. For other types, the record's
     * status is set to 0 by order number. Then 10005 is reported. Unlike consumeOrder, this path
     * never reports 10006.
     */
    private void dealConsumeSuccess(OrderBean orderBean, ThirdPurchase thirdPurchase) {
        if ("INAPP".equals(thirdPurchase.getPayType())) {
            String placementId = thirdPurchase.getPlacementId();
            String userId = thirdPurchase.getUserId();
            LoseOrder loseOrder =
                    new LoseOrder(placementId, userId, thirdPurchase.getPurchaseData(), thirdPurchase.getThirdOrderNum(), thirdPurchase.getOrderNum(), orderBean == null ? "" : orderBean.toJsonString(), 0);
            LoseOrderMgr.deleteOrder(loseOrder);
        } else {
            LoseOrderMgr.updateOrderStatus(thirdPurchase.getOrderNum(), 0);
        }
        noxPayBaseCallBack.queryResult(10005, "deal consume success", orderBean);
    }


    /**
     * Sets the local record to status 1 and stores the third order number as its transaction id,
     * which queryLocalOrders later matches against the channel's purchases. orderBean must not be
     * null.
     */
    private void pendingOrderDeal(int code, String message, OrderBean orderBean) {
        String orderNum = orderBean.getOrderNum();
        //更新数据待定
        LoseOrderMgr.updateOrderStatus(orderNum, 1);
        LoseOrderMgr.setTransactionId(orderNum, orderBean.getThirdOrderNum());
        noxPayBaseCallBack.queryResult(code, message, orderBean);
    }

    /**
     * Handles a completed payment. If a startPay order is in flight, it first reports 10109 "pay
     * verify start". A missing bean is rebuilt from the purchase fields. The order is then saved
     * with status 4 and its purchase data, and a check-up starts. SUBS and other types take the
     * same steps and differ only in the log line.
     */
    private void successOrderDeal(OrderBean orderBean, ThirdPurchase thirdPurchase) {
        if(payingOrderBean!=null) {
            // This report uses the bean as resolved by dealPayResult, before the rebuild below, so
            // it can carry null.
            noxPayBaseCallBack.queryResult(10109, "pay verify start", orderBean);
        }

        if (orderBean == null) {
            orderBean = new OrderBean();
            orderBean.setPlacementId(thirdPurchase.getPlacementId());
            orderBean.setThirdOrderNum(thirdPurchase.getThirdOrderNum());
            orderBean.setOrderNum(thirdPurchase.getOrderNum());
            orderBean.setUserId(thirdPurchase.getUserId());
        }
        String placementId = orderBean.getPlacementId();
        String userId = orderBean.getUserId();
        String purchaseData = thirdPurchase.getPurchaseData();
        if (thirdPurchase.getPayType().equals("SUBS")) {
            SDKLog.log(TAG, "payResult subs ready to checkup order:" + (orderBean == null ? "" : orderBean.toString()));
            LoseOrder
                    loseOrder =
                    new LoseOrder(placementId, userId, purchaseData, thirdPurchase.getThirdOrderNum(), thirdPurchase.getOrderNum(), (orderBean != null ? orderBean.toJsonString() : ""), 4);
            LoseOrderMgr.updateOrder(loseOrder);
            // isLoseOrder false means check-up failures and the consume result are reported to the
            // caller.
            checkUpOrder(thirdPurchase, orderBean, false);
        } else {
            SDKLog.log(TAG, "payResult inapp ready to consume order:" + thirdPurchase.getThirdOrderNum());
            LoseOrder
                    loseOrder =
                    new LoseOrder(placementId, userId, purchaseData, thirdPurchase.getThirdOrderNum(), thirdPurchase.getOrderNum(), (orderBean != null ? orderBean.toJsonString() : ""), 4);
            LoseOrderMgr.updateOrder(loseOrder);
            checkUpOrder(thirdPurchase, orderBean, false);
        }

    }

    /**
     * Requests details for every product id in the config. Nothing happens if the config returns
     * no bucket. An empty or null answer before any success is retried after 3 seconds. Once a
     * success has been seen, later empty answers pass through to fillGoods, which ignores them.
     */
    public void queryGoodsDetails() {

        ProductIdsBucket allProducts = ConfigManager.getInstance().getAllIncludedProductsIds();
        if (allProducts == null) {
            return;
        }
        pay.queryGoodsDetails(allProducts, new OnGoodsQueryListener() {
            @Override
            public void onQueryFinish(ArrayList<ThirdProduct> googleProductList) {
                // Example: empty answers at counts 0 to 3 each schedule a retry and raise the
                // count, and a fifth empty answer at count 4 just returns.
                if (!hasQueryGoodsSuccess && (googleProductList == null || googleProductList.size() == 0)) {
                    if (goodsQueryRetryTime <= RETRY_TIME_MAX) {
                        goodsQueryRetryTime++;
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryGoodsDetails();
                            }
                        }, 3000);
                    }
                    return;
                }
                goodsQueryRetryTime = 0;
                hasQueryGoodsSuccess = true;
                fillGoods(googleProductList);

            }
        });
    }

    /**
     * Copies each product's name, id, price, currency, formatted price and micros into the config
     * through updatePlacementInfo. Only the first non-empty list gets through.
     */
    private void fillGoods(ArrayList<ThirdProduct> googleProductList) {
        if (googleProductList != null && googleProductList.size() != 0
                && !hasFillGoods) {
            hasFillGoods = true;
            List<ThirdProduct> goodsList = new ArrayList<>(googleProductList);
            int index = 0;
            while (index < goodsList.size()) {
                ThirdProduct thirdProduct = goodsList.get(index);
                String productName = thirdProduct.getName();
                String productId = thirdProduct.getId();
                String productPrice = thirdProduct.getPrice();
                String productCurrencyType = thirdProduct.getCurrency();
                String formatPrice = thirdProduct.getFormattedPrice();
                long productPriceAmountMicros = thirdProduct.getProductPriceAmountMicros();
                ConfigManager.getInstance().updatePlacementInfo(productName, productId, productPrice, productCurrencyType, formatPrice,productPriceAmountMicros);

                index++;
            }
        }
    }

    /**********
     * 查询最近发生的交易，查询正常返回后，开始处理本地的丢单问题
     **********/
    private void queryPurchases() {
        // Only code 1 counts as success; it resets the counter and hands the list to
        // queryLocalOrders. Any other code retries after 3 seconds.
        pay.queryPurchase(new OnPurchaseQueryListener() {
            @Override
            public void onQueryFinish(int code, List<ThirdPurchase> thirdPlatformPurchaseList) {
                if (code != 1) {
                    // Failures at counts 0, 1 and 2 each schedule a retry. The fourth failure sees
                    // 3, resets the counter to 0 and stops until queryPurchases is called again.
                    if (purchaseQueryTimes < MAX_PURCHASE_QUERY_TIMES) {
                        purchaseQueryTimes++;
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryPurchases();
                            }
                        }, 3000);
                    } else {
                        purchaseQueryTimes = 0;
                    }
                    return;
                }
                purchaseQueryTimes = 0;
                queryLocalOrders(thirdPlatformPurchaseList);
            }
        });
    }


    /**************
     * 遍历本地丢单数据并与当前购买记录对比后校验，本地没有的购买记录也发起校验
     ****************/
    private void queryLocalOrders(List<ThirdPurchase> tempThirdPurchaseList) {
        // Runs once per instance. Local records with status 2 or 3 are deleted. Other records are
        // checked up again as lose orders if their transaction id matches a purchase, and deleted
        // otherwise. Purchases with no local record are then checked up with a bean built from the
        // purchase. The purchase list must not be null.
        SDKLog.log(TAG, "queryLocalOrders start");
        if (isHandleLoseOrder) {
            return;
        }
        isHandleLoseOrder = true;
        List<LoseOrder> allOrder = LoseOrderMgr.queryAllData();
        List<String> localCheckUpIds = new ArrayList<>();
        //本地历史订单
        SDKLog.log(TAG, "queryLocalOrders allLoseOrders:" + allOrder);
        if (allOrder != null && allOrder.size() > 0) {
            for (int i = 0; i < allOrder.size(); i++) {
                LoseOrder loseOrder = allOrder.get(i);
                SDKLog.log(TAG, "queryLocalOrders loseOrder:" + loseOrder.toString());
                int stateCode = loseOrder.getOrderStatus();
                // Every local transaction id is collected here, including empty ones and ones
                // deleted below, so a purchase matching any of them is not treated as new.
                localCheckUpIds.add(loseOrder.getTransactionId());
                ThirdPurchase tempThirdPurchase = null;
                for (ThirdPurchase thirdPurchase : tempThirdPurchaseList) {
                    if (thirdPurchase.getThirdOrderNum().equals(loseOrder.getTransactionId())) {
                        tempThirdPurchase = thirdPurchase;
                        break;
                    }
                }
                // Status 3 is what cacheOrder stores for a new order, so a record still at that
                // status is deleted whether or not a purchase matches it.
                if (2 == stateCode || 3 == stateCode) {
                    LoseOrderMgr.deleteOrder(loseOrder);
                } else {
                    SDKLog.log(TAG, "queryLocalOrders ready to checkuporder ordernum:" + loseOrder.getTransactionId());
                    if (tempThirdPurchase != null) {
                        //本地的订单在当前谷歌记录中也有，验证
                        if (!TextUtils.isEmpty(loseOrder.getTransactionId())) {
                            SDKLog.log(TAG, "queryLocalOrders ready to checkuporder start");
                            // The bean comes from the record's stored JSON, so a re-check keeps
                            // the original order's fields.
                            OrderBean tempOrderBean = OrderBean.parseOrderBean(loseOrder.getOrderData());
                            checkUpOrder(tempThirdPurchase, tempOrderBean, true);
                        } else {
                            SDKLog.log(TAG, "queryLocalOrders delete third order id null");
                            LoseOrderMgr.deleteOrder(loseOrder);
                        }


                    } else {
                        SDKLog.log(TAG, "queryLocalOrders delete third purchase null");
                        //本地的丢单在当前谷歌的购买记录中没有，直接删除
                        LoseOrderMgr.deleteOrder(loseOrder);
                    }

                }

            }
        }


        List<String> mayLoseOrderNumList = new ArrayList<>();
        List<ThirdPurchase> tempThirdPurchaseOrderList = new ArrayList<>();
        //所有的购买记录
        for (ThirdPurchase thirdPurchase : tempThirdPurchaseList) {
            String thirdOrderNum = thirdPurchase.getThirdOrderNum();
            // Example: local ids A and B with purchases A and C mark only C as new.
            if (!localCheckUpIds.contains(thirdOrderNum)) {
                //为本地没有
                mayLoseOrderNumList.add(thirdOrderNum);
                tempThirdPurchaseOrderList.add(thirdPurchase);
            }
        }

        for (ThirdPurchase thirdPurchase : tempThirdPurchaseOrderList) {
            // Purchases without a third order number are skipped, because they cannot be matched
            // or checked up.
            if (thirdPurchase == null || TextUtils.isEmpty(thirdPurchase.getThirdOrderNum())) {
                continue;
            }
            // The bean has no order number here, so onCheckUpOrderSuccess later fills one in from
            // the server reply or from the purchase.
            OrderBean orderBean = new OrderBean();
            orderBean.setThirdOrderNum(thirdPurchase.getThirdOrderNum());
            orderBean.setPlacementId(thirdPurchase.getPlacementId());
            orderBean.setUserId(thirdPurchase.getUserId());
            checkUpOrder(thirdPurchase, orderBean, true);
        }


    }


    private void mayGetLoseOrderInfo(List<String> mayLoseOrderNumList,
                                     final List<ThirdPurchase> tempThirdPurchaseList) {
        SDKLog.log(TAG, "mayGetLoseOrderInfo start");
        RequestManager.getInstance().getMayLoseOrderInfo(mayLoseOrderNumList, new BaseCallBack<ThirdOrderInfoWrapper>() {
            @Override
            public void onSuccess(ThirdOrderInfoWrapper body) {
                SDKLog.log(TAG, "mayGetLoseOrderInfo onSuccess:" + body.toString());
                List<ThirdOrderInfo> thirdOrderInfos = body.getList();
                for (ThirdOrderInfo thirdOrderInfo : thirdOrderInfos) {
                    String placementNum = thirdOrderInfo.getTelnonoProductId();

                    if (!TextUtils.isEmpty(placementNum)) {
                        //通过谷歌的交易id找到对应的purchase信息
                        OrderBean loseOrderBean = new OrderBean();
                        ThirdPurchase curThirdPurchase = null;
                        for (ThirdPurchase thirdPurchase : tempThirdPurchaseList) {
                            if (thirdPurchase.getThirdOrderNum().equals(thirdOrderInfo.getOriginTransactionId())) {
                                curThirdPurchase = thirdPurchase;
                                loseOrderBean.setPlacementId(thirdPurchase.getPlacementId());
                                loseOrderBean.setUserId(thirdPurchase.getUserId());
                                break;
                            }
                        }
                        loseOrderBean.setOrderNum(thirdOrderInfo.getOrderNum());
                        loseOrderBean.setThirdOrderNum(thirdOrderInfo.getOriginTransactionId());
                        loseOrderBean.setEndTime(thirdOrderInfo.getEndTime());
                        ProductBean productBean = ConfigManager.getInstance().getProduct(loseOrderBean.getPlacementId());
                        loseOrderBean.setPlacementType(ConfigManager.getInstance().getPlacementInfo(loseOrderBean.getPlacementId()).getPlacementShowType());
                        loseOrderBean.setProductId(thirdOrderInfo.getTelnonoProductId());
                        loseOrderBean.setProductName(thirdOrderInfo.getTelnonoProductName());
                        loseOrderBean.setCurrency(productBean.getProductCurrency());
                        loseOrderBean.setProductType(productBean.getCommodityType());
                        loseOrderBean.setPrice(productBean.getCommodityPrice());
                        LoseOrderMgr.insertOrder(new LoseOrder(loseOrderBean.getPlacementId(), loseOrderBean.getUserId(),
                                curThirdPurchase == null ? "" : curThirdPurchase.getPurchaseData(), loseOrderBean.getThirdOrderNum(),
                                loseOrderBean.getOrderNum(), loseOrderBean.toJsonString(),
                                -1));
                        checkUpOrder(curThirdPurchase, loseOrderBean, true);
                    }

                }

            }

            @Override
            public void onFail(int code, String message) {
                super.onFail(code, message);
                SDKLog.log(TAG, "mayGetLoseOrderInfo onFail code:" + code + ",message:" + message);
                pay.dealLeftPurchase(tempThirdPurchaseList);
            }
        });
    }

    private boolean isAvailable() {
        return payChannelState == PayChannelState.INIT_SUCCESS;
    }


    /**
     * Builds a provisional OrderBean from the placement and product for logging and failure
     * reports, then asks the server to create the order. On success the created order becomes
     * payingOrderBean, is cached locally, and is handed to the channel, whose result comes back
     * through dealPayResult.
     */
    public void startPay(final Activity activity, final String placementId, final PayParams payParams, PlacementEntity placementEntity, final ProductBean productBean) {
        final OrderBean tempOrderBean = new OrderBean();
        tempOrderBean.setPlacementId(placementId);
        tempOrderBean.setUserId(SystemContext.getUserId());
        tempOrderBean.setProductId(productBean.getCommodityKey());
        tempOrderBean.setPrice(productBean.getCommodityPrice());
        tempOrderBean.setCurrency(productBean.getCurrencyType());
        tempOrderBean.setPlacementType(placementEntity.getPlacementShowType());
        tempOrderBean.setDeveloperExtra(placementEntity.getLocalDeveloperExtra());
        FirebaseLog.getInstance().trackCreateOrderStatus(-1, placementId, tempOrderBean, "start");
        PayChannel payChannel = PaySdk.getInstance().getPayOptions().getPayChannel();
        RequestManager.getInstance().createOrder(placementId, payChannel, payParams, placementEntity, productBean, new OnOrderCreateListener() {
            @Override
            public void onSuccess(OrderBean orderBean) {
                // This is assigned before the null check, so a null result also clears any earlier
                // in-flight order.
                payingOrderBean = orderBean;
                SDKLog.log(TAG, "startPay createOrder success orderNum:" + (orderBean == null ? "null" : orderBean.getOrderNum()));
                FirebaseLog.getInstance().trackCreateOrderStatus(1, placementId, orderBean, "success");
                if(orderBean==null){
                    noxPayBaseCallBack.queryResult(20001, "create order callbacked,but orderBean is null",tempOrderBean);
                    return;
                }
                // The record is stored before the channel starts, so dealPayResult can find it by
                // order number when the result arrives.
                cacheOrder(payParams, orderBean);
                pay.startPay(activity, placementId, payParams, orderBean);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                SDKLog.log(TAG, "startPay createOrder failed code:" + errorCode + ",message:" + message);
                // A failure is reported with the server's code and message and the provisional
                // bean, and only when init has stored a callback.
                FirebaseLog.getInstance().trackCreateOrderStatus(0, placementId, tempOrderBean, errorCode + message);
                //生成订单失败
                if(noxPayBaseCallBack!=null) {
                    noxPayBaseCallBack.queryResult(errorCode, message, tempOrderBean);
                }
            }
        });
    }

    /**
     * Saves the new order with empty purchase data, an empty transaction id and status 3.
     */
    private void cacheOrder(PayParams payParams, OrderBean orderBean) {
        LoseOrderMgr.insertOrder(new LoseOrder(orderBean.getPlacementId(), SystemContext.getUserId(), "", "", orderBean.getOrderNum(),
                orderBean.toJsonString(), 3));
    }

    /**
     * Check-up attempt counts, keyed by placement id rather than by order.
     */
    private  Map<String, Integer> checkUpRetryTimeMap = new HashMap<>();
    /**
     * Consume attempt counts, keyed by the bean's placement id.
     */
    private  Map<String, Integer> consumeRetryTimeMap = new HashMap<>();
    /**
     * Caps both check-up and consume retries.
     */
    private static final int CHECK_UP_MAX_RETRY_TIMES = 3;
    /**
     * If neither check-up callback arrives within this many milliseconds, the timeout in
     * addOverTimeListener schedules a retry.
     */
    private static final long MAX_REQUEST_TIME = 7 * 1000;

    /**
     * Starts a check-up at attempt 0. The placement's stored count is not reset, so a retry
     * continues from whatever count the placement already holds.
     */
    public void checkUpOrder(final ThirdPurchase thirdPurchase, final OrderBean orderBean, final boolean isLoseOrder) {
        checkUpOrderReal(thirdPurchase, orderBean, isLoseOrder, 0);
    }


    /**
     * Sends the order and purchase to the server for verification, arming a timeout first. On
     * success, onCheckUpOrderSuccess decides what happens next. On failure, each server code is
     * retried through checkUpRetry while retryTimes is below 3, or finished: some codes delete the
     * local record, the placement count is reset, and only non-lose orders are reported.
     * thirdPurchase must not be null.
     */
    public void checkUpOrderReal(final ThirdPurchase thirdPurchase, final OrderBean orderBean, final boolean isLoseOrder, final int retryTimes) {
        SDKLog.log(TAG, "checkUpGoogle start");
        // A null bean ends the check-up with no callback and no record change.
        if (orderBean == null) {
            //没有订单信息，不再处理
            SDKLog.log(TAG, "checkUpGoogle no order info");
            return;
        }
        final String placementId = thirdPurchase.getPlacementId();
        FirebaseLog.getInstance().trackCheckUpStatus(isLoseOrder ? "lose" : "pay", -1, placementId, orderBean, 0, "start");
        // The timer is armed before the request so that a reply that never arrives still leads to
        // a retry.
        addOverTimeListener(placementId, thirdPurchase, orderBean, isLoseOrder);
        RequestManager.getInstance().checkUpOrder(orderBean, thirdPurchase, new BaseCallBack<OrderCheckWrapper>() {
            @Override
            public void onSuccess(OrderCheckWrapper orderCheckUpWrapper) {
                SDKLog.log(TAG, "checkUpGoogle success :" + orderCheckUpWrapper.toString());
                // Removing the map entry turns the still-posted timer into a no-op when it fires.
                removeOverTimeListener(thirdPurchase.getOrderNum());
                onCheckUpOrderSuccess(orderCheckUpWrapper, orderBean, thirdPurchase, isLoseOrder, placementId, retryTimes);
            }

            @Override
            public void onFail(int code, String message) {
                super.onFail(code, message);
                removeOverTimeListener(thirdPurchase.getOrderNum());
                FirebaseLog.getInstance().trackCheckUpStatus(isLoseOrder ? "lose" : "pay", 0, placementId, orderBean, 0, code + message);
                // Example: code 10001 at retryTimes 1 schedules a retry and returns. The same code
                // at retryTimes 3 breaks out and is reported as 10004 "checkUpGoogle
                // failed,frequent operations".
                switch (code) {
                    case 10001:
                        //10001 需要重试
                        message = "checkUpGoogle failed,frequent operations";
                        code = 10004;
                        if (retryTimes < CHECK_UP_MAX_RETRY_TIMES) {
                            checkUpRetry(placementId, thirdPurchase, orderBean, isLoseOrder);
                            return;
                        }
                        break;
                    case 10402:
                        message = "checkUpGoogle failed,token expiration";
                        code = 10004;
                        if (retryTimes < CHECK_UP_MAX_RETRY_TIMES) {
                            checkUpRetry(placementId, thirdPurchase, orderBean, isLoseOrder);
                            return;
                        }
                        break;
                    // This code is reported at once, with no retry and no change to the local
                    // record.
                    case 20004:
                        message = "checkUpGoogle failed,request parameter missing";
                        code = 10004;
                        break;
                    case 20001:
                        message = "checkUpGoogle failed,request parameter parsing exception";
                        code = 10004;
                        if (retryTimes < CHECK_UP_MAX_RETRY_TIMES) {
                            checkUpRetry(placementId, thirdPurchase, orderBean, isLoseOrder);
                            return;
                        }
                        break;
                    case 20005:
                        message = "checkUpGoogle failed,no product found in the service";
                        code = 10004;
                        break;
                    // Retried first; once retries are used up, the local record is deleted before
                    // the report.
                    case 20006:
                        //没有信息，需要重试，重试用尽后删除本地数据
                        message = "checkUpGoogle failed,no data info found in the service";
                        code = 10004;
                        if (retryTimes < CHECK_UP_MAX_RETRY_TIMES) {
                            checkUpRetry(placementId, thirdPurchase, orderBean, isLoseOrder);
                            return;
                        }
                        LoseOrderMgr.deleteOrder(orderBean);
                        break;
                    // The bean goes to the channel's pending map under its product id, and the
                    // local record is kept.
                    case 30007:
                        message = "checkUpGoogle failed,gp pending";
                        code = 10004;
                        if (orderBean != null) {
                            String productId = orderBean.getProductId();
                            pay.updatePendingMap(productId, orderBean);
                        }
                        break;
                    case 20002:
                        //产品信息错误，删除本地数据
                        message = "checkUpGoogle failed,product code error";
                        code = 10004;
                        LoseOrderMgr.deleteOrder(orderBean);
                        break;
                    case 30009:
                        //purchase解析错误，删除本地数据
                        message = "checkUpGoogle failed,purchase parse error";
                        code = 10004;
                        LoseOrderMgr.deleteOrder(orderBean);
                        break;
                    // The code stays as the server sent it while retries remain, and becomes 10004
                    // only once they are used up, so any report uses 10004.
                    case 30006:
                        //谷歌没有该订单信息，重试
                        message = "checkUpGoogle failed,gp no order info";
                        if (retryTimes < CHECK_UP_MAX_RETRY_TIMES) {
                            checkUpRetry(placementId, thirdPurchase, orderBean, isLoseOrder);
                            return;
                        }
                        code = 10004;
                        break;
                    case 30012:
                        //purchase状态不对勁
                        message = "checkUpGoogle failed,gp purchase state error";
                        if (retryTimes < CHECK_UP_MAX_RETRY_TIMES) {
                            checkUpRetry(placementId, thirdPurchase, orderBean, isLoseOrder);
                            return;
                        }
                        code = 10004;
                        break;
                    case 30011:
                        message = "checkUpGoogle failed,gp error";
                        if (retryTimes < CHECK_UP_MAX_RETRY_TIMES) {
                            checkUpRetry(placementId, thirdPurchase, orderBean, isLoseOrder);
                            return;
                        }
                        code = 10004;
                        break;
                    case 30001:
                        //receipt问题，采用重试
                        message = "checkUpGoogle failed,receipt param no found";
                        if (retryTimes < CHECK_UP_MAX_RETRY_TIMES) {
                            checkUpRetry(placementId, thirdPurchase, orderBean, isLoseOrder);
                            return;
                        }
                        code = 10004;
                        break;
                    case 20003:
                        //aes解析失败，删除本地数据
                        message = "checkUpGoogle failed,request parameter AES decrypt error";
                        code = 10004;
                        LoseOrderMgr.deleteOrder(orderBean);

                        break;
                    case 30005:
                        //transaction id重复，直接删掉就好
                        message = "checkUpGoogle failed,gp transaction id exist";
                        code = 10004;
                        LoseOrderMgr.deleteOrder(orderBean);
                        break;
                    // Retried, and the local record is kept even after retries are used up.
                    case 30010:
                        message = "checkUpGoogle failed,gp publisher init error";
                        code = 10004;
                        if (retryTimes < CHECK_UP_MAX_RETRY_TIMES) {
                            checkUpRetry(placementId, thirdPurchase, orderBean, isLoseOrder);
                            return;
                        }
                        break;
                    case 30008:
                        //api fall,需要重试，但是也是一并删除就好
                        message = "checkUpGoogle failed,gp check up fall";
                        code = 10004;
                        if (retryTimes < CHECK_UP_MAX_RETRY_TIMES) {
                            checkUpRetry(placementId, thirdPurchase, orderBean, isLoseOrder);
                            return;
                        }
                        LoseOrderMgr.deleteOrder(orderBean);
                        break;
                    case 30013:
                        //purchase在谷歌与server不一致
                        message = "checkUpGoogle failed,gp purchase info error";
                        code = 10004;
                        LoseOrderMgr.deleteOrder(orderBean);
                        break;
                    // Unknown codes are retried too. Once retries are used up, they are reported
                    // with the server's own code and message instead of 10004.
                    default:
                        if (retryTimes >= CHECK_UP_MAX_RETRY_TIMES) {
                            break;
                        }
                        //重试
                        checkUpRetry(placementId, thirdPurchase, orderBean, isLoseOrder);
                        return;

                }


                // The count is reset so the next order of this placement starts its retries from
                // 0.
                checkUpRetryTimeMap.put(placementId, 0);
                SDKLog.log(TAG, "checkUpGoogle failed code:" + code + ",message:" + message);
                // Failed lose orders are only logged.
                if (!isLoseOrder) {
                    noxPayBaseCallBack.queryResult(code, message, orderBean);
                }
            }


        });
    }

    /***********
     * 启动超时重试的handler
     */
    private void addOverTimeListener(final String placementId, final ThirdPurchase thirdPurchase, final OrderBean orderBean, final boolean isLoseOrder) {
        // Timer slots are keyed by the purchase's order number. Example: an attempt at 0 s whose
        // reply never comes is retried by the timer at 7 s and rerun at 10 s. A late reply to the
        // first attempt is still handled by its own callback.
        final String tempOrderNum = thirdPurchase.getOrderNum();
        if (retryHandler == null) {
            retryHandler = new Handler(Looper.getMainLooper());
        }
        // Each attempt's timer is kept under the order number, so a later attempt of the same
        // order replaces it and an earlier attempt's timer does nothing when it fires.
        Runnable overTimeRunnable = new Runnable() {
            private String orderNum = tempOrderNum;

            @Override
            public void run() {
                if (checkUpWaitMap.get(orderNum) == this) {
                    checkUpRetry(placementId, thirdPurchase, orderBean, isLoseOrder);
                }
            }
        };
        // Replaces any earlier timer for this order, so only the newest attempt's timer can
        // trigger a retry.
        checkUpWaitMap.put(tempOrderNum, overTimeRunnable);
        retryHandler.postDelayed(overTimeRunnable, MAX_REQUEST_TIME);
    }

    /**
     * Only forgets the entry. The Runnable stays posted and, when it fires, sees that it is no
     * longer the current one.
     */
    private void removeOverTimeListener(String orderNum) {
        if (checkUpWaitMap.containsKey(orderNum)) {
            checkUpWaitMap.remove(orderNum);
        }
    }

    /**
     * Maps each order number to the timer of its latest check-up attempt. The entry is removed
     * when a reply arrives.
     */
    private HashMap<String, Runnable> checkUpWaitMap = new HashMap<>();

    /**
     * Reply status 0 means the purchase passed. The placement count is reset, a subscription takes
     * its end time from the reply, the local record is updated or written with status 5, and
     * consumeOrder starts at attempt 0. Any other status goes to the retry-or-report branch below.
     */
    private void onCheckUpOrderSuccess(OrderCheckWrapper orderCheckUpWrapper, OrderBean orderBean, ThirdPurchase thirdPurchase, boolean isLoseOrder, String placementId, int retryTimes) {
        OrderCheckUpInfo orderCheckUpInfo = orderCheckUpWrapper.getData();
        if (orderCheckUpInfo.getStatus() == 0) {
            checkUpRetryTimeMap.put(placementId, 0);
            //取出订单的信息
            if ("SUBS".equals(thirdPurchase.getPayType())) {
                //更新时间信息
                long endTime = orderCheckUpInfo.getEndTime();
                // An end time of 0 reports 20001 "error,invalid id" even for lose orders, and
                // stops without a consume.
                if (endTime == 0L) {
                    // 通知code
                    noxPayBaseCallBack.queryResult(20001, "error,invalid id", orderBean);
                    return;
                }
                orderBean.setEndTime(endTime);
            }
            thirdPurchase.setOrderStatus(1);
            // The record is looked up by the purchase's transaction id, while the status update
            // below uses the bean's order number.
            LoseOrder existLoseOrder = LoseOrderMgr.queryOrderByThirdOrderNum(thirdPurchase.getThirdOrderNum());
            if(existLoseOrder!=null&&!TextUtils.isEmpty(existLoseOrder.getOrderData())){
                //之前创建有过订单，以之前的为主，之前的已经是有过数据的
                LoseOrderMgr.updateOrderStatus(orderBean.getOrderNum(), 5);
            }else {
                // A non-empty order number in the reply means the server knows this order, so its
                // placement, product and order number take precedence. The user id comes from
                // SystemContext, and the payload replaces developerExtra only when non-empty.
                if (!TextUtils.isEmpty(orderCheckUpInfo.getOrderNum())) {
                    //说明server端返回有信息，此时以server的为主
                    orderBean.setOrderNum(orderCheckUpInfo.getOrderNum());
                    orderBean.setPlacementId(orderCheckUpInfo.getPlacementKey());
                    orderBean.setProductId(orderCheckUpInfo.getProductKey());
                    orderBean.setUserId(SystemContext.getUserId());
                    if (!TextUtils.isEmpty(orderCheckUpInfo.getPayload())) {
                        orderBean.setDeveloperExtra(orderCheckUpInfo.getPayload());
                    }
                    SDKLog.log(TAG, "checkUpOrder returned server data orderBean:" + orderBean);

                } else {
                    // Without server data, the order number, placement and user come from the
                    // purchase.
                    orderBean.setOrderNum(thirdPurchase.getOrderNum());
                    orderBean.setPlacementId(thirdPurchase.getPlacementId());
                    orderBean.setUserId(thirdPurchase.getUserId());
                    SDKLog.log(TAG, "checkUpOrder returned google data orderBean:" + orderBean);
                }
                LoseOrderMgr.insertOrder(new LoseOrder(orderBean.getPlacementId(),
                        orderBean.getUserId(),
                        thirdPurchase.getPurchaseData(), thirdPurchase.getThirdOrderNum(),
                        orderBean.getOrderNum(), orderBean.toJsonString(),
                        5));
            }
            FirebaseLog.getInstance().trackCheckUpStatus(isLoseOrder ? "lose" : "pay", 1, placementId, orderBean, 0, "success");
            // google消耗
            consumeOrder(orderBean, thirdPurchase, isLoseOrder, 0);
        } else {
            //校验失败
            FirebaseLog.getInstance().trackCheckUpStatus("pay", 0, placementId, orderBean, retryTimes, "-7 checkup failed");
            // After the last retry the placement's check-up count is reset and 10004 is reported.
            // Unlike onFail, lose orders are reported too.
            if (retryTimes < CHECK_UP_MAX_RETRY_TIMES) {
                checkUpRetry(placementId, thirdPurchase, orderBean, isLoseOrder);
            } else {
                checkUpRetryTimeMap.put(placementId, 0);
                noxPayBaseCallBack.queryResult(10004, "retry failed", orderBean);
            }
        }
    }

    /**
     * Returns the stored count for the placement. If the entry is missing or null, it stores 0 and
     * returns 0, so after this call the map always holds a value for the key.
     */
    private int getCheckUpRetryTime(String placementId) {
        if (checkUpRetryTimeMap.containsKey(placementId)) {
            Integer integer = checkUpRetryTimeMap.get(placementId);
            if (integer != null) {
                return integer.intValue();
            } else {
                integer = 0;
                checkUpRetryTimeMap.put(placementId, 0);
                return integer;
            }

        }
        checkUpRetryTimeMap.put(placementId, 0);
        return 0;
    }

    /**
     * Attempts are counted per placement in checkUpRetryTimeMap, not per order, and the rerun gets
     * that count plus one as its retryTimes. A retry is scheduled while the stored count is 0 to
     * 3. A count above 3 is reset to 0 and nothing is scheduled. For one order alone: a failure at
     * retryTimes 0 stores 1 and reruns with 1, then 2, then 3. A failure at 3 is not below
     * CHECK_UP_MAX_RETRY_TIMES, so it is reported. The count is reset to 0 when a check-up passes
     * or its failure is reported. Other orders of the same placement running at the same time and
     * the timeout in addOverTimeListener raise the same count, so they shift the retryTimes this
     * order reruns with.
     */
    public void checkUpRetry(final String placementId, final ThirdPurchase thirdPurchase, final OrderBean orderBean, final boolean isLoseOrder) {
        int retryTimes = getCheckUpRetryTime(placementId);
        // In this case the order also gets no callback, so it ends silently.
        if (retryTimes > CHECK_UP_MAX_RETRY_TIMES) {
            checkUpRetryTimeMap.put(placementId, 0);
            return;
        }
        SDKLog.log(TAG + " work for pid:" + placementId + ",third load retry ready,retry time:" + retryTimes);
        final int saveRetryTime = retryTimes + 1;
        checkUpRetryTimeMap.put(placementId, saveRetryTime);
        if (retryHandler == null) {
            retryHandler = new Handler(Looper.getMainLooper());
        }
        // After 3 seconds the rerun calls checkUpOrderReal, which arms a fresh 7-second timer for
        // the same order number.
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpOrderReal(thirdPurchase, orderBean, isLoseOrder, saveRetryTime);
            }
        }, 3000);

    }

    /**
     * Consumes a purchase that passed its check-up. On success, INAPP records are deleted and
     * other types are set to status 0, and the result is reported as 10005 for a payment or 10006
     * for a lose order. On failure, 20016 deletes the record with no report. Other codes retry
     * through consumeRetry, and once retries are used up a payment gets 20001 "no third order".
     */
    private void consumeOrder(final OrderBean orderBean, final ThirdPurchase thirdPurchase, final boolean isLoseOrder, final int consumeRetryTimes) {
        pay.consumePurchase(thirdPurchase, orderBean, new OnConsumeListener() {
            @Override
            public void onSuccess() {
                // The count is keyed by the bean's placement id, the same key consumeRetry uses.
                consumeRetryTimeMap.put(orderBean.getPlacementId(), 0);
                if ("INAPP".equals(thirdPurchase.getPayType())) {
                    //inapp的订单才能执行删除的操作
                    String placementId = thirdPurchase.getPlacementId();
                    String userId = thirdPurchase.getUserId();
                    LoseOrder loseOrder = new LoseOrder(placementId, userId, thirdPurchase.getPurchaseData(), thirdPurchase.getThirdOrderNum(), thirdPurchase.getOrderNum(), orderBean == null ? "" : orderBean.toJsonString(), 0);
                    LoseOrderMgr.deleteOrder(loseOrder);
                } else {
                    LoseOrderMgr.updateOrderStatus(thirdPurchase.getOrderNum(), 0);
                }
                if (!isLoseOrder) {
                    noxPayBaseCallBack.queryResult(10005, "consume purchase success", orderBean);
                } else {
                    noxPayBaseCallBack.queryResult(10006, "consume purchase success", orderBean);
                }

            }

            @Override
            public void onFailed(int errorCode, String message) {
                // The key here comes from the bean, while checkUpOrderReal keys its count by the
                // purchase's placement id.
                String placementId = orderBean.getPlacementId();
                if (errorCode == 20016) {
                    //用过了的，重复数据，不用验证,本地也要删除
                    String userId = orderBean.getUserId();
                    LoseOrderMgr.deleteOrder(new LoseOrder(placementId, userId,
                            thirdPurchase.getPurchaseData(),
                            thirdPurchase.getThirdOrderNum(), orderBean.getOrderNum(), orderBean.toJsonString(),
                            2));
                } else {
                    if (consumeRetryTimes < CHECK_UP_MAX_RETRY_TIMES) {
                        consumeRetry(placementId, thirdPurchase, orderBean, isLoseOrder);
                    } else {
                        consumeRetryTimeMap.put(placementId, 0);
                        if (!isLoseOrder) {
                            noxPayBaseCallBack.queryResult(20001, "no third order", orderBean);
                        }
                    }
                }

            }
        });
    }

    /**
     * Works like getCheckUpRetryTime on the consume map. A missing or null entry is stored as 0
     * and returned as 0.
     */
    private int getConsumeRetryTime(String placementId) {
        if (consumeRetryTimeMap.containsKey(placementId)) {
            Integer integer = consumeRetryTimeMap.get(placementId);
            if (integer != null) {
                return integer.intValue();
            } else {
                integer = 0;
                consumeRetryTimeMap.put(placementId, 0);
                return integer;
            }

        }
        consumeRetryTimeMap.put(placementId, 0);
        return 0;
    }

    /**
     * Unlike checkUpRetry, the rerun gets the stored count before the increment. Starting from an
     * empty map, the first failure at 0 reruns with 0, then 1, 2 and 3. A failure at 3 ends the
     * retries, so there are five consume attempts in all. The count is per placement and is reset
     * to 0 when a consumption succeeds or its failure is reported. A stored count above 3 is
     * reset to 0 and that retry is dropped.
     */
    public void consumeRetry(final String placementId, final ThirdPurchase thirdPurchase, final OrderBean orderBean, final boolean isLoseOrder) {
        final int retryTime = getConsumeRetryTime(placementId);
        if (retryTime > CHECK_UP_MAX_RETRY_TIMES) {
            consumeRetryTimeMap.put(placementId, 0);
            return;
        }
        SDKLog.log(TAG + " work for pid:" + placementId + ",third load retry ready,retry time:" + retryTime);
        consumeRetryTimeMap.put(placementId, retryTime + 1);
        if (retryHandler == null) {
            retryHandler = new Handler(Looper.getMainLooper());
        }
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reruns the consume with the same purchase and bean. Its failure branch compares
                // retryTime against CHECK_UP_MAX_RETRY_TIMES.
                consumeOrder(orderBean, thirdPurchase, isLoseOrder, retryTime);
            }
        }, 3000);

    }

}
