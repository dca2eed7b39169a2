/*
 * Handles push service callbacks: it records the bind state in Store.Push, shows a notification
 * for pass-through messages, and opens screens when a notification is tapped. When binding
 * finishes, onBind also logs in again with the stored mobile and password, adding the push user
 * and channel ids. A successful login reply replaces the stored user and is announced by a
 * LOGIN_SUCCESS broadcast. onUnbind clears the stored bind state, and the three tag callbacks have
 * empty bodies.
 */
package com.galrirel.haoapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.main.SplashActivity;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.order.OrderDetail;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import net.alnovik.util.Util;
import net.alnovik.util.XLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
     * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id。errorCode非0时为null
     * @param userId    应用user id。errorCode非0时为null
     * @param channelId 应用channel id。errorCode非0时为null
     * @param requestId 向服务端发起的请求id。在追查问题时有用；
     *                  <p>
     *                  onBind方法
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
                       String requestId) {
        // Logs every bind result, including failures, where the ids arrive as null.
        XLog.e("push bind", "errorCode=", errorCode, "appid=", appid, "userId=", userId, "channelId=", channelId,"requestId=", requestId);
        // Only a successful bind is stored. On failure the earlier stored state stays, and the
        // login below still runs.
        if (errorCode == 0) {
            //记录Push的状态: 已绑定
            Store.Push.setBind(true, appid, userId, channelId);
        }
        //向我们的服务器发送channelID
        UserInfo userInfo = Store.User.queryMe();
        // The login is sent only for a stored user with a non-empty mobile and password whose
        // isLogin() is false. In any other case the method ends here, after the bind state has
        // been saved.
        if (userInfo == null) return;
        if (!Util.notEmpty(userInfo.mobile)) return;
        if (!Util.notEmpty(userInfo.password)) return;
        if(userInfo.isLogin() == true)return;

        // The mobile, device type and machine code go in the query string, and the stored password
        // goes in the body. device_type "1" is a fixed value sent as is.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("mobile", userInfo.mobile);
        params.addBodyParameter("password", userInfo.password);
        params.addQueryStringParameter("device_type", "1");
        params.addQueryStringParameter("machine_code", net.alnovik.util.app.App.imei());
        // This reads Store.Push rather than errorCode, so ids from an earlier successful bind are
        // still sent when this bind failed.
        if (Store.Push.isBind()) {
            params.addQueryStringParameter("push_user_id", Store.Push.getUserId());                        //百度ID
            params.addQueryStringParameter("channel_id", Store.Push.getChannelId());                          //渠道id
        }

        String url = "https://app.neighborhood.example/home/user/login";
        HttpUtils http = new HttpUtils();
        // Connection and socket read timeouts are both 5000 ms.
        http.configTimeout(5000);
        http.configSoTimeout(5000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    // Network failures are ignored, and the stored user stays as it was.
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            // The reply must be JSON with a string "code" and, on success, a
                            // "data" object. A missing field throws JSONException, which is only
                            // printed, so nothing is saved.
                            JSONObject json = new JSONObject(responseInfo.result);
                            String code = json.getString("code");
                            if ("0".equals(code)) {                //登录成功
                                // Before the parsed user replaces the stored one, it gets the
                                // stored password and is marked as logged in.
                                UserInfo user = JSON.parseObject(json.getString("data"), UserInfo.class);
                                user.password = userInfo.password;
                                user.setLogined(true);        //必须为true
                                Store.User.saveMe(user);
                                Intent intent = new Intent();
                                // Receivers registered for the LOGIN_SUCCESS action learn that the
                                // stored user has changed.
                                intent.setAction("LOGIN_SUCCESS");
                                context.sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 接收透传消息的函数
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        // The message must be a JSON object with a "talk_id" string. Otherwise JSONException is
        // printed and no notification appears.
        XLog.d("Push.Message:", message, customContentString);
        try {
            JSONObject msg = new JSONObject(message);
            String talk_id = msg.getString("talk_id");
            //当接收到消息后,弹出一条通知

            Intent intent = new Intent();
            // These extras ask SplashActivity to open the talk. They are the same extras that
            // onNotificationClicked sends for code 1020.
            intent.putExtra("action_type", 1);
            intent.putExtra("talk_id", talk_id);
            intent.putExtra("lunch_type", "push");
            intent.setClass(context, SplashActivity.class);
            // NEW_TASK is required because the activity is started from a receiver context, which
            // has no task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);

            Notification notification = new Notification(R.drawable.icon, "您收到一条订单信息，点击查看",
                    System.currentTimeMillis());
            // The notification disappears when tapped, and it vibrates but uses no default sound
            // or light.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_VIBRATE;
            // The request code is fixed at 1 and FLAG_UPDATE_CURRENT is set. A later message
            // therefore overwrites the extras of the same pending intent, and a tap opens the
            // newest talk_id.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // recoverBuilder rebuilds the notification from the legacy object, adding the title,
            // text and tap intent.
            notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("通知").setContentText("您收到了一个订单").setContentIntent(contentIntent).build();

            // The id is fixed at 5, so each new message replaces the shown notification instead of
            // stacking.
            mNotificationManager.notify(5, notification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context 上下文
     * @param title   推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        try {
            // customContentString is parsed as JSON with an int "code". Codes other than 1016 and
            // 1020 do nothing.
            JSONObject json = new JSONObject(customContentString);
            int code = json.getInt("code");
            // Code 1016 opens the order detail. order_id is read as an int and passed as a string,
            // for example 42 becomes "42", and order_push "1" marks that it came from a push.
            if (code == 1016) {
                int order_id = json.getInt("order_id");
                Intent intent = new Intent(context, OrderDetail.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("order_id", "" + order_id);
                intent.putExtra("order_push", "1");
                context.startActivity(intent);
            } else if (code == 1020) {
                // Code 1020 opens SplashActivity with the same extras that onMessage puts in its
                // notification intent.
                Intent intent = new Intent();
                intent.putExtra("action_type", 1);
                intent.putExtra("talk_id", json.getString("talk_id"));
                intent.setClass(context, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("lunch_type", "push");
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            // If parsing fails or a field is missing, the error is printed and no screen opens.
            e.printStackTrace();
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context       上下文
     * @param errorCode     错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param successTags   设置成功的tag
     * @param failTags      设置失败的tag
     * @param requestId     分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context       上下文
     * @param errorCode     错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param successTags   成功删除的tag
     * @param failTags      删除失败的tag
     * @param requestId     分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示列举tag成功；非0表示失败。
     * @param tags      当前应用设置的所有tag。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // Only a successful unbind clears the stored ids. On failure the stored bind state
        // remains.
        if (errorCode == 0) {
            Store.Push.setBind(false, null, null, null);
        }
    }

}
