/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatusUpdate, written for this
 * project: a change of centre and/or zoom, or a fit to bounds, applied by BaiduMap.setMapStatus.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** The status after this update, on a view of the given size in pixels. */
    MapStatus apply(MapStatus current, int width, int height) {
        if (bounds != null) {
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
            float z = current.zoom;
            if (lngSpan > 0 || latSpan > 0) {
                double w = width > 0 ? width : 720, h = height > 0 ? height : 1280;
                z = (float) Math.floor(Math.min(Projection.log2(w / Projection.pixelsPerDegree(0) / lngSpan),
                        Projection.log2(h / Projection.pixelsPerDegree(0) / latSpan)));
            }
            return new MapStatus(bounds.getCenter(), z);
        }
        return new MapStatus(target != null ? target : current.target, zoom != null ? zoom : current.zoom);
    }
}
