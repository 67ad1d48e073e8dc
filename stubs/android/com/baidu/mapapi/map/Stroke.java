// Stand-in for the Baidu map SDK's Stroke (com.baidu.mapapi.map), which no registry serves.
// The outline of a circle.
package com.baidu.mapapi.map;

public class Stroke {
    public final int strokeWidth;
    public final int color;

    public Stroke(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;
    }
}
