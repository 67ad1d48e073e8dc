/*
 * Adds one Account to BaseResponse's status fields; getData returns it as parsed, and toString
 * shows only this data field, not the inherited ones.
 */
package cn.com.selvedex.app.net;

import cn.com.selvedex.app.model.Account;

import totem.net.BaseResponse;

/**
 * The account just added (/merchant/account/add).
 */
public class AddAccountResponse extends BaseResponse {

    private Account data;

    public Account getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AddAccountResponse{" +
                "data=" + data +
                '}';
    }
}
