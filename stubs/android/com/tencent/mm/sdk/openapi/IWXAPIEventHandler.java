// Stand-in for the old WeChat SDK's IWXAPIEventHandler (com.tencent.mm.sdk.openapi), which no
// registry serves. The app's screen that IWXAPI.handleIntent hands the WeChat app's result to.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Declares onResp only; the SDK's handler also has onReq, for requests the WeChat app sends.
 */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
