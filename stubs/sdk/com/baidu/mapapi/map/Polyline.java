/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Polyline, written for this project: a
 * line kept by the stand-in BaiduMap (made from PolylineOptions, e.g. a walking route).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
    private final List<LatLng> points;

    Polyline(List<LatLng> points, int zIndex) {
        this.points = new ArrayList<LatLng>(points);
        this.zIndex = zIndex;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
