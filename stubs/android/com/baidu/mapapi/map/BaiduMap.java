/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (not served): the controller of a
 * TextureMapView. The location layer shows the point set by setMyLocationData while enabled, and
 * animateMapStatus moves the camera (at once: the placeholder has nothing to animate).
 */
package com.baidu.mapapi.map;

import standin.MapPlaceholder;

public final class BaiduMap {
    private final MapPlaceholder view;
    private boolean myLocationEnabled;
    private MyLocationData myLocation;

    BaiduMap(MapPlaceholder view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        showMyLocation();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
        showMyLocation();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        view.setZoom(update.zoom);
        view.centreOn(update.target.latitude, update.target.longitude);
    }

    private void showMyLocation() {
        if (myLocationEnabled && myLocation != null) {
            view.showPoint(myLocation.latitude, myLocation.longitude, myLocation.accuracy);
        } else {
            view.hidePoint();
        }
    }
}
