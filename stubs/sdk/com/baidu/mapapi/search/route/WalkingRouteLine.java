/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.route.WalkingRouteLine, written for
 * this project: a walking route made of steps, each from an entrance to an exit.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    public static class WalkingStep {
        private final RouteNode entrance, exit;

        WalkingStep(RouteNode entrance, RouteNode exit) {
            this.entrance = entrance;
            this.exit = exit;
        }

        /** The step's entrance (the SDK's own spelling). */
        public RouteNode getEntrace() {
            return entrance;
        }

        public RouteNode getExit() {
            return exit;
        }
    }

    WalkingRouteLine(RouteNode starting, RouteNode terminal, List<WalkingStep> steps, int distance) {
        super(starting, terminal, steps, distance);
    }
}
