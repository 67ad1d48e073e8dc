/*
 * Adds the list of Brand entries to BaseResponse; getData returns the parsed list itself rather
 * than a copy, and toString shows only that list.
 */
package cn.com.selvedex.app.net;

import java.util.List;

import cn.com.selvedex.app.model.Brand;

import totem.net.BaseResponse;

/**
 * All bike brands (GET /bike/brand_list), loaded by GlobalData.
 */
public class BrandListResponse extends BaseResponse {

    private List<Brand> data;

    public List<Brand> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BrandListResponse{" +
                "data=" + data +
                '}';
    }
}
