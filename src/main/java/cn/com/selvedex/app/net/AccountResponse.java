/*
 * Adds a data list of Account entries to BaseResponse's status; getData returns the list as
 * parsed, and toString prints only data, not the inherited fields.
 */
package cn.com.selvedex.app.net;

import java.util.List;

import cn.com.selvedex.app.model.Account;

import totem.net.BaseResponse;

/**
 * The manager's payout accounts (/merchant/account/list).
 */
public class AccountResponse extends BaseResponse {

    private List<Account> data;

    public List<Account> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AccountResponse{" +
                "data=" + data +
                '}';
    }
}
