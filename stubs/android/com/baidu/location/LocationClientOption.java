// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), which no
// registry serves. The settings a LocationClient runs with; only the setters the app calls.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;
    int scanSpan;

    /** The stand-in device answers from its network position, with or without GPS. */
    public void setOpenGps(boolean openGps) {
    }

    /** Without it a fix carries coordinates only: no city, province, city code or address. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** The stand-in device knows its position in BD-09 ("bd09ll"), the type every caller asks for. */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes; below 1000 the client reports a single fix per start(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
