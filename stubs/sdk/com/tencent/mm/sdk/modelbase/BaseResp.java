/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelbase.BaseResp, written for this
 * project: WeChat's answer to a request, handed to IWXAPIEventHandler.onResp by
 * IWXAPI.handleIntent. errCode: 0 done, -2 cancelled by the user.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
