/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.PolylineOptions, written for this
 * project (used by the stand-in overlayutil.WalkingRouteOverlay to draw the route).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (points == null || points.size() < 2) {
            throw new IllegalArgumentException("PolylineOptions needs two points or more");
        }
        return new Polyline(points, 0);
    }
}
