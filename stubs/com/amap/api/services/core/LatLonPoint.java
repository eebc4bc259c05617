package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK's coordinate.
 */
public class LatLonPoint {
    public double latitude;
    public double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
