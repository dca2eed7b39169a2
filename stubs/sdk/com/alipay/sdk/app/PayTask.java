/*
 * Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask, written for this project. Alipay
 * is billing, so the stand-in answers unpaid: pay(orderInfo) returns at once the result string
 *   resultStatus={6001};memo={用户取消};result={}
 * (6001: cancelled by the user).
 *
 * Test hook (not in the real SDK; nothing in src/main calls it): setPaidForTest(true) makes pay
 * answer resultStatus={9000};memo={};result={<orderInfo>} (paid) until it is set back to false
 * (the default).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Returns at once; the real pay blocks until the payment is answered.
     */
    public String pay(String orderInfo) {
        return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={用户取消};result={}";
    }
}
