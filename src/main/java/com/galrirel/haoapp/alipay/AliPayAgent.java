package com.galrirel.haoapp.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付: pay() builds the order info from the order that the server prepared and hands it to
 * the Alipay SDK's PayTask on a background thread (PayTask blocks while Alipay runs); the raw
 * result string goes to the handler as Message what == 1, obj == result (parsed by PayResult).
 * No merchant key ships with the app, so the order info goes unsigned.
 */
public class AliPayAgent {
    public static final int SDK_PAY_FLAG = 1;

    /**
     * The activity stays referenced until the payment thread ends.
     */
    private final Activity activity;
    private final String out_trade_no, total_fee, order_title, order_desc, notify_url, partner;
    private final Handler handler;

    public AliPayAgent(Activity activity, String out_trade_no, String total_fee, String order_title,
                       String order_desc, String notify_url, String partner, Handler handler) {
        this.activity = activity;
        this.out_trade_no = out_trade_no;
        this.total_fee = total_fee;
        this.order_title = order_title;
        this.order_desc = order_desc;
        this.notify_url = notify_url;
        this.partner = partner;
        this.handler = handler;
    }

    public void pay() {
        final String orderInfo = getOrderInfo();
        // Each call starts its own thread, so two calls start two payments.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo);
                // The message is delivered on the handler's own thread, so the result is read
                // there and not on this worker thread.
                Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /** 订单信息: key="value" pairs joined by &. */
    private String getOrderInfo() {
        // Values go in as given, inside quotes. They must not contain '"' or '&', or the pairs no
        // longer split as built.
        return "partner=\"" + partner + "\""
                + "&seller_id=\"" + partner + "\""
                + "&out_trade_no=\"" + out_trade_no + "\""
                + "&subject=\"" + order_title + "\""
                + "&body=\"" + order_desc + "\""
                + "&total_fee=\"" + total_fee + "\""
                + "&notify_url=\"" + notify_url + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }
}
