/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served; the real
 * one is a location service talking to Baidu's servers). From start() to stop() it gives each
 * registered listener the device's fixes from Android's LocationManager (the last known one
 * first), each with its address from Android's Geocoder, on the main thread.
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.DeviceLocation;

public class LocationClient {
    private static boolean agreed;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final DeviceLocation device;
    private LocationClientOption option = new LocationClientOption();

    /** Throws, as the SDK does, when the privacy agreement has not been given first. */
    public LocationClient(Context context) throws Exception {
        if (!agreed) {
            throw new IllegalStateException("LocationClient.setAgreePrivacy(true) must come first");
        }
        device = new DeviceLocation(context, (fix, addresses) -> {
            BDLocation location = new BDLocation(fix, addresses);
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
        });
    }

    public static void setAgreePrivacy(boolean agree) {
        agreed = agree;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        device.start(option.scanSpan, option.scanSpan < 1000, option.needAddress);
    }

    public void stop() {
        device.stop();
    }
}
