/*
 * Holds one set of bike-search filter values as a serializable bean: brand ids, a daily-rent
 * range, a bike type, and a start and end time. All are kept as strings with no parsing or checks,
 * so a low rent above the high one, or a malformed time, is stored exactly as given.
 */
package cn.com.selvedex.app.model;

import java.io.Serializable;
import java.util.Arrays;

public class FiltrateToServer implements Serializable {

    /**
     * The setter and getter pass this array reference through without copying, so later changes to
     * the caller's array show up here.
     */
    private String[] brand_id;
    private String rent_per_day_high;
    private String rent_per_day_low;
    private String bike_type;
    private String start_time;
    private String end_time;

    public String[] getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String[] brand_id) {
        this.brand_id = brand_id;
    }

    public String getRent_per_day_high() {
        return rent_per_day_high;
    }

    public void setRent_per_day_high(String rent_per_day_high) {
        this.rent_per_day_high = rent_per_day_high;
    }

    public String getRent_per_day_low() {
        return rent_per_day_low;
    }

    public void setRent_per_day_low(String rent_per_day_low) {
        this.rent_per_day_low = rent_per_day_low;
    }

    public String getBike_type() {
        return bike_type;
    }

    public void setBike_type(String bike_type) {
        this.bike_type = bike_type;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the ids, e.g. [3, 7], instead of the array's identity hash; a
        // null array prints null.
        return "FiltrateToServer{" +
                "brand_id=" + Arrays.toString(brand_id) +
                ", rent_per_day_high='" + rent_per_day_high + '\'' +
                ", rent_per_day_low='" + rent_per_day_low + '\'' +
                ", bike_type='" + bike_type + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                '}';
    }
}
