/*
 * Adds an ArrayList of OrderList rows to BaseResponse, typed as ArrayList rather than List;
 * getData returns the parsed list itself, so a caller that appends to it or clears it changes the
 * same list.
 */
package cn.com.selvedex.app.net;

import java.util.ArrayList;

import cn.com.selvedex.app.model.OrderList;

import totem.net.BaseResponse;

/**
 * Reply of /order/list: data is the page of orders (an empty array when there are none).
 */
public class OrderListResponse extends BaseResponse {
    private ArrayList<OrderList> data;

    public ArrayList<OrderList> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "OrderListResponse{" +
                "data=" + data +
                '}';
    }
}
