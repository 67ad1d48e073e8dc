/*
 * Carries the seven fields of a signed WeChat payment request as plain strings. The class has no
 * setters and no constructor arguments, so the values only arrive by filling the fields from the
 * server reply. Each getter returns its field unchanged, or null when the reply lacked it.
 */
package cn.com.selvedex.app.model;

/**
 * The signed WeChat payment request /payment/pay returns for pay_type 20; PayActivity copies it
 * field by field into the SDK's PayReq.
 */
public class WechatRequest {

    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public String toString() {
        // toString lists all seven fields in declaration order, sign included.
        return "WechatRequest{" +
                "appId='" + appId + '\'' +
                ", partnerId='" + partnerId + '\'' +
                ", prepayId='" + prepayId + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
