/*
 * Stand-in for the Baidu map SDK interface
 * com.baidu.mapapi.search.route.OnGetRoutePlanResultListener, written for this project with the
 * three callbacks that baidu/RoutePlanDemo implements.
 */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);
}
