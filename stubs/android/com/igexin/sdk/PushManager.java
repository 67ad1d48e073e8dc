// Stand-in for the push service SDK's PushManager (com.igexin.sdk), which no registry serves.
// There is no push server here: initialize() starts nothing.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Empty body, where the SDK's initialize starts its push service for the app.
     */
    public void initialize(Context context) {
    }
}
