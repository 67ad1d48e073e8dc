// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map), which no registry
// serves. A change of zoom and/or centre; a part left null keeps the map's current value.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final Float zoom;
    private final LatLng target;

    MapStatusUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }

    MapStatus applyTo(MapStatus current) {
        return new MapStatus(zoom != null ? zoom : current.zoom,
                target != null ? target : current.target);
    }
}
