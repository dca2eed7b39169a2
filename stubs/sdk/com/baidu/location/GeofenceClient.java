/*
 * Stand-in for the Baidu location SDK class com.baidu.location.GeofenceClient, written for this
 * project: HaoApp creates one and uses nothing of it.
 */
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
    public GeofenceClient(Context context) {
    }
}
