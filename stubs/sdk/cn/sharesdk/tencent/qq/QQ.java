/*
 * Stand-in for the ShareSDK class cn.sharesdk.tencent.qq.QQ, written for this project: the
 * platform's name, for ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
