/*
 * Adds one BillDetail to BaseResponse, returned unchanged by getData; toString prints only the
 * data field, so the status fields inherited from BaseResponse are left out of logs.
 */
package cn.com.selvedex.app.net;

import cn.com.selvedex.app.model.BillDetail;

import totem.net.BaseResponse;

/**
 * Reply of /order/completed_order_account_bill: data is the settlement of one returned order.
 */
public class BillDetailResponse extends BaseResponse {
    private BillDetail data;

    public BillDetail getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BillDetailResponse{" +
                "data=" + data +
                '}';
    }
}
