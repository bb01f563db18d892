/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.UiSettings (does not run here): the map's
 * on-screen controls. The placeholder map draws no zoom buttons, so their position is only kept.
 */
package com.amap.api.maps;

public final class UiSettings {
    int zoomPosition;

    UiSettings() {
    }

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }
}
