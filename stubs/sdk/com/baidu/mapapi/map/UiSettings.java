/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.UiSettings, written for this project.
 * The plain stand-in map draws no compass; the setting is only kept.
 */
package com.baidu.mapapi.map;

public final class UiSettings {
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
