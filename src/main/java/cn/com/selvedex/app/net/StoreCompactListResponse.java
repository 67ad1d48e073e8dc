/*
 * Adds a list of StoreCompact entries to BaseResponse; the getter is getStoreCompactList though
 * the field keeps the name data, and it returns the parsed list itself, not a copy.
 */
package cn.com.selvedex.app.net;

import java.util.List;

import cn.com.selvedex.app.model.StoreCompact;

import totem.net.BaseResponse;

/**
 * The shops of the map (/store/list, /store/list_by_scenic_key), read with the fields the map shows.
 */
public class StoreCompactListResponse extends BaseResponse {

    private List<StoreCompact> data;

    public List<StoreCompact> getStoreCompactList() {
        return data;
    }

    @Override
    public String toString() {
        return "StoreCompactListResponse{" +
                "data=" + data +
                '}';
    }
}
