// Stand-in for the Baidu map SDK's CircleOptions (com.baidu.mapapi.map), which no registry serves.
// Centre, radius, colours and stroke are drawing attributes: nothing is drawn, so they are not
// kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {
    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(int radius) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Circle();
    }
}
