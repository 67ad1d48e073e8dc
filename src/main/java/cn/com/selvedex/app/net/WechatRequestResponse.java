/*
 * Adds one WechatRequest to BaseResponse; getWechatRequest returns data unchanged, and toString
 * nests the request's own toString, so logs show every field including sign.
 */
package cn.com.selvedex.app.net;

import cn.com.selvedex.app.model.WechatRequest;

import totem.net.BaseResponse;

/**
 * The signed WeChat payment request from /payment/pay (pay_type 20).
 */
public class WechatRequestResponse extends BaseResponse {
    private WechatRequest data;

    public WechatRequest getWechatRequest() {
        return data;
    }

    @Override
    public String toString() {
        return "WechatRequestResponse{" +
                "data=" + data +
                '}';
    }
}
