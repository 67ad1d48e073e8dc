/*
 * Holds five int counts named store, bike, account, feedback and order_rent, and carries them
 * through a Parcel in declaration order. CREATOR rebuilds an instance with the private Parcel
 * constructor.
 */
package cn.com.selvedex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
	private int store;
	private int bike;
	private int account;
	private int feedback;
	private int order_rent;

	public int getStore() {
		return store;
	}

	public void setStore(int store) {
		this.store = store;
	}

	public int getBike() {
		return bike;
	}

	public void setBike(int bike) {
		this.bike = bike;
	}

	public int getAccount() {
		return account;
	}

	public void setAccount(int account) {
		this.account = account;
	}

	public int getFeedback() {
		return feedback;
	}

	public void setFeedback(int feedback) {
		this.feedback = feedback;
	}

	public int getOrder_rent() {
		return order_rent;
	}

	public void setOrder_rent(int order_rent) {
		this.order_rent = order_rent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(store);
		dest.writeInt(bike);
		dest.writeInt(account);
		dest.writeInt(feedback);
		dest.writeInt(order_rent);
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}
	};

	public UserInfo(){}
	/**
	 * Private, so Parcel data reaches a UserInfo only through CREATOR; reads must mirror
	 * writeToParcel.
	 */
	private UserInfo(Parcel in) {
		store = in.readInt();
		bike = in.readInt();
		account = in.readInt();
		feedback = in.readInt();
		order_rent = in.readInt();
	}

	@Override
	public String toString() {
		return "UserInfo{" +
				"store=" + store +
				", bike=" + bike +
				", account=" + account +
				", feedback=" + feedback +
				", order_rent=" + order_rent +
				'}';
	}
}
