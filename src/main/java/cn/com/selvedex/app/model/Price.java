/*
 * Carries a daily-rent range as two ints; unset fields read as 0, and nothing checks that low
 * stays at or below high.
 */
package cn.com.selvedex.app.model;

public class Price {

    /**
     * Because these are primitives, an unset bound looks the same as a real 0.
     */
    private int rent_per_day_high;
    private int rent_per_day_low;

    public int getRent_per_day_high() {
        return rent_per_day_high;
    }

    public void setRent_per_day_high(int rent_per_day_high) {
        this.rent_per_day_high = rent_per_day_high;
    }

    public int getRent_per_day_low() {
        return rent_per_day_low;
    }

    public void setRent_per_day_low(int rent_per_day_low) {
        this.rent_per_day_low = rent_per_day_low;
    }

    @Override
    public String toString() {
        return "Price{" +
                "rent_per_day_high=" + rent_per_day_high +
                ", rent_per_day_low=" + rent_per_day_low +
                '}';
    }
}
