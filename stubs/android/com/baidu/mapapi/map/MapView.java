// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), which no registry serves.
// A plain FrameLayout (inflatable from XML) that draws no tiles: it owns the BaiduMap that keeps
// what the app puts on the map, and hosts the view of the info window being shown.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            setBackgroundColor(Color.rgb(0xE9, 0xEF, 0xE2)); // a plain land colour where tiles would be
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in draws no controls, so there is nothing to show or hide. */
    public void showZoomControls(boolean show) {
    }

    // Lifecycle calls the app forwards; with no tiles or engine there is nothing to pause or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
