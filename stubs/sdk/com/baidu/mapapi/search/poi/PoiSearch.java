/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.poi.PoiSearch, written for this
 * project: a city search matches the keyword against the stand-in's place list
 * (core.PlaceList.search) and hands the requested page to the listener on the main looper.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Returns false when the search can't be started (destroyed, or no keyword). */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.keyword == null || option.keyword.trim().isEmpty()) {
            return false;
        }
        List<PlaceList.Place> places = PlaceList.search(option.city, option.keyword);
        final List<PoiInfo> page = new ArrayList<PoiInfo>();
        int capacity = Math.max(1, option.pageCapacity);
        for (int i = Math.max(0, option.pageNum) * capacity; i < places.size() && page.size() < capacity; i++) {
            PoiInfo poi = new PoiInfo();
            poi.name = places.get(i).name;
            poi.location = places.get(i).location;
            page.add(poi);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(new PoiResult(page));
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
