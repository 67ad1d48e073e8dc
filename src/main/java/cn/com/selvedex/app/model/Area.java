/*
 * Models a province and its cities for reading. It has no setters and no constructor of its own,
 * so its fields are filled from outside, and toString prints each City's own text.
 */
package cn.com.selvedex.app.model;

import java.util.List;

/**
 * A province and its cities, as read back from areas.json.
 */
public class Area {

    private String province;
    private List<City> cities;

    public String getProvince() {
        return province;
    }

    public List<City> getCities() {
        return cities;
    }

    @Override
    public String toString() {
        return "Area{" +
                "province='" + province + '\'' +
                ", cities=" + cities +
                '}';
    }
}
