/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.MyLocationStyle (does not run here):
 * how AMap shows the location point. Here every type follows the fixes and centres the map on each.
 */
package com.amap.api.maps.model;

import android.graphics.Color;

public class MyLocationStyle {
    private long interval = 1000;
    private int strokeColor = Color.argb(120, 30, 120, 230);
    private int radiusFillColor = Color.argb(40, 30, 120, 230);

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle interval(long intervalMs) {
        interval = intervalMs;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }
}
