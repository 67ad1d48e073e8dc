// Stand-in for the Baidu map SDK's MapStatus (com.baidu.mapapi.map), which no registry serves.
// Where the map looks; nothing is drawn, so it holds nothing.
package com.baidu.mapapi.map;

public class MapStatus {
    MapStatus() {
    }

    public static class Builder {
        public Builder zoom(float zoom) {
            return this;
        }

        public MapStatus build() {
            return new MapStatus();
        }
    }
}
