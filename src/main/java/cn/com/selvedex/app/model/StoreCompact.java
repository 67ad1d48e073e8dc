/*
 * Holds the fields the map needs for one shop, with getters only: its id, name, phone, street,
 * position and bikes. getBikes returns the kept list itself.
 */
package cn.com.selvedex.app.model;

import java.util.List;

/**
 * A shop as the map shows it: a marker at its GCJ-02 position and an info window with its name,
 * phone, street and first bikes.
 */
public class StoreCompact {

    private long store_id;
    private String name;
    private String telephone;
    private String street;
    /**
     * Both coordinates default to 0.0 when absent.
     */
    private double latitude;
    private double longitude;
    /**
     * toString prints every bike through that bike's own toString, so a long list makes a long log
     * line.
     */
    private List<Bike> bikes;

    public long getStore_id() {
        return store_id;
    }

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getStreet() {
        return street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public List<Bike> getBikes() {
        return bikes;
    }

    @Override
    public String toString() {
        return "StoreCompact{" +
                "store_id=" + store_id +
                ", name='" + name + '\'' +
                ", telephone='" + telephone + '\'' +
                ", street='" + street + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", bikes=" + bikes +
                '}';
    }
}
