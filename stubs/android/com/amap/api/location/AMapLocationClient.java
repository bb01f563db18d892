/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient (its location needs
 * AMap's servers and does not run here). From startLocation() to stopLocation() it gives the
 * listener the device's fixes from Android's LocationManager (the last known one first), each with
 * its address from Android's Geocoder, on the main thread.
 */
package com.amap.api.location;

import android.content.Context;

import standin.DeviceLocation;

public class AMapLocationClient {
    private final DeviceLocation device;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        device = new DeviceLocation(context, (fix, addresses) -> {
            if (listener != null) listener.onLocationChanged(new AMapLocation(fix, DeviceLocation.text(addresses)));
        });
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        device.start(option.interval, option.onceLocation, option.needAddress);
    }

    public void stopLocation() {
        device.stop();
    }
}
