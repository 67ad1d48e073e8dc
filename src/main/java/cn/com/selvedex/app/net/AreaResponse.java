/*
 * Extends BaseResponse with a list of NewCity entries shared by several area requests; getData
 * hands back the parsed list itself, and toString prints only that list.
 */
package cn.com.selvedex.app.net;

import java.util.List;

import cn.com.selvedex.app.model.NewCity;

import totem.net.BaseResponse;

/**
 * Cities or scenic spots of the pickers, or the provinces of /area/list (see NewCity).
 */
public class AreaResponse extends BaseResponse {

    private List<NewCity> data;

    public List<NewCity> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AreaResponse{" +
                "data=" + data +
                '}';
    }
}
