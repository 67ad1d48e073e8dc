// Stand-in for the Baidu map SDK's CoordinateConverter (com.baidu.mapapi.utils), which no
// registry serves. Converts GCJ-02 ("COMMON") points to BD-09 with the published offset formula.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * Only COMMON exists here; the SDK's CoordType also has GPS, for converting WGS-84 points.
     */
    public enum CoordType {
        /** GCJ-02, the coordinates the stores are stored in. */
        COMMON
    }

    private CoordType from;
    private LatLng source;

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng source) {
        this.source = source;
        return this;
    }

    /** The BD-09 point for the GCJ-02 point given to coord(); other sources are returned as given. */
    public LatLng convert() {
        if (source == null || from != CoordType.COMMON) {
            return source;
        }
        double x = source.longitude;
        double y = source.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
