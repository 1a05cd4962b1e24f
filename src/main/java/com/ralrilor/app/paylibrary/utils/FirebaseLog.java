/*
 * Each payment-flow event has its own method that writes one SDKLog line naming the event and
 * joining its arguments as key:value pairs. Output therefore appears only when SDKLog prints, and
 * the singleton holds no state besides itself.
 */
package com.ralrilor.app.paylibrary.utils;

import android.app.Application;

import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;

/**
 * 支付流程打点。这里不接入 Firebase，打点内容写入 SDK 日志。
 */
public class FirebaseLog {
    private static final String TAG = "[FirebaseLog]";
    private static FirebaseLog instance;

    public static FirebaseLog getInstance() {
        if (instance == null) {
            instance = new FirebaseLog();
        }
        return instance;
    }

    /**
     * The application argument is not used; only an init line is logged.
     */
    public void init(Application application) {
        SDKLog.log(TAG, "init");
    }

    public void trackIapCallback(int status, String placementId, OrderBean orderBean) {
        // orderBean is joined by string concatenation, so its toString output appears, or the text
        // "null".
        SDKLog.log(TAG, "iap_callback status:" + status + ",pid:" + placementId + ",order:" + orderBean);
    }

    public void trackDeveloperPayInvoke(String placementId, int status, String clientId, String uid, String message) {
        // clientId and uid are written into the log line as plain text.
        SDKLog.log(TAG, "developer_pay_invoke status:" + status + ",pid:" + placementId + ",clientId:" + clientId + ",uid:" + uid + ",message:" + message);
    }

    public void trackDeveloperPayStart(String placementId, int placementShowType, String clientId, String uid, String productId) {
        SDKLog.log(TAG, "developer_pay_start pid:" + placementId + ",showType:" + placementShowType + ",clientId:" + clientId + ",uid:" + uid + ",productId:" + productId);
    }

    /**
     * type is free text, and retryTimes is printed as given, with no counting done here.
     */
    public void trackCheckUpStatus(String type, int status, String placementId, OrderBean orderBean, int retryTimes, String message) {
        SDKLog.log(TAG, "check_up_status type:" + type + ",status:" + status + ",pid:" + placementId + ",order:" + orderBean + ",retry:" + retryTimes + ",message:" + message);
    }

    public void trackIAPSystemPayStatus(int status, String placementId, OrderBean orderBean, String message) {
        SDKLog.log(TAG, "iap_system_pay_status status:" + status + ",pid:" + placementId + ",order:" + orderBean + ",message:" + message);
    }

    /**
     * skuList is a single String and is printed as is.
     */
    public void trackProductListFetchStatus(int status, String skuType, String skuList, String message) {
        SDKLog.log(TAG, "product_list_fetch_status status:" + status + ",skuType:" + skuType + ",skus:" + skuList + ",message:" + message);
    }
}
