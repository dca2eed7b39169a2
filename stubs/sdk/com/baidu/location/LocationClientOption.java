/*
 * Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption, written for
 * this project from HaoApp.InitLocation. The stand-in device reports one position in Baidu
 * coordinates at once, so of the options only "need address" has an effect: without it the
 * location carries no city, city code, district or street.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
