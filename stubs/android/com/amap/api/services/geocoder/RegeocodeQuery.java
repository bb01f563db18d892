/*
 * Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeQuery (not served):
 * the point a reverse geocode asks about. Android's Geocoder takes no search radius or coordinate
 * type, so those two have no effect.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
