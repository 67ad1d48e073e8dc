/*
 * Adds one page of Bike entries to BaseResponse, reused by several list and search requests;
 * getData returns the parsed list itself, and toString prints only it.
 */
package cn.com.selvedex.app.net;

import java.util.List;

import cn.com.selvedex.app.model.Bike;

import totem.net.BaseResponse;

/**
 * One page of bikes (/bike/list, /bike/list_by_scenic_key, /bike/seek, /merchant/bike/list).
 */
public class BikeListResponse extends BaseResponse {

    private List<Bike> data;

    public List<Bike> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BikeListResponse{" +
                "data=" + data +
                '}';
    }
}
