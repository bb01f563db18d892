/*
 * Stand-in for the Baidu search SDK's com.baidu.mapapi.search.geocode.GeoCodeResult (not served):
 * the answer to an address-to-point search, which the GeoCoder stand-in never makes.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
