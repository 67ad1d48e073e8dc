/*
 * Holds the two filter lists, brands and price bands. Each getter returns the very List this
 * object keeps, so a caller that changes the list changes this Filtrate.
 */
package cn.com.selvedex.app.model;

import java.util.List;

/**
 * The filter choices offered by the server: brands and daily price bands.
 */
public class Filtrate {

    private List<Brand> brand;
    private List<Price> price;

    public List<Brand> getBrand() {
        return brand;
    }

    public List<Price> getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "Filtrate{" +
                "brand=" + brand +
                ", price=" + price +
                '}';
    }
}
