/*
 * Builds and sends the SDK's order-related HTTP requests through Retrofit, using a shared instance
 * obtained from getInstance. Each public method puts request fields into a map, and most of them
 * pass it through NetworkBase.paramEncrypt. It then creates an OrderService with
 * NetworkBase.createService and enqueues the call, so results come back asynchronously on the
 * caller's callback. Exceptions and Errors thrown while building or enqueuing a request are caught
 * and reported as a failure with code 20001. createOrder also wraps its listener: it turns server
 * failure codes into readable messages, and it fills a successful OrderBean with local product and
 * placement details through fillOrderBean before the listener sees it.
 */
package com.telnono.noxpayplus.iaplib.sdk;

import android.text.TextUtils;

import com.telnono.noxpayplus.iaplib.PayChannel;
import com.telnono.noxpayplus.iaplib.PaySdk;
import com.telnono.noxpayplus.iaplib.channel.ThirdPurchase;
import com.telnono.noxpayplus.iaplib.config.entity.PlacementEntity;
import com.telnono.noxpayplus.iaplib.config.entity.ProductBean;
import com.telnono.noxpayplus.iaplib.network.BaseCallBack;
import com.telnono.noxpayplus.iaplib.network.NetworkBase;
import com.telnono.noxpayplus.iaplib.network.response.CommonResponse;
import com.telnono.noxpayplus.iaplib.order.entity.OrderBean;
import com.telnono.noxpayplus.iaplib.order.entity.OrderCheckWrapper;
import com.telnono.noxpayplus.iaplib.order.network.OrderService;
import com.telnono.noxpayplus.iaplib.sdk.entity.ThirdOrderInfo;
import com.telnono.noxpayplus.iaplib.sdk.entity.ThirdOrderInfoWrapper;
import com.telnono.noxpayplus.iaplib.sdk.listener.OnOrderCreateListener;
import com.telnono.noxpayplus.iaplib.system.SystemContext;
import com.telnono.noxpayplus.iaplib.utils.SDKLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * desc : request network manager entrance
 */
public class RequestManager {
    /**
     * Prefix passed with every SDKLog call in this class.
     */
    private static final String TAG = "[RequestManager] ";

    /**
     * Created on first use by getInstance and then kept; the class holds no other mutable state,
     * so every caller shares this one object.
     */
    private static RequestManager instance;

    public static RequestManager getInstance() {
        // Lazy creation with no locking: the first call builds the instance and later calls return
        // the same one.
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }


    /**
     * query order list, using thirdOrderId as the query condition
     *
     * @param thirdOrderId third platform order id
     * @param callBack     callback of response
     */
    public void getOrderList(String thirdOrderId, BaseCallBack<ThirdOrderInfoWrapper> callBack) {
        try {
            SDKLog.log(TAG, "getOrderList start");
            // The server field takes a list under originTransactionIdList, so the single id is
            // wrapped in a one-element list; a null thirdOrderId becomes a list holding null.
            Map<String, Object> params = new HashMap<>(1);
            params.put("originTransactionIdList", Collections.singletonList(thirdOrderId));
            NetworkBase.paramEncrypt(params);

            OrderService orderService = NetworkBase.createService(OrderService.class);
            // enqueue returns at once, and Retrofit later invokes the callback with either the
            // response or the network failure.
            orderService.getOrderList(params).enqueue(callBack);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "getOrderList exception");
            if (callBack != null) {
                callBack.onFail(20001, "get order list exception");
            }
        }
    }

    /**
     * check up order to activate items
     *
     * @param bean  local order bean
     * @param third lose third order
     */
    public void checkUpOrder(OrderBean bean, ThirdPurchase third, BaseCallBack<OrderCheckWrapper> callBack) {
        try {
            SDKLog.log(TAG, "checkUpGoogle start");

            String purchaseData = third.getPurchaseData();
            String thirdOrderId = third.getThirdOrderNum();
            String uid = bean.getUserId();
            String orderNum = third.getOrderNum(); //service order number

            // Defaults to 2. Product types 8, 9 and 10 always map to 1, and type 0 maps to 1 only
            // when the third-party pay type is exactly "SUBS". For example, a type 0 order with
            // pay type "INAPP" or a null pay type stays 2, as does any type outside these four.
            int purchaseType = 2;
            switch (bean.getProductType()) {
                case 8:
                case 9:
                case 10:
                    purchaseType = 1;
                    break;
                case 0:
                    if ("SUBS".equals(third.getPayType()))
                        purchaseType = 1;
                    break;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("purchaseData", purchaseData);
            params.put("transactionId", thirdOrderId);
            params.put("productCode", SystemContext.getAppId());
            params.put("uid", uid);
            params.put("orderNum", orderNum);
            params.put("purchaseType", purchaseType); //用于区分是续订还是购买商品 -- 1:订阅,2:购买
            // The map is logged before paramEncrypt is called on it.
            SDKLog.log(TAG, "checkUpGoogle params:" + params.toString());
            NetworkBase.paramEncrypt(params);

            OrderService orderService = NetworkBase.createService(OrderService.class);
            orderService.checkUpOrder(params).enqueue(callBack);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "checkUpGoogle exception");
            if (callBack != null) {
                callBack.onFail(20001, "checkUpGoogle exception");
            }
        }
    }

    /**
     * get order info of the given third order ids
     *
     * @param loseOrderIds order id list
     * @param callBack     callback of network response
     */
    public void getMayLoseOrderInfo(List<String> loseOrderIds, BaseCallBack<ThirdOrderInfoWrapper> callBack) {
        try {
            Map<String, Object> params = new HashMap<>();
            // Takes the caller's list directly instead of wrapping a single id, and sends it to
            // the same OrderService.getOrderList endpoint that getOrderList uses.
            params.put("originTransactionIdList", loseOrderIds);
            SDKLog.log(TAG, "getMayLoseOrderInfo params:" + params.toString());

            OrderService orderService = NetworkBase.createService(OrderService.class);
            orderService.getOrderList(params).enqueue(callBack);
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFail(20001, "get may lose Order info exception");
            }
        }
    }

    /**
     * create an order on the service from the product details
     *
     * @param placementEntity need to parameters - local developer extra
     * @param productBean     product bean that request by service
     * @param listener        callback of result
     */
    public void createOrder(String placementId, final PayChannel payChannel, final PayParams payParams, final PlacementEntity placementEntity, ProductBean productBean, final OnOrderCreateListener listener) {
        SDKLog.log(TAG, "createOrder start");
        // Product details are read before the try block; keeping them in final locals lets the
        // anonymous callback below use the same values when the response arrives.
        final double originAmount = productBean.getCommodityPrice();
        final String currencyType = productBean.getCurrencyType();
        final String productId = productBean.getCommodityKey();
        final String productName = productBean.getCommodityName();
        final int type = productBean.getCommodityType();
        int vipType = 0;
        // vipType is 1 for commodity types 8, 9 and 10 and 0 for every other type, the same
        // grouping checkUpOrder uses for purchaseType 1.
        switch (type) {
            case 8:
            case 9:
            case 10:
                vipType = 1;
                break;
            default:
                break;
        }

        try {
            Map<String, Object> params = new HashMap<>();
            params.put("uid", SystemContext.getUserId()); //input userId
            params.put("payload", payParams.getDeveloperExtra());
            params.put("productCode", SystemContext.getAppId()); //input product code
            params.put("vipType", vipType);
            params.put("clientType", 2);
            // The price is sent in micro units, rounded to the nearest micro, e.g. 4.99 becomes
            // 4990000 and 2999 becomes 2999000000.
            params.put("amount", Math.round(originAmount * 1000000)); //product price micro
            params.put("currencyType", currencyType); //product currency Type
            params.put("telnonoProductName", productName); //product name
            params.put("telnonoProductId", productId); //product id
            params.put("telnonoPlacementId", placementId); //placement id
            // The test flag is read from the global PaySdk options at the moment of the call and
            // is sent as 1 or 0.
            params.put("isTest", PaySdk.getInstance().getPayOptions().isTest() ? 1 : 0); //is it a test order
            SDKLog.log(TAG, "createOrder params : " + params);
            NetworkBase.paramEncrypt(params);

            OrderService orderService = NetworkBase.createService(OrderService.class);
            orderService.save(params).enqueue(new BaseCallBack<OrderBean>() {
                @Override
                public void onFail(int code, String message) {
                    super.onFail(code, message);
                    SDKLog.log(TAG, "createOrder onFail code:" + code + ",message:" + message);
                    String errorDes;
                    // Known server codes are turned into readable text, and any other code keeps
                    // the server's message after "undefind error:". Whatever the server code, the
                    // listener receives 20001, so callers can tell causes apart only by the
                    // message. For example, server code 10402 reaches the listener as 20001 with
                    // "createOrder fail,token expired".
                    switch (code) {
                        case 10001:
                            errorDes = "createOrder fail,frequent operations";
                            break;
                        case 101005:
                            errorDes = "createOrder fail,function has been turned off";
                            break;
                        case 10402:
                            errorDes = "createOrder fail,token expired";
                            break;
                        case 20001:
                            errorDes = "createOrder fail,request parameter parsing exception";
                            break;
                        case 20002:
                            errorDes = "createOrder fail,product code error";
                            break;
                        case 20003:
                            errorDes = "createOrder fail,request parameter AES decrypt error";
                            break;
                        case 20004:
                            errorDes = "createOrder fail,request parameter missing";
                            break;
                        case 20005:
                            errorDes = "createOrder fail,no product found in the service";
                            break;
                        default:
                            errorDes = "createOrder fail,undefind error:" + message;
                            break;
                    }
                    if (listener != null) {
                        listener.onFailed(20001, errorDes);
                    }
                }

                @Override
                public void onSuccess(OrderBean body) {
                    SDKLog.log(TAG, "createOrder success orderBean:" + body);
                    // A success response is still reported as a failure with 20001 when the body
                    // is null or its orderNum is null or empty; only otherwise is the bean filled
                    // and passed on.
                    if (body == null || TextUtils.isEmpty(body.getOrderNum())) {
                        listener.onFailed(20001, "server callback success,but body or orderNum is null");
                        return;
                    }

                    // The server's OrderBean is completed with local values before the listener
                    // sees it. The user id is read from SystemContext again here, when the
                    // response arrives, rather than reusing the uid sent in the request.
                    fillOrderBean(body, placementId, placementEntity, productId, productName, type, originAmount, currencyType, SystemContext.getUserId());
                    listener.onSuccess(body);
                }

                @Override
                public void onFailure(Call<CommonResponse<OrderBean>> call, Throwable t) {
                    super.onFailure(call, t);
                    SDKLog.log(TAG, "createOrder onFailure");
                    if (listener != null) {
                        listener.onFailed(20001, "server callback failure:" + t.toString());
                    }
                }
            });
        } catch (Exception | Error e) {
            // Exceptions or Errors from building or enqueuing the request are reported through the
            // listener as 20001 with the exception text.
            e.printStackTrace();
            SDKLog.log(TAG, "createOrder exception");
            listener.onFailed(20001, "createOrder exception:" + e.toString());
        }
    }

    /**
     * Copies the locally known product, placement and user details onto the bean returned by the
     * server, with placement type and developer extra taken from the PlacementEntity. Fields not
     * set here, such as the order number, keep the values the server returned.
     */
    private void fillOrderBean(OrderBean bean, String placementId, PlacementEntity placementEntity, String productId, String productName, int productType, double originAmount, String currencyType, String uid) {
        //create order success, set local parameters
        bean.setPlacementId(placementId);
        bean.setPlacementType(placementEntity.getPlacementShowType());
        bean.setProductId(productId); //set product id
        bean.setProductName(productName); //set product name
        bean.setProductType(productType); //set product type
        bean.setPrice(originAmount); //set product price
        bean.setCurrency(currencyType); //set product currency type
        bean.setUserId(uid); //set last userId
        bean.setDeveloperExtra(placementEntity.getLocalDeveloperExtra()); //set developer extra
    }
}
