// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map), which no registry serves.
// The common type of what BaiduMap.addOverlay puts on the map (Marker, Circle, Text).
package com.baidu.mapapi.map;

public abstract class Overlay {
}
