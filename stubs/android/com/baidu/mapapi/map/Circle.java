// Stand-in for the Baidu map SDK's Circle (com.baidu.mapapi.map), which no registry serves.
// A ring of a radius in metres around a centre; made by BaiduMap.addOverlay from CircleOptions.
// Nothing is drawn, so its centre is not kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Circle extends Overlay {
    public void setCenter(LatLng center) {
    }
}
