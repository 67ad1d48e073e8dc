/*
 * Adds one UserInfo to BaseResponse; getUserInfo returns data unchanged, and toString prints only
 * data, leaving out the inherited status fields.
 */
package cn.com.selvedex.app.net;

import cn.com.selvedex.app.model.UserInfo;

import totem.net.BaseResponse;

/**
 * The counts of /user/profile (shops, bikes, accounts, feedbacks, rent orders); data stays null
 * on failure.
 */
public class UserInfoResponse extends BaseResponse {
    private UserInfo data;

    public UserInfo getUserInfo() {
        return data;
    }

    @Override
    public String toString() {
        return "UserInfoResponse{" +
                "data=" + data +
                '}';
    }
}
