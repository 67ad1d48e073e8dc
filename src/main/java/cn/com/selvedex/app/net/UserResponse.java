/*
 * Adds one User to BaseResponse, shared by several account requests; getUser returns data
 * unchanged, and toString prints only that field.
 */
package cn.com.selvedex.app.net;

import cn.com.selvedex.app.model.User;

import totem.net.BaseResponse;

/**
 * The user returned by login, register, detail and update; data stays null on failure.
 */
public class UserResponse extends BaseResponse {

    private User data;

    public User getUser() {
        return data;
    }

    @Override
    public String toString() {
        return "UserResponse{" +
                "data=" + data +
                '}';
    }
}
