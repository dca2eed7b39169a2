/*
 * Stand-in for the Baidu push SDK class com.baidu.android.pushservice.PushManager, written for this
 * project. There is no push server: startWork binds at once, making up the ids (the same for the
 * same app and API key, as a device keeps its binding), and sends the bind result as the RECEIVE
 * broadcast (PushConstants.METHOD_BIND) to the app's own package; an empty API key fails the bind
 * with error code 1. stopWork sends the unbind result the same way (METHOD_UNBIND).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static int requests;

    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = result(context, PushConstants.METHOD_BIND);
        if (apiKey == null || apiKey.isEmpty()) {
            intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 1);
        } else {
            long id = (context.getPackageName() + "|" + apiKey).hashCode() & 0xffffffffL;
            intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
            intent.putExtra(PushConstants.EXTRA_APP_ID, String.valueOf(1000000 + id % 9000000));
            intent.putExtra(PushConstants.EXTRA_USER_ID, String.valueOf(700000000000000000L + id));
            intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, String.valueOf(3000000000000000000L + id * 7));
        }
        context.sendBroadcast(intent);
    }

    public static void stopWork(Context context) {
        Intent intent = result(context, PushConstants.METHOD_UNBIND);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        context.sendBroadcast(intent);
    }

    private static synchronized Intent result(Context context, String method) {
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, method);
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis() / 1000 * 1000 + ++requests % 1000));
        return intent;
    }
}
