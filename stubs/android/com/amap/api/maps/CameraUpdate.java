/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.CameraUpdate (its engine is native code fed
 * by AMap's servers and does not run here): a change of the camera, applied by AMap.moveCamera.
 */
package com.amap.api.maps;

public final class CameraUpdate {
    final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }
}
