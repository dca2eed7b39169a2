/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapPoi, written for this project: the
 * type of BaiduMap.OnMapClickListener.onMapPoiClick's argument. The plain stand-in map shows no
 * points of interest, so none is ever handed out.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
