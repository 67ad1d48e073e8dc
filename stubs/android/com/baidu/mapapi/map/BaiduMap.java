// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), which no registry serves.
// Keeps the overlays, info window and click listeners the app hands it; nothing is drawn, so map
// status and my-location data are not kept. Tests read them with the getters and drive the app's
// listeners with the perform* methods, as a user's taps on the map would.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private InfoWindow infoWindow;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    /** Shows the window's view (or the view its descriptor was made from) over the map. */
    public void showInfoWindow(final InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        View view = window.getView();
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (window.listener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.listener.onInfoWindowClick();
                }
            });
        }
        mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void hideInfoWindow() {
        if (infoWindow != null && infoWindow.getView() != null
                && infoWindow.getView().getParent() == mapView) {
            mapView.removeView(infoWindow.getView());
        }
        infoWindow = null;
    }

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * The listener is dropped, so no drag callbacks ever run here; the SDK's map calls it while a
     * draggable marker is long-pressed and moved.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    /** The overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
    }

    /** The info window being shown, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /** A tap on a marker of this map; returns whether the app's listener consumed it. */
    public boolean performMarkerClick(Marker marker) {
        return onMarkerClickListener != null && overlays.contains(marker)
                && onMarkerClickListener.onMarkerClick(marker);
    }

    /** A tap on the map away from any marker or point of interest. */
    public void performMapClick(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }
}
