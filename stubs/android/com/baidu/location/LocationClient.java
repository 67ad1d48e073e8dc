// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry
// serves. A device stand-in: start() reports a fix from the device's own settings (central Beijing,
// a network fix) to the registered listeners on the main thread; stop() ends further reports.
// A test may take the device's fix away (setFixAvailable(false)): then start() reports nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    // The stand-in device's position (BD-09) and what the network tells about it.
    private static final double LATITUDE = 39.915;
    private static final double LONGITUDE = 116.404;
    private static final float RADIUS = 40.0f;
    private static final String CITY_CODE = "131";
    private static final String CITY = "北京市";
    private static final String PROVINCE = "北京市";
    private static final String ADDRESS = "北京市东城区东长安街";

    private static volatile boolean fixAvailable = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentFix();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            } else {
                started = false;
            }
        }
    };

    /**
     * The context is not kept and fixes come from the constants above, whereas the SDK's client
     * needs the context to run its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Test setting: whether the device has a fix to report (default true). */
    public static void setFixAvailable(boolean available) {
        fixAvailable = available;
    }

    /** Posts a fix to the listeners; does nothing while a start is still running or without a fix. */
    public void start() {
        if (started || !fixAvailable) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private BDLocation currentFix() {
        BDLocation location = new BDLocation();
        location.latitude = LATITUDE;
        location.longitude = LONGITUDE;
        location.radius = RADIUS;
        location.locType = BDLocation.TypeNetWorkLocation;
        if (option.isNeedAddress) {
            location.cityCode = CITY_CODE;
            location.city = CITY;
            location.province = PROVINCE;
            location.addrStr = ADDRESS;
        }
        return location;
    }
}
