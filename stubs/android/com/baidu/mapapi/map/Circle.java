// Stand-in for the Baidu map SDK's Circle (com.baidu.mapapi.map), which no registry serves.
// A ring of a radius in metres around a centre; made by BaiduMap.addOverlay from CircleOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Circle extends Overlay {
    private LatLng center;
    private final int radius;

    Circle(LatLng center, int radius) {
        this.center = center;
        this.radius = radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public LatLng getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }
}
