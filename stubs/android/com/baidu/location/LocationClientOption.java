/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (not served). Only
 * the scan span (under 1000 ms: one fix only) and the address switch change what LocationClient
 * does here; the other settings tune Baidu's own engine (GPS and Wi-Fi use, coordinate type,
 * process, crash and simulation handling), which is not here, and have no effect.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    int scanSpan;
    boolean needAddress;

    public void setScanSpan(int spanMs) {
        scanSpan = spanMs;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String type) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setWifiCacheTimeOut(int timeOutMs) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
