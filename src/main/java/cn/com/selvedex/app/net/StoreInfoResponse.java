/*
 * Adds one StoreInfo to BaseResponse; getStoreInfo returns the data field unchanged, and toString
 * prints only that field, not the inherited status.
 */
package cn.com.selvedex.app.net;

import cn.com.selvedex.app.model.StoreInfo;

import totem.net.BaseResponse;

/**
 * A shop's details and bikes (/store/info).
 */
public class StoreInfoResponse extends BaseResponse {

    private StoreInfo data;

    public StoreInfo getStoreInfo() {
        return data;
    }

    @Override
    public String toString() {
        return "StoreInfoResponse{" +
                "data=" + data +
                '}';
    }
}
