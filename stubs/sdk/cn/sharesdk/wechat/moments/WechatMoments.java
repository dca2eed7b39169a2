/*
 * Stand-in for the ShareSDK class cn.sharesdk.wechat.moments.WechatMoments, written for this project: the
 * platform's name, for ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
