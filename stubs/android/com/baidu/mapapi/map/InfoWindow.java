// Stand-in for the Baidu map SDK's InfoWindow (com.baidu.mapapi.map), which no registry serves.
// A pop-up above a point, made from a view or from a descriptor; BaiduMap.showInfoWindow shows it.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    private final View view;
    private final BitmapDescriptor bitmapDescriptor;
    final OnInfoWindowClickListener listener;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.bitmapDescriptor = null;
        this.listener = null;
    }

    /**
     * Position and yOffset are unused, and a descriptor made from a bitmap or resource shows
     * nothing; the SDK draws any descriptor's image above the point.
     */
    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
            OnInfoWindowClickListener listener) {
        this.view = null;
        this.bitmapDescriptor = bitmapDescriptor;
        this.listener = listener;
    }

    /** The view shown: the one given, or the one the descriptor was made from (else null). */
    public View getView() {
        return view != null ? view : bitmapDescriptor != null ? bitmapDescriptor.view : null;
    }
}
