/*
 * Models the user account and passes it between Android components as a Parcelable. The avatar and
 * ID image travel as nested RemoteImages, and the payout accounts as a typed list of Account.
 * writeToParcel and the private Parcel constructor must keep the same sixteen fields in the same
 * order. Only getters exist, so a User is filled from outside data or a Parcel.
 */
package cn.com.selvedex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user. id_status 20 = identity verified; iscreditauthorization 1 = credit
 * authorised; gender 1 = male. accounts are the user's payout accounts.
 */
public class User implements Parcelable {

    private long user_id;
    private String mobile;
    private String nick_name;
    private String real_name;
    private String qq;
    private String weixin;
    private String email;
    private String id_no;
    private int age;
    private int height;
    /**
     * Plain ints default to 0 when absent. For gender, id_status and the credit flag that reads as
     * not male, not verified and not authorised.
     */
    private int gender;
    private int id_status;
    private int iscreditauthorization;
    private RemoteImage avatar;
    private RemoteImage id_image;
    /**
     * Accounts are parcelled with Account.CREATOR, so Account must be Parcelable.
     */
    private List<Account> accounts;

    /**
     * Any user the server handed out (login, register, detail) has an id.
     */
    public boolean isLogin() {
        // For user_id 0, the default of a new User, this is false; any positive id gives true.
        return user_id > 0;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getQq() {
        return qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getEmail() {
        return email;
    }

    public String getId_no() {
        return id_no;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public int getGender() {
        return gender;
    }

    public int getId_status() {
        return id_status;
    }

    public int getIscreditauthorization() {
        return iscreditauthorization;
    }

    public RemoteImage getAvatar() {
        return avatar;
    }

    public RemoteImage getId_image() {
        return id_image;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the wire format: a long, seven strings, five ints, two images, then the
        // accounts. The Parcel constructor reads them back in the same order.
        dest.writeLong(user_id);
        dest.writeString(mobile);
        dest.writeString(nick_name);
        dest.writeString(real_name);
        dest.writeString(qq);
        dest.writeString(weixin);
        dest.writeString(email);
        dest.writeString(id_no);
        dest.writeInt(age);
        dest.writeInt(height);
        dest.writeInt(gender);
        dest.writeInt(id_status);
        dest.writeInt(iscreditauthorization);
        // Null images are written as null and read back as null.
        dest.writeParcelable(avatar, 0);
        dest.writeParcelable(id_image, 0);
        dest.writeTypedList(accounts);
    }

    /**
     * Parcelable needs this public static CREATOR; OrderDetial reads its nested user through it.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }

        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }
    };

    /**
     * A public no-arg constructor beside the private Parcel one; the result is not logged in until
     * a positive user_id is filled in.
     */
    public User() {
    }

    private User(Parcel in) {
        user_id = in.readLong();
        mobile = in.readString();
        nick_name = in.readString();
        real_name = in.readString();
        qq = in.readString();
        weixin = in.readString();
        email = in.readString();
        id_no = in.readString();
        age = in.readInt();
        height = in.readInt();
        gender = in.readInt();
        id_status = in.readInt();
        iscreditauthorization = in.readInt();
        // RemoteImage's class loader lets the framework find that class when rebuilding both
        // images.
        avatar = in.readParcelable(RemoteImage.class.getClassLoader());
        id_image = in.readParcelable(RemoteImage.class.getClassLoader());
        // readTypedList fills a fresh list, so a User parcelled with null accounts comes back with
        // an empty list rather than null, unlike StoreInfo's bikes.
        accounts = new ArrayList<Account>();
        in.readTypedList(accounts, Account.CREATOR);
    }

    @Override
    public String toString() {
        return "User{" +
                "user_id=" + user_id +
                ", mobile='" + mobile + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", real_name='" + real_name + '\'' +
                ", qq='" + qq + '\'' +
                ", weixin='" + weixin + '\'' +
                ", email='" + email + '\'' +
                ", id_no='" + id_no + '\'' +
                ", age=" + age +
                ", height=" + height +
                ", gender=" + gender +
                ", id_status=" + id_status +
                ", iscreditauthorization=" + iscreditauthorization +
                ", avatar=" + avatar +
                ", id_image=" + id_image +
                ", accounts=" + accounts +
                '}';
    }
}
