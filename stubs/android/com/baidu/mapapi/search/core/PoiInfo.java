/*
 * Stand-in for the Baidu search SDK's com.baidu.mapapi.search.core.PoiInfo (not served): a point
 * of interest; here the feature name of an address from Android's Geocoder.
 */
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;
}
