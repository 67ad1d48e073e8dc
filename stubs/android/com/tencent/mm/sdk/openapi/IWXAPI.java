// Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), which no registry serves.
// The app's handle on the WeChat app; WXAPIFactory makes it.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    /**
     * Takes a PayReq only; the SDK's sendReq accepts any BaseReq.
     */
    boolean sendReq(PayReq req);

    /** Hands the result the WeChat app opened the app's screen with to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
