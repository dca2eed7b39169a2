/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.route.TransitRouteResult, written
 * for this project: a callback argument type only; the app plans no transit route, so the stand-in
 * never makes one.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
    private TransitRouteResult() {
    }
}
