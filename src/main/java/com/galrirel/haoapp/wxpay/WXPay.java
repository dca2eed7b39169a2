package com.galrirel.haoapp.wxpay;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.galrirel.haoapp.MD5Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付: the constructor sends the pay request to WeChat at once, signing it first when the
 * caller left the sign unset. WeChat answers through wxapi.WXPayEntryActivity.
 */
public class WXPay {

    public WXPay(Activity activity, Handler handler, PayReq req) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId, false);
        api.registerApp(req.appId);
        // A sign already set is sent unchanged; only an empty one is computed.
        if (TextUtils.isEmpty(req.sign)) {
            req.sign = sign(req);
        }
        api.sendReq(req);
    }

    /** MD5 (upper case) over the request's params sorted by name, as "name=value" joined by &. */
    private static String sign(PayReq req) {
        // TreeMap orders keys by name, as the sign string needs: appid, noncestr, package,
        // partnerid, prepayid, timestamp.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values go in raw, not URL-encoded; a null one is written as "null".
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return MD5Util.getMD5Str(sb.toString()).toUpperCase();
    }
}
