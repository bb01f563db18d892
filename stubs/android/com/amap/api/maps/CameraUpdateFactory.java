/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.CameraUpdateFactory (does not run here):
 * makes the CameraUpdate that sets the zoom level.
 */
package com.amap.api.maps;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom);
    }
}
