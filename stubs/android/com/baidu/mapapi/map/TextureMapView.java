/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.TextureMapView (not served; its map engine
 * is a native renderer fed by Baidu's map servers): a plain View showing a placeholder of the map
 * and the current location point, controlled through getMap().
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

import standin.MapPlaceholder;

public class TextureMapView extends MapPlaceholder {
    private final BaiduMap map = new BaiduMap(this);

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The placeholder draws neither a scale bar nor zoom buttons. */
    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    /** Lifecycle calls: the placeholder holds no renderer to pause, resume or free. */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
