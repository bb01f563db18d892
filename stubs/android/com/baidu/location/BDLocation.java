/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (not served): one fix as
 * LocationClient hands it on, from Android's LocationManager with the address from Android's
 * Geocoder. Coordinates are the device's own: no conversion to Baidu's bd09ll is made.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;

import java.util.List;

import standin.DeviceLocation;

public class BDLocation {
    public static final int LOCATION_WHERE_UNKNOW = 2;
    public static final int LOCATION_WHERE_IN_CN = 1;
    public static final int LOCATION_WHERE_OUT_CN = 0;

    private final Location fix;
    private final String addrStr;
    private final int where;

    BDLocation(Location fix, List<Address> addresses) {
        this.fix = fix;
        this.addrStr = DeviceLocation.text(addresses);
        if (addresses.isEmpty() || addresses.get(0).getCountryCode() == null) {
            where = LOCATION_WHERE_UNKNOW;
        } else {
            where = "CN".equalsIgnoreCase(addresses.get(0).getCountryCode()) ? LOCATION_WHERE_IN_CN : LOCATION_WHERE_OUT_CN;
        }
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    /** The fix's accuracy in metres. */
    public float getRadius() {
        return fix.getAccuracy();
    }

    /** The address at the fix, "" when Geocoder has none or none was asked for. */
    public String getAddrStr() {
        return addrStr;
    }

    public int getLocationWhere() {
        return where;
    }
}
