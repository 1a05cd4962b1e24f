/*
 * Callback that hands back the result code and the OrderBean of an order creation.
 */
package com.ralrilor.app.paylibrary.paysdk;

import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;

public interface CreateOrderListener {
    /**
     * @param code 1 - 创建成功
     */
    void createOrderResult(int code, OrderBean orderBean);
}
