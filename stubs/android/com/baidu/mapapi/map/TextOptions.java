// Stand-in for the Baidu map SDK's TextOptions (com.baidu.mapapi.map), which no registry serves.
// Text, position, font size, colour and rotation are drawing attributes: nothing is drawn, so they
// are not kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * createOverlay gives a bare Text, while the SDK's TextOptions passes the text, position, size,
 * colour and rotation set here on to the Text it builds.
 */
public class TextOptions extends OverlayOptions {
    public TextOptions text(String text) {
        return this;
    }

    public TextOptions position(LatLng position) {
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
        return new Text();
    }
}
