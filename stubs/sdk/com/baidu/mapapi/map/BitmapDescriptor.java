/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BitmapDescriptor, written for this
 * project: the picture of a marker or info window. The plain stand-in map renders none, so it keeps
 * only where the picture comes from (a view or a drawable resource).
 */
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
    final View view;
    final int resourceId;

    BitmapDescriptor(View view, int resourceId) {
        this.view = view;
        this.resourceId = resourceId;
    }
}
