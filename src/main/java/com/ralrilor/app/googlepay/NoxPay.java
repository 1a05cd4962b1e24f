/*
 * Links PaySdk and GooglePay through a lazily created singleton. init stores the context and the
 * PaySdk callback and registers dealPayResult as GooglePay's result listener, so it must run
 * before the other methods, which read mContext and noxPayBaseCallBack. startInAppPay creates an
 * order through PaySdk and, on success, opens Google's purchase flow; Google's results then come
 * back through dealPayResult. LoseOrderMgr records carry a status: 3 when ordered, 1 when pending,
 * 4 when paid.
 */
package com.ralrilor.app.googlepay;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.ralrilor.app.googlepay.listener.GooglePayResultInfo;
import com.ralrilor.app.googlepay.listener.GooglePayResultListener;
import com.ralrilor.app.googlepay.listener.GoogleSkuType;
import com.ralrilor.app.googlepay.listener.PaySuccessCallBackInfo;
import com.ralrilor.app.googlepay.sql.dao.LoseOrder;
import com.ralrilor.app.googlepay.sql.manager.LoseOrderMgr;
import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.network.BaseCallBack;
import com.ralrilor.app.paylibrary.network.response.CommonResponse;
import com.ralrilor.app.paylibrary.network.response.entity.CheckupInfo;
import com.ralrilor.app.paylibrary.network.response.entity.GoogleCheckUpInfo;
import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;
import com.ralrilor.app.paylibrary.network.response.entity.PlacementEntity;
import com.ralrilor.app.paylibrary.network.response.entity.ProductBean;
import com.ralrilor.app.paylibrary.paysdk.CreateOrderListener;
import com.ralrilor.app.paylibrary.paysdk.NoxPayBaseCallBack;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * PaySdk 与 GooglePay 之间的衔接：连接谷歌支付、查询商品、下单后拉起支付、记录掉单、
 * 支付后向服务端校验再消耗，并把 GooglePay 的结果转成 PaySdk 的结果码：
 * 5 (CheckupInfo，已校验并消耗) 转为 2 (PaySuccessCallBackInfo)；
 * 2 (GooglePayResultInfo，已支付) 先校验再消耗；
 * -13 (GooglePayResultInfo，pending) 转为 -13 (CheckupInfo)；
 * 其余结果中的 CheckupInfo 换成它的 OrderBean。
 */
public class NoxPay {
    private static final String TAG = "[NoxPay]";
    /**
     * Created on the first getInstance() call and then kept for the life of the process.
     */
    private static NoxPay instance;

    private Context mContext;
    private NoxPayBaseCallBack noxPayBaseCallBack;
    /**
     * Overwritten by each startInAppPay; checkUpPurchase and saveLoseOrder use whatever value the
     * latest call left.
     */
    private String userToken;

    public static NoxPay getInstance() {
        if (instance == null) {
            instance = new NoxPay();
        }
        return instance;
    }

    public void init(Context context, NoxPayBaseCallBack callBack) {
        this.mContext = context;
        this.noxPayBaseCallBack = callBack;
        // Results from GooglePay's listener are rewritten by dealPayResult before reaching
        // noxPayBaseCallBack, while the callback itself is also passed to GooglePay.
        GooglePay.getInstance(context).initGooglePay(new GooglePayResultListener() {
            @Override
            public void payResult(int code, Object object) {
                dealPayResult(code, object);
            }
        }, callBack);
    }

    public void queryGoodsDetail(ArrayList<String> productIds, int skuType) {
        // Any skuType other than SKUTYPE_SUBS is queried as in-app.
        String googleSkuType = skuType == GoogleSkuType.SKUTYPE_SUBS ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        // Query results go to the callback given at init, without passing through dealPayResult.
        GooglePay.getInstance(mContext).queryGoogleSkuDetail(productIds, googleSkuType, noxPayBaseCallBack);
    }

    public void startInAppPay(final Activity activity, final String uid, final String accessToken, final String placementId,
                              PlacementEntity placementEntity, ProductBean productBean) {
        this.userToken = accessToken;
        // In-app orders are created through PaySdk.googleSubscribe with SKUTYPE_INAPP.
        PaySdk.googleSubscribe(uid, accessToken, placementId, GoogleSkuType.SKUTYPE_INAPP, placementEntity, productBean, new CreateOrderListener() {
            @Override
            public void createOrderResult(int code, OrderBean orderBean) {
                SDKLog.log(TAG, "createOrderResult code:" + code);
                // Only code 1 records the order and opens the purchase flow.
                if (code == 1) {
                    // 下单成功即记录（状态 3）：支付结果到达前进程退出，下次连接谷歌支付时按商品找回购买
                    LoseOrderMgr.insertOrUpdate(new LoseOrder(placementId, uid, accessToken, "", GoogleSkuType.SKUTYPE_INAPP, "",
                            orderBean.getOrderNum(), orderBean.toJsonString(), 3));
                    GooglePay.getInstance(mContext).setupGooglePay(activity, placementId, orderBean, null, GoogleSkuType.SKUTYPE_INAPP);
                } else if (code == 10402) {
                    // token 过期
                    noxPayBaseCallBack.queryResult(-3, orderBean);
                } else {
                    // 下单失败 (2) 按支付失败 (-2) 返回，其余原样
                    noxPayBaseCallBack.queryResult(code == 2 ? -2 : code, orderBean);
                }
            }
        });
    }

    private void dealPayResult(int code, Object object) {
        SDKLog.log(TAG, "dealPayResult code:" + code);
        switch (code) {
            // No callback fires here; the outcome is reported later from checkUpPurchase's server
            // answer or from the consume.
            case 2:
                checkUpPurchase((GooglePayResultInfo) object);
                break;
            case 5:
                CheckupInfo checkupInfo = (CheckupInfo) object;
                // The callback receives code 2 with a PaySuccessCallBackInfo built from the server
                // order number and the order bean.
                noxPayBaseCallBack.queryResult(2, new PaySuccessCallBackInfo(checkupInfo.getServiceOrderNum(), checkupInfo.getOrderBean()));
                break;
            case -13:
                // Only a GooglePayResultInfo is saved and turned into a CheckupInfo; any other
                // object goes on unchanged with -13.
                if (object instanceof GooglePayResultInfo) {
                    // pending 的订单记为状态 1，该广告位在完成前不能再次下单
                    object = saveLoseOrder((GooglePayResultInfo) object, 1);
                }
                noxPayBaseCallBack.queryResult(code, object);
                break;
            default:
                // A result carrying a CheckupInfo reaches the callback as its OrderBean, with the
                // code unchanged.
                if (object instanceof CheckupInfo) {
                    object = ((CheckupInfo) object).getOrderBean();
                }
                noxPayBaseCallBack.queryResult(code, object);
                break;
        }
    }

    /**
     * 已支付（状态 4）：服务端校验通过后消耗，消耗成功由 GooglePay 删除记录并返回 5；
     * 校验失败时记录保留，下次连接谷歌支付时再校验。
     */
    private void checkUpPurchase(final GooglePayResultInfo resultInfo) {
        final OrderBean orderBean = resultInfo.getOrderBean();
        // The paid record is written before the server check starts, so it exists whatever the
        // check returns.
        final CheckupInfo checkupInfo = saveLoseOrder(resultInfo, 4);
        PaySdk.checkUpGoogle(resultInfo.getPlacementId(), resultInfo.getSkuType(), resultInfo.getPurchaseData(),
                resultInfo.getTransactionId(), userToken, orderBean.getUserId(), resultInfo.getOrderNum(),
                new BaseCallBack<GoogleCheckUpInfo>() {
                    @Override
                    public void onSuccess(GoogleCheckUpInfo googleCheckUpInfo) {
                        SDKLog.log(TAG, "checkUpPurchase success :" + googleCheckUpInfo);
                        // Only status 0 leads to consumePurchase; any other status reports -7 with
                        // the order bean.
                        if (googleCheckUpInfo.getStatus() == 0) {
                            GooglePay.getInstance(mContext).consumePurchase(userToken, resultInfo.getDeveloperPayload(),
                                    resultInfo.getPurchaseToken(), checkupInfo, true);
                        } else {
                            noxPayBaseCallBack.queryResult(-7, orderBean);
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        super.onFail(code, message);
                        // A server error 10402 becomes -3; every other error becomes -7, after the
                        // base class has handled it.
                        noxPayBaseCallBack.queryResult(code == 10402 ? -3 : -7, orderBean);
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<GoogleCheckUpInfo>> call, Throwable t) {
                        super.onFailure(call, t);
                        // A failed request, with no server answer, also reports -7.
                        noxPayBaseCallBack.queryResult(-7, orderBean);
                    }
                });
    }

    /**
     * Writes the record for this purchase and returns a CheckupInfo holding the same fields, with
     * the sku type stored as vipType.
     */
    private CheckupInfo saveLoseOrder(GooglePayResultInfo resultInfo, int orderStatus) {
        OrderBean orderBean = resultInfo.getOrderBean();
        LoseOrderMgr.insertOrUpdate(new LoseOrder(resultInfo.getPlacementId(), orderBean.getUserId(), userToken,
                resultInfo.getPurchaseData(), resultInfo.getSkuType(), resultInfo.getTransactionId(),
                resultInfo.getOrderNum(), orderBean.toJsonString(), orderStatus));
        // This CheckupInfo is what the -13 callback receives and what checkUpPurchase later hands
        // to consumePurchase.
        CheckupInfo checkupInfo = new CheckupInfo();
        checkupInfo.setVipType(resultInfo.getSkuType());
        checkupInfo.setServiceOrderNum(resultInfo.getOrderNum());
        checkupInfo.setTransactionId(resultInfo.getTransactionId());
        checkupInfo.setPurchaseData(resultInfo.getPurchaseData());
        checkupInfo.setOrderBean(orderBean);
        return checkupInfo;
    }
}
