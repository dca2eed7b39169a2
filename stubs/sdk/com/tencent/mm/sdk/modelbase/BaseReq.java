/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelbase.BaseReq, written for this
 * project: a request sent to WeChat through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
