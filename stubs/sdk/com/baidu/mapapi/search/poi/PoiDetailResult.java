/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.poi.PoiDetailResult, written for
 * this project: the type of OnGetPoiSearchResultListener.onGetPoiDetailResult's argument. The app
 * asks for no place details, so the stand-in search never makes one.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    private PoiDetailResult() {
    }
}
