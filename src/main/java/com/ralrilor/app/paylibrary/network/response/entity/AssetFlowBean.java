/*
 * Holds the fields of one order-flow entry. No accessors are declared, so the private fields can
 * be reached only through reflection.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * 用户订单流水中的一条
 */
public class AssetFlowBean {
    private String orderNum;
    private String telnonoPlacementId;
    private String telnonoProductId;
    private long amount;
    private String currencyType;
}
