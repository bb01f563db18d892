/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.AMap (does not run here): the controller of
 * a MapView. With my-location on, each fix of the device (Android's LocationManager, the last known
 * one first) is shown, centred and handed to the OnMyLocationChangeListener on the main thread.
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.MyLocationStyle;

import standin.DeviceLocation;
import standin.MapPlaceholder;

public final class AMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapPlaceholder view;
    private final UiSettings uiSettings = new UiSettings();
    private final DeviceLocation device;
    private MyLocationStyle style = new MyLocationStyle();
    private OnMyLocationChangeListener listener;

    AMap(MapPlaceholder view) {
        this.view = view;
        device = new DeviceLocation(view.getContext(), (fix, addresses) -> {
            view.showPoint(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy());
            view.centreOn(fix.getLatitude(), fix.getLongitude());
            if (listener != null) listener.onMyLocationChange(fix);
        });
    }

    public void moveCamera(CameraUpdate update) {
        view.setZoom(update.zoom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.style = style;
        view.setCircleColours(style.getRadiusFillColor(), style.getStrokeColor());
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            device.start(style.getInterval(), false, false);
        } else {
            device.stop();
            view.hidePoint();
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.listener = listener;
    }
}
