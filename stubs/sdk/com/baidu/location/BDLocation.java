/*
 * Stand-in for the Baidu location SDK class com.baidu.location.BDLocation, written for this
 * project: a position with its address (city, city code, district, street), as the stand-in
 * LocationClient reports it.
 */
package com.baidu.location;

public class BDLocation {
    private final double latitude, longitude;
    private final String city, cityCode, district, street;

    BDLocation(double latitude, double longitude, String city, String cityCode, String district, String street) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.street = street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
