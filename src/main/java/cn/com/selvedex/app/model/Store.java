/*
 * Models one shop and passes it between Android components as a Parcelable, carrying its logo as a
 * nested RemoteImage. writeToParcel and the private Parcel constructor must handle the same twelve
 * fields in the same order. Only getters are offered, so a Store is filled from outside data or
 * from a Parcel, and toString returns the name alone.
 */
package cn.com.selvedex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bike shop. Latitude and longitude are GCJ-02. status: 0 not reviewed, 1 closed, 2 under
 * review, 3 reviewed. toString gives the name that spinners show.
 */
public class Store implements Parcelable {

    private long store_id;
    private String name;
    private String telephone;
    private String province;
    private String city;
    private String district;
    private String street;
    private String main_business;
    private int status;
    private double latitude;
    private double longitude;
    private RemoteImage logo;

    public long getStore_id() {
        return store_id;
    }

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getMain_business() {
        return main_business;
    }

    public int getStatus() {
        return status;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public RemoteImage getLogo() {
        return logo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the wire format: the Parcel constructor reads a long, seven strings, an
        // int, two doubles and the logo in this sequence.
        dest.writeLong(store_id);
        dest.writeString(name);
        dest.writeString(telephone);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(street);
        dest.writeString(main_business);
        dest.writeInt(status);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // A null logo is written as null and comes back null.
        dest.writeParcelable(logo, 0);
    }

    public static final Creator<Store> CREATOR = new Creator<Store>() {

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }

        @Override
        public Store createFromParcel(Parcel source) {
            return new Store(source);
        }
    };

    /**
     * A public no-arg constructor beside the private Parcel one; fields stay 0 or null until
     * filled.
     */
    public Store() {
    }

    private Store(Parcel in) {
        store_id = in.readLong();
        name = in.readString();
        telephone = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        street = in.readString();
        main_business = in.readString();
        status = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // RemoteImage's class loader lets the framework find that class when rebuilding the logo.
        logo = in.readParcelable(RemoteImage.class.getClassLoader());
    }

    @Override
    public String toString() {
        // Returns the name alone, so OrderDetial's toString shows only the shop name.
        return name;
    }
}
