package com.galrirel.haoapp.db;

import com.galrirel.haoapp.model.UserInfo;

import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.Util;
import net.alnovik.util.app.App;

/**
 * What the app keeps between runs, in the SharedPreferences file "store".
 */
public class Store {

    private static PreferenceUtil prefs() {
        // Each call makes a new PreferenceUtil on the "store" file; nothing is cached here.
        PreferenceUtil pu = new PreferenceUtil();
        pu.init(App.getApp(), "store");
        return pu;
    }

    /**
     * The signed-in user, saved as UserInfo.toJson(). The logged-in flag is not saved: it lives
     * in UserInfo alone, so after a restart queryMe gives the user back, logged out.
     */
    public static class User {

        /**
         * The saved user, read afresh, or null when none is saved.
         */
        public static UserInfo queryMe() {
            String json = prefs().getString("me", null);
            // With no saved user this gives null, not an empty UserInfo.
            if (Util.empty(json)) {
                return null;
            }
            UserInfo user = new UserInfo();
            user.fromJson(json);
            return user;
        }

        public static void saveMe(UserInfo user) {
            prefs().putString("me", user.toJson());
        }

        public static void removeMe() {
            // Writes null under "me" rather than removing the key.
            prefs().putString("me", null);
        }
    }

    /**
     * The push service binding: ids that login sends so the server can push to this device.
     */
    public static class Push {

        public static void setBind(boolean bind, String appId, String userId, String channelId) {
            PreferenceUtil pu = prefs();
            // The three keys are written one after another, not as one change.
            pu.putBool("push_bind", bind);
            pu.putString("push_user_id", userId);
            pu.putString("push_channel_id", channelId);
        }

        public static boolean isBind() {
            return prefs().getBool("push_bind", false);
        }

        public static String getUserId() {
            // Null until setBind has stored an id.
            return prefs().getString("push_user_id", null);
        }

        public static String getChannelId() {
            return prefs().getString("push_channel_id", null);
        }
    }
}
