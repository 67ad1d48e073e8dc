/*
 * Models one rental order and passes it between Android components as a Parcelable. The user,
 * store and bike travel inside it as nested parcelables, so writing or reading an order also
 * writes or reads each of them. writeToParcel and the private Parcel constructor must list the
 * same 23 fields in the same order, and CREATOR connects that constructor to the framework. Prices
 * and counts are plain ints, and no code here checks that total_price matches its parts.
 */
package cn.com.selvedex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One order as /order/detail and /order/create return it. The times are strings of epoch
 * milliseconds (get_time and return_time are null or "0" until they happen); cancelTime is 0 for
 * an order never cancelled and payCountdownTime the milliseconds left to pay. deposit_price is the
 * cash deposit and credit_deposit_price the part the user's credit covers; total_price is
 * rent_price plus deposit_price.
 */
public class OrderDetial implements Parcelable {

    private long order_id;
    private String order_no;
    /**
     * Kept apart from user; nothing here ties user_id to user.getUser_id().
     */
    private long user_id;
    private int status;
    private User user;
    private Store store;
    private Bike bike;
    /**
     * Stored as strings, so callers parse them to long before comparing or subtracting.
     */
    private String start_time;
    private String end_time;
    private String create_time;
    private String get_time;
    private String return_time;
    /**
     * Unlike the other times, cancelTime and payCountdownTime are longs, so they default to 0 when
     * absent.
     */
    private long cancelTime;
    /**
     * Holds the milliseconds left when the order was read; the value does not count down by itself
     * in this object.
     */
    private long payCountdownTime;
    private String desc;
    private String deal_code;
    /**
     * amount is an int that defaults to 0, like the prices; its unit is not stated here.
     */
    private int amount;
    private int rent_price;
    private int deposit_price;
    private int credit_deposit_price;
    /**
     * Stored as given, not computed. With rent_price 60 and deposit_price 200 it reads 260 only if
     * the source sent 260, because nothing here recomputes it.
     */
    private int total_price;
    private int debt_price;
    private int actual_rent_days;

    public long getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public long getUser_id() {
        return user_id;
    }

    public int getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }

    public Store getStore() {
        return store;
    }

    public Bike getBike() {
        return bike;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getGet_time() {
        return get_time;
    }

    public String getReturn_time() {
        return return_time;
    }

    public long getCancelTime() {
        return cancelTime;
    }

    public long getPayCountdownTime() {
        return payCountdownTime;
    }

    public String getDesc() {
        return desc;
    }

    public String getDeal_code() {
        return deal_code;
    }

    public int getAmount() {
        return amount;
    }

    public int getRent_price() {
        return rent_price;
    }

    public int getDeposit_price() {
        return deposit_price;
    }

    public int getCredit_deposit_price() {
        return credit_deposit_price;
    }

    public int getTotal_price() {
        return total_price;
    }

    public int getDebt_price() {
        return debt_price;
    }

    public int getActual_rent_days() {
        return actual_rent_days;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format. The Parcel constructor must read the same types
        // in the same sequence, or every later field is read from the wrong bytes.
        dest.writeLong(order_id);
        dest.writeString(order_no);
        dest.writeLong(user_id);
        dest.writeInt(status);
        // Passes 0 rather than the incoming flags to each nested write. A null user, store or bike
        // is written as null and read back as null.
        dest.writeParcelable(user, 0);
        dest.writeParcelable(store, 0);
        dest.writeParcelable(bike, 0);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(create_time);
        dest.writeString(get_time);
        dest.writeString(return_time);
        dest.writeLong(cancelTime);
        dest.writeLong(payCountdownTime);
        dest.writeString(desc);
        dest.writeString(deal_code);
        dest.writeInt(amount);
        dest.writeInt(rent_price);
        dest.writeInt(deposit_price);
        dest.writeInt(credit_deposit_price);
        dest.writeInt(total_price);
        dest.writeInt(debt_price);
        dest.writeInt(actual_rent_days);
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild orders from a Parcel.
     */
    public static final Creator<OrderDetial> CREATOR = new Creator<OrderDetial>() {

        @Override
        public OrderDetial[] newArray(int size) {
            return new OrderDetial[size];
        }

        @Override
        public OrderDetial createFromParcel(Parcel source) {
            return new OrderDetial(source);
        }
    };

    /**
     * A public no-arg constructor beside the private Parcel one; an order made here has every
     * field at 0 or null until filled.
     */
    public OrderDetial() {
    }

    private OrderDetial(Parcel in) {
        order_id = in.readLong();
        order_no = in.readString();
        user_id = in.readLong();
        status = in.readInt();
        // The class loader of each nested type is passed so the framework can find that class when
        // rebuilding it.
        user = in.readParcelable(User.class.getClassLoader());
        store = in.readParcelable(Store.class.getClassLoader());
        bike = in.readParcelable(Bike.class.getClassLoader());
        start_time = in.readString();
        end_time = in.readString();
        create_time = in.readString();
        get_time = in.readString();
        return_time = in.readString();
        cancelTime = in.readLong();
        payCountdownTime = in.readLong();
        desc = in.readString();
        deal_code = in.readString();
        amount = in.readInt();
        rent_price = in.readInt();
        deposit_price = in.readInt();
        credit_deposit_price = in.readInt();
        total_price = in.readInt();
        debt_price = in.readInt();
        actual_rent_days = in.readInt();
    }

    /**
     * Prints the nested user, store and bike through their own toString; Store's gives only its
     * name.
     */
    @Override
    public String toString() {
        return "OrderDetial{" +
                "order_id=" + order_id +
                ", order_no='" + order_no + '\'' +
                ", user_id=" + user_id +
                ", status=" + status +
                ", user=" + user +
                ", store=" + store +
                ", bike=" + bike +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", create_time='" + create_time + '\'' +
                ", get_time='" + get_time + '\'' +
                ", return_time='" + return_time + '\'' +
                ", cancelTime=" + cancelTime +
                ", payCountdownTime=" + payCountdownTime +
                ", desc='" + desc + '\'' +
                ", deal_code='" + deal_code + '\'' +
                ", amount=" + amount +
                ", rent_price=" + rent_price +
                ", deposit_price=" + deposit_price +
                ", credit_deposit_price=" + credit_deposit_price +
                ", total_price=" + total_price +
                ", debt_price=" + debt_price +
                ", actual_rent_days=" + actual_rent_days +
                '}';
    }
}
