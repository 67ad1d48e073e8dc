/*
 * Nests the Alipay order string one level down: the reply's data object is a PayInfo whose only
 * field, pay_info, holds the string, so a caller reads getData().getPay_info().
 */
package cn.com.selvedex.app.net;

import totem.net.BaseResponse;

/**
 * The signed Alipay order info from /payment/pay (pay_type 10), handed as is to PayTask.pay.
 */
public class PayResponse extends BaseResponse {
    private PayInfo data;

    public PayInfo getData() {
        return data;
    }

    /**
     * PayInfo is static, so it can be created without an enclosing PayResponse instance.
     */
    public static class PayInfo {
        private String pay_info;

        public String getPay_info() {
            return pay_info;
        }

        @Override
        public String toString() {
            return "PayInfo{" +
                    "pay_info='" + pay_info + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "PayResponse{" +
                "data=" + data +
                '}';
    }
}
