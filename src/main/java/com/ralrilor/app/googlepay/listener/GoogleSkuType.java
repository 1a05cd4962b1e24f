package com.ralrilor.app.googlepay.listener;

/**
 * 商品类型，同时是下单与校验时的 vipType：0 - 内购，1 - 订阅
 */
public class GoogleSkuType {
    public static final int SKUTYPE_INAPP = 0;
    public static final int SKUTYPE_SUBS = 1;
}
