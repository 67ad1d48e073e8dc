/*
 * Adds a list of Bank entries to BaseResponse; getData returns the parsed list itself rather than
 * a copy, so changes a caller makes are seen by every holder.
 */
package cn.com.selvedex.app.net;

import java.util.List;

import cn.com.selvedex.app.model.Bank;

import totem.net.BaseResponse;

/**
 * The banks a payout card may belong to (GET /bank/list), loaded by GlobalData.
 */
public class BankListResponse extends BaseResponse {

    private List<Bank> data;

    public List<Bank> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BankListResponse{" +
                "data=" + data +
                '}';
    }
}
