/*
 * Adds the list of BikeType entries to BaseResponse; the same shape is read from the network and
 * from the bundled file, and getBikeTypeList returns the data field unchanged.
 */
package cn.com.selvedex.app.net;

import java.util.List;

import cn.com.selvedex.app.model.BikeType;

import totem.net.BaseResponse;

/**
 * The bike categories (GET /bike/type_list, and the bundled bike_type.json).
 */
public class BikeTypeResponse extends BaseResponse {

    private List<BikeType> data;

    public List<BikeType> getBikeTypeList() {
        return data;
    }

    @Override
    public String toString() {
        return "BikeTypeResponse{" +
                "data=" + data +
                '}';
    }
}
