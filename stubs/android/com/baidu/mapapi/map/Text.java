// Stand-in for the Baidu map SDK's Text (com.baidu.mapapi.map), which no registry serves.
// A label at a point; made by BaiduMap.addOverlay from TextOptions. Nothing is drawn, so its
// position is not kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Text extends Overlay {
    public void setPosition(LatLng position) {
    }
}
