/*
 * Holds the application object in a static field and reads the device ID through it on first use,
 * so setApp must run before the first imei call.
 */
package net.alnovik.util.app;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.galrirel.haoapp.HaoApp;

public class App {
    private static HaoApp app;
    private static String imei;//插入手机的设备号码
    public static void setApp(HaoApp app) {
        App.app = app;
    }
    public static HaoApp getApp() {
        return app;
    }

    public static String imei() {
        // Caches the ID after the first lookup; a null result is not cached, so the lookup runs
        // again on the next call.
        if (imei == null) {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        }
        return imei;
    }
}
