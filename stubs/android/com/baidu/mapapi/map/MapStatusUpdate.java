// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map), which no registry
// serves. A change of zoom and/or centre; nothing is drawn, so it holds nothing.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    MapStatusUpdate() {
    }
}
