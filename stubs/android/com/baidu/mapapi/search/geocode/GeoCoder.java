/*
 * Stand-in for the Baidu search SDK's com.baidu.mapapi.search.geocode.GeoCoder (not served; the
 * real one asks Baidu's servers). A reverse geocode asks Android's Geocoder instead: each address
 * it knows at the point with a feature name becomes a PoiInfo of that name.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

import standin.DeviceLocation;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread; false when no point was given. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) return false;
        DeviceLocation.lookUp(null, option.location.latitude, option.location.longitude, addresses -> {
            List<PoiInfo> pois = new ArrayList<>();
            for (Address a : addresses) {
                if (a.getFeatureName() != null) {
                    PoiInfo poi = new PoiInfo();
                    poi.name = a.getFeatureName();
                    pois.add(poi);
                }
            }
            if (listener != null) listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(pois.isEmpty() ? null : pois));
        });
        return true;
    }
}
