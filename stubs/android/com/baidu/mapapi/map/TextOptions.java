// Stand-in for the Baidu map SDK's TextOptions (com.baidu.mapapi.map), which no registry serves.
// Font size, colour and rotation are drawing attributes: nothing is drawn, so they are not kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
    private String text;
    private LatLng position;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions fontSize(int size) {
        return this;
    }

    public TextOptions fontColor(int color) {
        return this;
    }

    public TextOptions rotate(float degrees) {
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Text(text, position);
    }
}
