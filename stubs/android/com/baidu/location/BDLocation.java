// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which no registry serves.
// One location fix, as LocationClient reports it; only the members the app reads.
package com.baidu.location;

public class BDLocation {
    /** Fix from satellites: speed and satellite count are set. */
    public static final int TypeGpsLocation = 61;
    /** Fix from the network: the address is set. */
    public static final int TypeNetWorkLocation = 161;

    /**
     * These fields are package-private and set only by LocationClient here; the SDK's BDLocation
     * also has public setters such as setLatitude.
     */
    double latitude;
    double longitude;
    float radius;
    int locType;
    float speed;
    int satelliteNumber;
    String cityCode;
    String city;
    String province;
    String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getLocType() {
        return locType;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
