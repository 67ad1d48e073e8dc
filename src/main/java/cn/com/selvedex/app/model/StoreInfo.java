/*
 * Models a shop's detail record and passes it between Android components as a Parcelable. The logo
 * travels as a nested RemoteImage and the bikes as a typed list of Bike. writeToParcel and the
 * private Parcel constructor must keep the same twelve fields in the same order. Only getters
 * exist, so an instance is filled from outside data or a Parcel.
 */
package cn.com.selvedex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A shop's details (POST /store/info): address, keeper, logo, the number of bikes in stock and the
 * bikes themselves. userId is the shop manager's user id.
 */
public class StoreInfo implements Parcelable {

    private long userId;
    private String name;
    private String telephone;
    private String province;
    private String city;
    private String district;
    private String street;
    private String owner_name;
    private String main_business;
    /**
     * A long count kept as given, not derived from bikes.size().
     */
    private long amount;
    private RemoteImage logo;
    private List<Bike> bikes;

    public long getUserId() {
        return userId;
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

    public String getOwner_name() {
        return owner_name;
    }

    public String getMain_business() {
        return main_business;
    }

    public long getAmount() {
        return amount;
    }

    public RemoteImage getLogo() {
        return logo;
    }

    public List<Bike> getBikes() {
        return bikes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the wire format: a long, eight strings, a long, the logo, then the bike
        // list. The Parcel constructor reads them back in the same order.
        dest.writeLong(userId);
        dest.writeString(name);
        dest.writeString(telephone);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(street);
        dest.writeString(owner_name);
        dest.writeString(main_business);
        dest.writeLong(amount);
        dest.writeParcelable(logo, 0);
        // writeTypedList writes a count of -1 for a null list, and createTypedArrayList turns that
        // back into null, so null and empty lists both survive.
        dest.writeTypedList(bikes);
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild shop details.
     */
    public static final Creator<StoreInfo> CREATOR = new Creator<StoreInfo>() {
        @Override
        public StoreInfo[] newArray(int size) {
            return new StoreInfo[size];
        }

        @Override
        public StoreInfo createFromParcel(Parcel source) {
            return new StoreInfo(source);
        }
    };

    /**
     * A public no-arg constructor beside the private Parcel one; fields stay 0 or null until
     * filled.
     */
    public StoreInfo() {
    }

    private StoreInfo(Parcel in) {
        userId = in.readLong();
        name = in.readString();
        telephone = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        street = in.readString();
        owner_name = in.readString();
        main_business = in.readString();
        amount = in.readLong();
        logo = in.readParcelable(RemoteImage.class.getClassLoader());
        // Bike.CREATOR builds each bike, so Bike must stay Parcelable for this to compile.
        bikes = in.createTypedArrayList(Bike.CREATOR);
    }

    @Override
    public String toString() {
        return "StoreInfo{" +
                "userId=" + userId +
                ", name='" + name + '\'' +
                ", telephone='" + telephone + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", owner_name='" + owner_name + '\'' +
                ", main_business='" + main_business + '\'' +
                ", amount=" + amount +
                ", logo=" + logo +
                ", bikes=" + bikes +
                '}';
    }
}
