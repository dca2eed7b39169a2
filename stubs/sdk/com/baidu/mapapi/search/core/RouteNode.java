/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.core.RouteNode, written for this
 * project: a point of a planned route.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {
    private final LatLng location;

    public RouteNode(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
