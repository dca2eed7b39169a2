/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.route.WalkingRouteResult, written
 * for this project: the walking routes found (none when error is not NO_ERROR).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
    private final List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();

    WalkingRouteResult(WalkingRouteLine line) {
        if (line == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        } else {
            lines.add(line);
        }
    }

    public List<WalkingRouteLine> getRouteLines() {
        return lines;
    }
}
