/*
 * Adds one OrderDetial to BaseResponse for both the create and the detail request; getData returns
 * the field as is, and toString shows only it.
 */
package cn.com.selvedex.app.net;

import cn.com.selvedex.app.model.OrderDetial;

import totem.net.BaseResponse;

/**
 * The order returned by /order/create and /order/detail; data stays null on failure.
 */
public class OrderDetialResponse extends BaseResponse {
    private OrderDetial data;

    public OrderDetial getData() {
        return data;
    }

    @Override
    public String toString() {
        return "OrderDetialResponse{" +
                "data=" + data +
                '}';
    }
}
