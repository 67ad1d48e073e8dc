/*
 * Adds a list of full Store entries to BaseResponse; getStoreList returns the data field itself,
 * and toString prints only that list.
 */
package cn.com.selvedex.app.net;

import java.util.List;

import cn.com.selvedex.app.model.Store;

import totem.net.BaseResponse;

/**
 * A list of shops (/store/list, /store/list_by_scenic_key, /merchant/store/list).
 */
public class StoreListResponse extends BaseResponse {

    private List<Store> data;

    public List<Store> getStoreList() {
        return data;
    }

    @Override
    public String toString() {
        return "StoreListResponse{" +
                "data=" + data +
                '}';
    }
}
