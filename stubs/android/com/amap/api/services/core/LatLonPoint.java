/*
 * Stand-in for the AMap search SDK's com.amap.api.services.core.LatLonPoint (not served; the real
 * search asks AMap's servers): a point given by latitude and longitude in degrees.
 */
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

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
