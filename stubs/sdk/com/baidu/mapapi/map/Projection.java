/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Projection, written for this project:
 * converts between positions and view pixels around the map's centre (a plain equirectangular
 * projection, 256 px for 360 degrees at zoom 0, doubling with each zoom level).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final MapStatus status;
    private final int width, height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    /**
     * Unlike the SDK's Mercator projection, latitude scales linearly here, so pixels differ away
     * from the centre.
     */
    public Point toScreenLocation(LatLng position) {
        double ppd = pixelsPerDegree(status.zoom);
        return new Point((int) Math.round(width / 2.0 + (position.longitude - status.target.longitude) * ppd),
                (int) Math.round(height / 2.0 - (position.latitude - status.target.latitude) * ppd));
    }

    public LatLng fromScreenLocation(Point point) {
        double ppd = pixelsPerDegree(status.zoom);
        return new LatLng(status.target.latitude - (point.y - height / 2.0) / ppd,
                status.target.longitude + (point.x - width / 2.0) / ppd);
    }
}
