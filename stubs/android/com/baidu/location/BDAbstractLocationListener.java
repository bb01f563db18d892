/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDAbstractLocationListener (not served):
 * registered on a LocationClient, it gets each fix on the main thread.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
