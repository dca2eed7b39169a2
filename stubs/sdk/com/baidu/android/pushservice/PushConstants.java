/*
 * Stand-in for the Baidu push SDK class com.baidu.android.pushservice.PushConstants, written for
 * this project: the broadcasts that the stand-in push service sends to the app and that
 * com.baidu.frontia.api.FrontiaPushMessageReceiver dispatches. The extra names are this
 * stand-in's own; a test sends the same broadcasts to play the push server:
 * - ACTION_MESSAGE: EXTRA_MESSAGE, EXTRA_CUSTOM_CONTENT  -> onMessage
 * - ACTION_NOTIFICATION_CLICK: EXTRA_TITLE, EXTRA_DESCRIPTION, EXTRA_CUSTOM_CONTENT
 *   -> onNotificationClicked
 * - ACTION_RECEIVE: EXTRA_METHOD, EXTRA_ERROR_CODE (int), EXTRA_REQUEST_ID and by method
 *   METHOD_BIND: EXTRA_APP_ID, EXTRA_USER_ID, EXTRA_CHANNEL_ID -> onBind;
 *   METHOD_UNBIND -> onUnbind;
 *   METHOD_SET_TAGS / METHOD_DEL_TAGS: EXTRA_SUCCESS_TAGS, EXTRA_FAIL_TAGS (string array lists)
 *   -> onSetTags / onDelTags;
 *   METHOD_LIST_TAGS: EXTRA_TAGS (string array list) -> onListTags.
 */
package com.baidu.android.pushservice;

public final class PushConstants {
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SUCCESS_TAGS = "success_tags";
    public static final String EXTRA_FAIL_TAGS = "fail_tags";
    public static final String EXTRA_TAGS = "tags";

    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_UNBIND = "method_unbind";
    public static final String METHOD_SET_TAGS = "method_set_tags";
    public static final String METHOD_DEL_TAGS = "method_del_tags";
    public static final String METHOD_LIST_TAGS = "method_list_tags";

    private PushConstants() {
    }
}
