// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map), which no registry
// serves. An image for a marker or info window: a bitmap, a drawable resource or a view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptor {
    Bitmap bitmap;
    final int resourceId;
    final View view;

    BitmapDescriptor(Bitmap bitmap, int resourceId, View view) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.view = view;
    }

    /** Frees the bitmap, if the descriptor holds one. */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
