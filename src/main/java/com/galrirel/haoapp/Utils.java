package com.galrirel.haoapp;

import android.content.Context;

import com.galrirel.haoapp.db.Produce;

/**
 * App-wide state shared between screens.
 */
public class Utils {
    /** The special-price goods in the cart, kept outside the database; null when none. */
    public static Produce speproduce;
    /** Set when the order tabs (outstanding, completed, cancelled, all) must reload on resume. */
    public static boolean isOutBack;
    /**
     * Static, so these are shared by every screen and lost when the process ends.
     */
    public static boolean isComBack;
    public static boolean isCanBack;
    public static boolean isAllBack;

    /**
     * Same rounding as DeviceInfo.dip2px.
     */
    public static int dip2px(Context context, float dp) {
        return DeviceInfo.dip2px(context, dp);
    }
}
