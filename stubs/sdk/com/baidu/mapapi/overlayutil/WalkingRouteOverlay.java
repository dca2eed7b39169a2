/*
 * Stand-in for com.baidu.mapapi.overlayutil.WalkingRouteOverlay, the walking-route overlay that
 * Baidu ships as demo source; written for this project from its caller baidu/RoutePlanDemo: the
 * route given by setData is drawn as a line through its steps, with a start and a terminal marker
 * whose icons a subclass may supply (getStartMarker / getTerminalMarker; null means no icon).
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteOverlay extends OverlayManager {
    private WalkingRouteLine route;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine line) {
        route = line;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (route == null) {
            return options;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        for (WalkingRouteLine.WalkingStep step : route.getAllStep()) {
            if (points.isEmpty()) {
                points.add(step.getEntrace().getLocation());
            }
            points.add(step.getExit().getLocation());
        }
        if (points.size() >= 2) {
            options.add(new PolylineOptions().points(points));
        }
        // When these icons are null, the SDK demo falls back to default start and terminal icons.
        // This stub passes the null on.
        if (route.getStarting() != null) {
            options.add(new MarkerOptions().position(route.getStarting().getLocation())
                    .icon(getStartMarker()).zIndex(10));
        }
        if (route.getTerminal() != null) {
            options.add(new MarkerOptions().position(route.getTerminal().getLocation())
                    .icon(getTerminalMarker()).zIndex(10));
        }
        return options;
    }

    /** The route's markers carry no action: the click is left to the map. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
