// Stand-in for the Baidu map SDK's Text (com.baidu.mapapi.map), which no registry serves.
// A label at a point; made by BaiduMap.addOverlay from TextOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Text extends Overlay {
    private final String text;
    private LatLng position;

    Text(String text, LatLng position) {
        this.text = text;
        this.position = position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}
