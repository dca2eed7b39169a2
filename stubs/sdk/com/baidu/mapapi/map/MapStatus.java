/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatus, written for this project:
 * the map's centre and zoom level, as kept by the stand-in BaiduMap.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Math.max(3, Math.min(21, zoom));
    }
}
