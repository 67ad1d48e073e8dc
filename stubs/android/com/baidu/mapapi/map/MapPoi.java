// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map), which no registry serves.
// A point of interest on the map; the app only takes it as a listener parameter.
package com.baidu.mapapi.map;

public class MapPoi {
}
