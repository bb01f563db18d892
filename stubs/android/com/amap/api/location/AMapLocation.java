/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation (does not run here): a
 * fix of the device from Android's LocationManager, with its address from Android's Geocoder ("" when
 * it has none). The stand-in hands on fixes only, so the error code is always 0.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String address;

    AMapLocation(Location fix, String address) {
        super(fix);
        this.address = address;
    }

    public int getErrorCode() {
        return 0;
    }

    public String getErrorInfo() {
        return "success";
    }

    public String getAddress() {
        return address;
    }
}
