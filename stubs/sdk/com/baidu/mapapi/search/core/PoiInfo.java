/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.core.PoiInfo, written for this
 * project: one place found by the stand-in PoiSearch.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public LatLng location;
}
