/*
 * Pairs an int type id with its name. toString returns the bare name, so a type without a name
 * yields null.
 */
package cn.com.selvedex.app.model;

/**
 * A bike category (the int Bike.type). toString gives the name that spinners show.
 */
public class BikeType {

    private int type_id;
    private String type_name;

    public int getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    @Override
    public String toString() {
        return type_name;
    }
}
