// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi), which no registry serves.
// The map stand-in needs no native engine or key check, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
