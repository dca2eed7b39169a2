/*
 * Stand-in for the Baidu location SDK class com.baidu.location.LocationClient, written for this
 * project. It is the device: start() posts to the main looper one location for the registered
 * listeners (if the client is still started by then). The position comes from the system
 * properties haoapp.location.lat and haoapp.location.lng (default 39.915, 116.404: Beijing); city,
 * city code, district and street (when the option asks for the address) are those of the nearest
 * place of the stand-in place list (com.baidu.mapapi.search.core.PlaceList), e.g. 北京市, 131,
 * 东城区, 东长安街 for the default.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        // One location per start(), whatever the scan span; the real client keeps locating while
        // started.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate(option.needAddress);
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private static BDLocation locate(boolean withAddress) {
        double lat = Double.parseDouble(System.getProperty("haoapp.location.lat", "39.915"));
        double lng = Double.parseDouble(System.getProperty("haoapp.location.lng", "116.404"));
        if (!withAddress) {
            return new BDLocation(lat, lng, null, null, null, null);
        }
        PlaceList.Place place = PlaceList.nearest(new LatLng(lat, lng));
        return new BDLocation(lat, lng, place.city, place.cityCode, place.district, place.street);
    }
}
