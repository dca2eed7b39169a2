/*
 * Holds a process-wide HaoApp reference and reads the device ID from the telephony service once,
 * then caches it.
 */
package com.galrirel.haoapp;

import android.content.Context;
import android.telephony.TelephonyManager;

public class App {

    private static HaoApp app;

    public static void setApp(HaoApp application) {
        app = application;
    }

    public static HaoApp getApp() {
        return app;
    }

    private static String imei;

    public static String imei() {
        // Needs setApp to have run, since app is dereferenced; a null result is queried again on
        // the next call.
        if (imei == null) {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        }
        return imei;
    }
}
