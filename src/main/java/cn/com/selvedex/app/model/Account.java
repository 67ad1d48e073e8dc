/*
 * Holds one payout account with snake_case fields and passes it between screens as a Parcelable.
 * writeToParcel and the private Parcel constructor handle the fields in the same order: id, type,
 * status, then the four strings. Any new field must go in at the same position in both, or every
 * later read shifts. There are no setters, so in the shown code the fields are filled only from a
 * parcel.
 */
package cn.com.selvedex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payout account of a shop manager. type 10 = Alipay, 30 = bank card (bank_name, branch).
 */
public class Account implements Parcelable {

    private long account_id;
    private int type;
    private int status;
    private String account_no;
    private String real_name;
    private String bank_name;
    private String branch;

    public long getAccount_id() {
        return account_id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getAccount_no() {
        return account_no;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBranch() {
        return branch;
    }

    @Override
    public int describeContents() {
        // 0, since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(account_id);
        dest.writeInt(type);
        dest.writeInt(status);
        // writeString accepts null, so bank fields left empty for other account types come back as
        // null after the round trip.
        dest.writeString(account_no);
        dest.writeString(real_name);
        dest.writeString(bank_name);
        dest.writeString(branch);
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }

        @Override
        public Account createFromParcel(Parcel source) {
            // Delegates to the private constructor, which reads the fields in writeToParcel's
            // order.
            return new Account(source);
        }
    };

    /**
     * Leaves every field at its default, 0 or null.
     */
    public Account() {
    }

    private Account(Parcel in) {
        account_id = in.readLong();
        type = in.readInt();
        status = in.readInt();
        account_no = in.readString();
        real_name = in.readString();
        bank_name = in.readString();
        branch = in.readString();
    }

    @Override
    public String toString() {
        return "Account{" +
                "account_id=" + account_id +
                ", type=" + type +
                ", status=" + status +
                ", account_no='" + account_no + '\'' +
                ", real_name='" + real_name + '\'' +
                ", bank_name='" + bank_name + '\'' +
                ", branch='" + branch + '\'' +
                '}';
    }
}
