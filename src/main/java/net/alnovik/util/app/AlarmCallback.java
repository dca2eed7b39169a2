package net.alnovik.util.app;

import org.json.JSONObject;

/**
 * Callback for a fired alarm; id identifies the alarm, and context carries the JSON supplied when
 * it was set.
 */
public interface AlarmCallback {
    /** 定时器触发
     * @param id 此定时器唯一id
     * @param whenMs 触发时毫秒
     * @param context 带入的参数内容
     */
    public void onAlarm(long id, long whenMs, JSONObject context);
}
