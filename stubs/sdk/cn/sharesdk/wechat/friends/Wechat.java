/*
 * Stand-in for the ShareSDK class cn.sharesdk.wechat.friends.Wechat, written for this project: the
 * platform's name, for ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
