/*
 * Stand-in for the Baidu map SDK interface
 * com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener, written for this project with the two
 * callbacks that baidu/GeoCoderDemo implements.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
