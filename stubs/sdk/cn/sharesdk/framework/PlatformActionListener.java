/*
 * Stand-in for the ShareSDK interface cn.sharesdk.framework.PlatformActionListener, written for
 * this project: how a platform answers a share.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
