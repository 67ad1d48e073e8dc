/*
 * Adds a single Bike to BaseResponse; the getter is getBike while the field keeps the name data,
 * and toString prints only that field.
 */
package cn.com.selvedex.app.net;

import cn.com.selvedex.app.model.Bike;

import totem.net.BaseResponse;

/**
 * One bike (/merchant/bike/info).
 */
public class BikeDetailResponse extends BaseResponse {

    private Bike data;

    public Bike getBike() {
        return data;
    }

    @Override
    public String toString() {
        return "BikeDetailResponse{" +
                "data=" + data +
                '}';
    }
}
