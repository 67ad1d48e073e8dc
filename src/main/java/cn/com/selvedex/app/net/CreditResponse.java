/*
 * Adds CreditData to BaseResponse, so the figures come through getData whatever the status code; a
 * caller must check the code, not data, to tell whether authorisation is done.
 */
package cn.com.selvedex.app.net;

import cn.com.selvedex.app.model.CreditData;

import totem.net.BaseResponse;

/**
 * The user's credit from /user/get_user_credit. Code 1 means identified and authorised; any other
 * code means not yet, and data then still holds the (zero) figures.
 */
public class CreditResponse extends BaseResponse {
    private CreditData data;

    public CreditData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CreditResponse{" +
                "data=" + data +
                '}';
    }
}
