/*
 * Stand-in for the Baidu location SDK interface com.baidu.location.BDLocationListener, written for
 * this project with the one callback that HaoApp.MyLocationListener implements.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
