/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClientOption (does not run
 * here): the interval, the address switch and one-fix-only change what AMapLocationClient does; the
 * mode tunes AMap's own engine and has no effect.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    long interval = 2000;
    boolean needAddress = true;
    boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long intervalMs) {
        interval = intervalMs;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }
}
