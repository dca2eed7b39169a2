/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer, written for this project.
 * The stand-in map needs no engine, key check or native library, so initialising does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /**
     * Does nothing here; the real SDK needs this call before any MapView is made.
     */
    public static void initialize(Context context) {
    }
}
