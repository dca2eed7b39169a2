package com.galrirel.haoapp.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果: the result string of PayTask.pay, "key={value}" parts joined by ';', e.g.
 * resultStatus={9000};memo={};result={...}. resultStatus 9000 means paid, 8000 still being
 * confirmed, anything else not paid.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        // Null or empty input leaves resultStatus null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // Only a part with this exact prefix and a closing brace counts. If none matches, the
            // status stays null; if several match, the last one wins.
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
