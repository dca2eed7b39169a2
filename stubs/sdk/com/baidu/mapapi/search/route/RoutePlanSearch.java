/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.route.RoutePlanSearch, written for
 * this project: a walking search gives one route, the straight line from the start to the end as a
 * single step, with its great-circle length (DistanceUtil); the result goes to the listener on the
 * main looper.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Returns false when the search can't be started (destroyed). */
    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        WalkingRouteLine line = null;
        if (option.from != null && option.from.location != null && option.to != null && option.to.location != null) {
            RouteNode start = new RouteNode(option.from.location);
            RouteNode end = new RouteNode(option.to.location);
            double metres = DistanceUtil.getDistance(start.getLocation(), end.getLocation());
            line = new WalkingRouteLine(start, end,
                    Collections.singletonList(new WalkingRouteLine.WalkingStep(start, end)),
                    (int) Math.round(metres));
        }
        final WalkingRouteResult result = new WalkingRouteResult(line);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
