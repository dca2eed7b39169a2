/*
 * Stand-in for the ShareSDK class cn.sharesdk.sina.weibo.SinaWeibo, written for this project: the
 * platform's name, for ShareSDK.getPlatform.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
