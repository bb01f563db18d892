/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.MapView (its engine is native code fed by
 * AMap's servers and does not run here): a plain View showing a placeholder of the map and the
 * current location point, controlled through getMap().
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import standin.MapPlaceholder;

public class MapView extends MapPlaceholder {
    private final AMap map = new AMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /** Lifecycle calls: the placeholder has no renderer or state to keep. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Ends the location fixes of the map's my-location layer. */
    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }
}
