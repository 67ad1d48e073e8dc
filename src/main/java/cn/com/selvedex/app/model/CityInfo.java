/*
 * Gathers one place's coordinates, codes and location details in a mutable holder that callers
 * fill field by field through setters. Two name/code pairs are kept side by side, city/cityCode
 * and bikeStoreCity/bikeStoreCityCode, and nothing here keeps them in step. Several fix details
 * are write-only, and toString is their only reader.
 */
package cn.com.selvedex.app.model;

/**
 * Where the renter looks for bikes: the located or chosen city (or scenic spot), its codes and
 * its coordinates. A new CityInfo stands for a city; only a scenic spot pick sets isCity false.
 */
public class CityInfo {

    /**
     * Both coordinates start at 0.0 until set, and nothing here tells an unset position from one
     * at 0, 0.
     */
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String cityCode;
    /**
     * Set separately from city and cityCode, so changing one pair leaves the other as it was.
     */
    private String bikeStoreCity;
    private String bikeStoreCityCode;
    private boolean isCity = true;
    /**
     * Stays 0 until setScenic_id is called.
     */
    private long scenic_id;
    /**
     * radius, speed, satellite and addr have setters but no getters; like province, they are read
     * only by toString.
     */
    private float radius;
    private float speed;
    private int satellite;
    private String addr;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getBikeStoreCity() {
        return bikeStoreCity;
    }

    public void setBikeStoreCity(String bikeStoreCity) {
        this.bikeStoreCity = bikeStoreCity;
    }

    public String getBikeStoreCityCode() {
        return bikeStoreCityCode;
    }

    public void setBikeStoreCityCode(String bikeStoreCityCode) {
        this.bikeStoreCityCode = bikeStoreCityCode;
    }

    public boolean isCity() {
        return isCity;
    }

    /**
     * Does not touch scenic_id, so switching back to a city with setIsCity(true) leaves the last
     * scenic id in place.
     */
    public void setIsCity(boolean isCity) {
        this.isCity = isCity;
    }

    public long getScenic_id() {
        return scenic_id;
    }

    public void setScenic_id(long scenic_id) {
        this.scenic_id = scenic_id;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setSatellite(int satellite) {
        this.satellite = satellite;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    /**
     * Prints every field, including the write-only ones.
     */
    @Override
    public String toString() {
        return "CityInfo{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", bikeStoreCity='" + bikeStoreCity + '\'' +
                ", bikeStoreCityCode='" + bikeStoreCityCode + '\'' +
                ", isCity=" + isCity +
                ", scenic_id=" + scenic_id +
                ", radius=" + radius +
                ", speed=" + speed +
                ", satellite=" + satellite +
                ", addr='" + addr + '\'' +
                '}';
    }
}
