/*
 * Stand-in for the ShareSDK class cn.sharesdk.tencent.qzone.QZone, written for this project: the
 * platform's name, for ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
