/*
 * Pairs a server order number with its OrderBean. Both are fixed at construction and only read
 * back through the getters.
 */
package com.ralrilor.app.googlepay.listener;

import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;

/**
 * 校验并消耗成功的订单
 */
public class PaySuccessCallBackInfo {
    private String orderNum;
    private OrderBean orderBean;

    public PaySuccessCallBackInfo(String orderNum, OrderBean orderBean) {
        this.orderNum = orderNum;
        this.orderBean = orderBean;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public OrderBean getOrderBean() {
        return orderBean;
    }
}
