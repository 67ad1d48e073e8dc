// Stand-in for the old WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay), which no registry serves.
// The payment request the app fills from its server's answer and hands to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelpay;

/**
 * Plain fields only: in the SDK, PayReq extends BaseReq and checks its arguments before it is
 * sent.
 */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
