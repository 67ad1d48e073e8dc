/*
 * Extends the shared response type with one AreaVersion payload; its toString shows only that
 * payload, since it does not call the inherited toString.
 */
package cn.com.selvedex.app.net;

import cn.com.selvedex.app.model.AreaVersion;

import totem.net.BaseResponse;

public class AreaVersionResponse extends BaseResponse {

    private AreaVersion data;

    public AreaVersion getData() {
        return data;
    }

    public void setData(AreaVersion data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AreaVersionResponse{" +
                "data=" + data +
                '}';
    }
}
