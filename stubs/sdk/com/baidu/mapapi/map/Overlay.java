/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Overlay, written for this project:
 * something that BaiduMap.addOverlay added to the stand-in map, which keeps it.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;
    int zIndex;

    public int getZIndex() {
        return zIndex;
    }

    /** Takes this overlay off the map it was added to. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
