/*
 * Stand-in for the ShareSDK class cn.sharesdk.framework.ShareSDK, written for this project: hands
 * out the platforms by name (QQ.NAME, QZone.NAME, Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME).
 *
 * Test hook (not in the real SDK): SHARED, every share made, in order, as a map of the share
 * params set (title, titleUrl, text, imagePath, imageUrl, url, shareType) plus "platform" (its name).
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareSDK {
    public static final List<Map<String, Object>> SHARED = new CopyOnWriteArrayList<Map<String, Object>>();

    private static final List<String> PLATFORMS = Arrays.asList("QQ", "QZone", "Wechat", "WechatMoments", "SinaWeibo");

    public static void initSDK(Context context) {
    }

    /** The platform of that name, or null for a name that isn't one. */
    public static Platform getPlatform(String name) {
        return PLATFORMS.contains(name) ? new Platform(name) : null;
    }
}
