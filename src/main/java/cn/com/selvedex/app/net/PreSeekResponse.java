/*
 * Wraps a Filtrate payload in the shared response type; toString prints only the payload, not any
 * inherited fields.
 */
package cn.com.selvedex.app.net;

import cn.com.selvedex.app.model.Filtrate;

import totem.net.BaseResponse;

public class PreSeekResponse extends BaseResponse {
    private Filtrate data;

    public Filtrate getData() {
        return data;
    }

    public void setData(Filtrate data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PreSeekResponse{" +
                "data=" + data +
                '}';
    }
}
