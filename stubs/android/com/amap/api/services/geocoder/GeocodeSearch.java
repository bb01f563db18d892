/*
 * Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch (not served; the
 * real one asks AMap's servers). A reverse geocode asks Android's Geocoder instead and answers on
 * the main thread: code 1000 with the first address line, or NO_ADDRESS when it knows none.
 */
package com.amap.api.services.geocoder;

import android.content.Context;

import standin.DeviceLocation;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    static final int FOUND = 1000, NO_ADDRESS = 1900;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        DeviceLocation.lookUp(context, query.point.getLatitude(), query.point.getLongitude(), addresses -> {
            String text = DeviceLocation.text(addresses);
            if (listener == null) return;
            if (text.isEmpty()) {
                listener.onRegeocodeSearched(null, NO_ADDRESS);
            } else {
                listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(text)), FOUND);
            }
        });
    }
}
