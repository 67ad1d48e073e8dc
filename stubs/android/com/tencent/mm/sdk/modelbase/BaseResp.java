// Stand-in for the old WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase), which no registry
// serves. The result the WeChat app hands back: errCode 0 for success, -2 when cancelled.
package com.tencent.mm.sdk.modelbase;

/**
 * Concrete, with errCode only; the SDK's BaseResp is abstract and also carries errStr.
 */
public class BaseResp {
    public int errCode;
}
