/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory, written for this
 * project. WeChat pay is billing, so the stand-in plays a WeChat client that answers unpaid:
 * - isWXAppInstalled() is true; registerApp keeps the app id;
 * - sendReq(PayReq) returns true when the request carries all its fields (appId, partnerId,
 *   prepayId, packageValue, nonceStr, timeStamp, sign) and its appId is the one registered (or
 *   given to createWXAPI), false otherwise; for a sent request it
 *   then delivers the answer as WeChat does, by starting the app's <package>.wxapi.WXPayEntryActivity
 *   (when the app declares one) with an intent that handleIntent turns into a PayResp for the
 *   activity's IWXAPIEventHandler.onResp: errCode -2 (cancelled by the user).
 *
 * Test hook (not in the real SDK; nothing in src/main calls it): setPaidForTest(true) makes the
 * answer errCode 0 (paid) until it is set back to false (the default).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_COMMAND = "wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "wxapi_err_code";
    private static final String EXTRA_PREPAY_ID = "wxapi_prepay_id";

    private static volatile boolean paid;

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    /**
     * checkSignature is ignored in this stub, unlike the WeChat SDK, which uses it to check the
     * WeChat client's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static final class WXApi implements IWXAPI {
        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub; the WeChat SDK reports whether the WeChat app is actually
            // installed.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            PayReq pay = (PayReq) req;
            if (appId == null || !appId.equals(pay.appId)) {
                return false;
            }
            for (String field : new String[]{pay.appId, pay.partnerId, pay.prepayId, pay.packageValue,
                    pay.nonceStr, pay.timeStamp, pay.sign}) {
                if (TextUtils.isEmpty(field)) {
                    return false;
                }
            }
            final Intent answer = new Intent();
            answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
            answer.putExtra(EXTRA_ERR_CODE, paid ? 0 : -2);
            answer.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (context.getPackageManager().resolveActivity(answer, 0) != null) {
                        context.startActivity(answer);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null
                    || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
