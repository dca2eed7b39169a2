/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.constants.ConstantsAPI, written for this
 * project: the command type of a pay request and its response.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
