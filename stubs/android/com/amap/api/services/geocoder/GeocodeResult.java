/*
 * Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult (not served): the
 * answer to an address-to-point search, which the GeocodeSearch stand-in never makes.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
