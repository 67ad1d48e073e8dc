// Stand-in for the push service SDK's PushManager (com.igexin.sdk), which no registry serves.
// There is no push server here: initialize() only records that the service was started.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private volatile boolean started;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        started = true;
    }

    /** Whether initialize() has been called. */
    public boolean isStarted() {
        return started;
    }
}
