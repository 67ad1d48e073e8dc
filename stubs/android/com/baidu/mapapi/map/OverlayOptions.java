// Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map), which no registry
// serves. The common type of the option builders handed to BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
