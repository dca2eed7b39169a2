package net.alnovik.util.msg;

/**
 * Receives a named message with its sender and any number of extra arguments.
 */
public interface MsgListener {
    /** 收到消息
     * @param sender 发出消息的对象
     * @param msg 消息字符串
     * @param args 参数
     */
    public void onMsg(Object sender, String msg, Object... args);
}
