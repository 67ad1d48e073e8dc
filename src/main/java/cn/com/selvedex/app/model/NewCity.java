/*
 * Models one entry of the city and scenic lists: a city's codes, names and first letters, its
 * capacity and, for a scenic spot, the spot's id, name and first letter. Every field has only a
 * getter, except province and cities, which have none.
 */
package cn.com.selvedex.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A city or a scenic spot offered by the city and scenic pickers, sorted by capacity (shops) and
 * by first letter.
 * AreaResponse also carries the province list of /area/list in this type: province and cities are
 * kept so that list is written to areas.json whole and read back as Area.
 */
public class NewCity implements Serializable {

    /**
     * Pinned so that serialized entries keep loading while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String city_code;
    private String city_name;
    /**
     * Kept beside city_name; the class does not derive one from the other.
     */
    private String city_short_name;
    private String city_first_char;
    private String province_name;
    private int capacity;
    /**
     * Stays 0 when no scenic id was given.
     */
    private long scenic_id;
    private String scenic_name;
    private String scenic_first_char;
    /**
     * There are no getters for these two fields, so toString is the only code here that reads
     * province and cities. City is Serializable, so the list is serialized along with the entry.
     */
    private String province;
    private List<City> cities;

    public String getCity_code() {
        return city_code;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCity_short_name() {
        return city_short_name;
    }

    public String getCity_first_char() {
        return city_first_char;
    }

    public String getProvince_name() {
        return province_name;
    }

    public int getCapacity() {
        return capacity;
    }

    public long getScenic_id() {
        return scenic_id;
    }

    public String getScenic_name() {
        return scenic_name;
    }

    public String getScenic_first_char() {
        return scenic_first_char;
    }

    @Override
    public String toString() {
        return "NewCity{" +
                "city_code='" + city_code + '\'' +
                ", city_name='" + city_name + '\'' +
                ", city_short_name='" + city_short_name + '\'' +
                ", city_first_char='" + city_first_char + '\'' +
                ", province_name='" + province_name + '\'' +
                ", capacity=" + capacity +
                ", scenic_id=" + scenic_id +
                ", scenic_name='" + scenic_name + '\'' +
                ", scenic_first_char='" + scenic_first_char + '\'' +
                ", province='" + province + '\'' +
                ", cities=" + cities +
                '}';
    }
}
