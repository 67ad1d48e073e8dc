/*
 * Models one city with its code, name and district names, and can be Java-serialized whole.
 */
package cn.com.selvedex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A city of one province in areas.json, with the names of its districts.
 */
public class City implements Serializable {

    /**
     * Pinned so that serialized cities keep loading while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String city_code;
    private String city_name;
    /**
     * Declared as ArrayList, which is itself Serializable, so the districts go along when a City
     * is serialized.
     */
    private ArrayList<String> districts;

    public String getCity_code() {
        return city_code;
    }

    public String getCity_name() {
        return city_name;
    }

    public ArrayList<String> getDistricts() {
        return districts;
    }

    @Override
    public String toString() {
        return "City{" +
                "city_code='" + city_code + '\'' +
                ", city_name='" + city_name + '\'' +
                ", districts=" + districts +
                '}';
    }
}
