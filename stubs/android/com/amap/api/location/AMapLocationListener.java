/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener (its location
 * needs AMap's servers and does not run here): gets each fix of an AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
